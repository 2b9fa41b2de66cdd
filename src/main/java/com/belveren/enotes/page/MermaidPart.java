package com.belveren.enotes.page;

import com.belveren.enotes.files.AssetText;
import kotlin.text.StringsKt;

/**
 * I configure and attach mermaid.js
 */
public final class MermaidPart {
    private final String process;

    /**
     * constructor.
     */
    public MermaidPart(String process) {
        this.process = process;
    }

    /**
     * a script to render mermaid code to diagrams.
     */
    public String toString() {
        return StringsKt.contains(process, "class=\"mermaid\"", false) ? (new AssetText("mermaid.txt").toString()): "";
    }
}
