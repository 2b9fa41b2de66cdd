package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;
import com.belveren.enotes.files.ScriptTag;

/**
 * I attach the abc.js script to render abc-notation
 */
public final class AbcPart {
    private final YamlMap yamlMap;

    /**
     * constructor.
     */
    public AbcPart(YamlMap yamlMap) { this.yamlMap = yamlMap; }

    /**
     * a script tag with source abcjs_2.3.js
     */
    public String toString() {
        return yamlMap.containsItem("uses", "abc") ? (new ScriptTag("abcjs_2.3.js").toString()): "";
    }
}
