package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;

/**
 * I build the <footer> text element.
 */
public final class FooterPart {
    private final YamlMap yamlMap;

    /**
     * constructor.
     */
    public FooterPart(YamlMap yamlMap) { this.yamlMap = yamlMap; }

    /**
     * the <footer> text element.
     */
    public String toString() {
        return yamlMap.hasItems("footer") ? yamlMap.getFirstItem("footer") : "";
    }
}
