package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;
import com.belveren.enotes.files.CssResource;

/**
 * I build the toc-style = inline css string.
 */
public final class TocInlinePart {
    private final YamlMap yamlMap;

    /**
     * constructor.
     */
    public TocInlinePart(YamlMap yamlMap) {
        this.yamlMap = yamlMap;
    }

    /**
     * the toc-style = inline css text.
     */
    public String toString() {
        return yamlMap.containsItem("toc-style", "inline") ? new CssResource("toc_inline.css").toString() : "";
    }
}
