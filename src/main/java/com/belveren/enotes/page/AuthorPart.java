/*
 * Wraps the first author value in a centred bold paragraph ending in a newline, or yields an empty
 * string when author is absent or empty.
 */
package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;

/**
 * I build <p> text element.
 */
public final class AuthorPart {
    private final YamlMap yamlMap;

    /**
     * constructor.
     */
    public AuthorPart(YamlMap yamlMap) {
        this.yamlMap = yamlMap;
    }

    /**
     * the <p>-wrapped author.
     */
    public String toString() {
        return yamlMap.hasItems("author") ? ("<p style=\"text-align:center;font-weight:bold;\">" + yamlMap.getFirstItem("author") + "</p>\n"): "";
    }
}
