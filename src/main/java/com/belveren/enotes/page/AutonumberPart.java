package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;
import com.belveren.enotes.files.CssResource;

/**
 * I add css to auto-number the headings when the heading: autonumber
 * config is used.
 */
public final class AutonumberPart {
    private final YamlMap yamlMap;

    /**
     * Constructor
     *
     * @param yamlMap  the yaml map.
     */
    public AutonumberPart(YamlMap yamlMap) {
        this.yamlMap = yamlMap;
    }

    /**
     * a style element, if the autonumber configuration is used.
     */
    public String toString() {
        return yamlMap.containsItem("heading", "autonumber") ? (new CssResource("autonumber.css").toString()): "";
    }
}
