package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;

/**
 * I build the <header> text element.
 */
public final class HeaderPart {
    private final YamlMap yamlMap;

    /**
     * constructor.
     */
    public HeaderPart(YamlMap yamlMap) {
        this.yamlMap = yamlMap;
    }

    /**
     * the <header> text element.
     */
    public final String toString() {
        return yamlMap.hasItems("header") ? yamlMap.getFirstItem("header") : "";
    }
}
