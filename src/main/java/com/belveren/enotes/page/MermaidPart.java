package com.belveren.enotes.page;

import com.belveren.enotes.files.AssetText;
import kotlin.text.StringsKt;

/**
 * I configure and attach mermaid.js
 */
public final class MermaidPart {
    private final String html;

    /**
     * constructor.
     */
    public MermaidPart(String html) {
        this.html = html;
    }

    /**
     * a script to render mermaid code to diagrams.
     */
    public String toString() {
        return StringsKt.contains(html, "class=\"mermaid\"", false) ? (new AssetText("mermaid.txt").toString()): "";
    }
}
