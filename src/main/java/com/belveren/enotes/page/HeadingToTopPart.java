package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;
import com.belveren.enotes.files.ScriptTag;

/**
 * I build the java script tag for heading to top or heading to toc behavior.
 */
public final class HeadingToTopPart {
    private final YamlMap yamlMap;

    /**
     * Constructor
     *
     * @param yamlMap  the yaml map.
     */
    public HeadingToTopPart(YamlMap yamlMap) {
        this.yamlMap = yamlMap;
    }

    /**
     * The script tag for heading to top or heading to toc behavior.
     */
    public String toString() {
        if (yamlMap.containsItem("heading", "totop")) {
            return new ScriptTag("heading_to_top.js").toString();
        }
        if (yamlMap.containsItem("heading", "totoc")) {
            return new ScriptTag("heading_to_toc.js").toString();
        }
        else {return "";}
    }
}
