package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;
import com.belveren.enotes.files.ScriptTag;
import kotlin.text.StringsKt;

/**
 * I attach the enacc.js script for making html headings to act
 * as accordion controls for their content.
 */
public final class AccordionPart {
    private final YamlMap yamlMap;
    private final String html;

    /**
     * constructor.
     */
    public AccordionPart(YamlMap yamlMap, String html) {
        this.yamlMap = yamlMap;
        this.html = html;
    }

    /**
     * a script tag with source enacc.js for making html headings to act
     * as accordion controls for their content.
     */
    public String toString() {
        return yamlMap.containsItem("heading", "accordion") || StringsKt.contains(html, "<accordion>", false) ? (new ScriptTag("enacc.js").toString()) : "";
    }
}
