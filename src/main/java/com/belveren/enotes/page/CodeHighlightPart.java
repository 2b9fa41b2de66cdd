package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;
import com.belveren.enotes.files.CssResource;
import com.belveren.enotes.files.ScriptTag;
import kotlin.text.StringsKt;

/**
 * I confgure and attach highlight.js
 */
public final class CodeHighlightPart {
    private final boolean enabled;

    /**
     * Uses the yaml metadata and the page's html to decide
     * whether to enable highlight.js.
     */
    public CodeHighlightPart(YamlMap yamlMap, String html) {
        this.enabled = (yamlMap.get("code").isEmpty() || StringsKt.equals(yamlMap.getFirstItem("code"), "highlight", true))
                && (StringsKt.contains(html, "<pre><code class=\"language-", false) || yamlMap.containsItem("code", "highlight"));
    }

    /**
     * A css resource to the highlight.js css style, if enabled.
     */
    public String cssText() {return enabled ? new CssResource("code_highlight.css").toString(): ""; }

    /**
     * The highlight.js script tags, if enabled.
     */
    public String scriptText() {
        return enabled ? (new ScriptTag("highlight.pack.js").toString() + (new ScriptTag("highlight_init.js").toString())): "";
    }
}
