package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;
import com.belveren.enotes.files.ScriptTag;

/**
 * I insert a script tag to attach an error listener and, if the console
 * is on, the console welcome script.
 */
public final class ConsolePart {
    private final YamlMap yamlMap;

    /**
     * constructor.
     */
    public ConsolePart(YamlMap yamlMap) {
            this.yamlMap = yamlMap;
    }

    /**
     * the error listener and console welcome javascript tags.
     */
    public String toString() {
        return yamlMap.containsItem("console", "off") ? "" :
                (yamlMap.containsItem("console", "on") ?
                        new ScriptTag("errorlistener.js").toString() + new ScriptTag("welcome_to_console.js").toString() :
                        new ScriptTag("errorlistener.js").toString());
    }
}
