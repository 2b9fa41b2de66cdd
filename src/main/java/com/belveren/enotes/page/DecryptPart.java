package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;
import com.belveren.enotes.files.ScriptTag;

/**
 * I build a script tag to decrypt encrypted pages.
 */
public final class DecryptPart {
    private final YamlMap yamlMap;

    /**
     * constructor.
     */
    public DecryptPart(YamlMap yamlMap) {
        this.yamlMap = yamlMap;
    }

    /**
     * a javascript src = decryptor.js script tag
     */
    public String toString() {
        return yamlMap.containsItem("type", "encrypted") ? new ScriptTag("decryptor.js").toString(): "";
    }
}
