package com.belveren.enotes.page;

import com.belveren.enotes.compat.CustomFontStyle;
import com.belveren.enotes.compat.YamlMap;

/**
 * I build a custom font style to implement a font property in yaml metadata.
 */
public final class FontPart {
    private final YamlMap yamlMap;

    /**
     * constructor.
     */
    public FontPart(YamlMap yamlMap) {
        this.yamlMap = yamlMap;
    }

    /**
     * the custom font style text.
     */
    public String toString() {
        return this.yamlMap.hasItems("font") ? (new CustomFontStyle(this.yamlMap.getFirstItem("font")).toString()): "";
    }
}
