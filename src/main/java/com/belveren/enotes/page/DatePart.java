package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;

/**
 * I build the <p> text element.
 */
public final class DatePart {
    private final YamlMap yamlMap;

    /**
     * constructor.
     */
    public DatePart(YamlMap yamlMap) {
        this.yamlMap = yamlMap;
    }

    /**
     * the <p>-wrapped date.
     */
    public String toString() {
        return this.yamlMap.hasItems("date") ? ("<p style=\"text-align:center;font-style:italic;\">" + this.yamlMap.getFirstItem("date") + "</p>\n"): "";
    }
}
