package com.belveren.enotes.page;

import com.belveren.enotes.files.ScriptTag;
import kotlin.text.StringsKt;

/**
 * I attach the todo.js script to the page
 * if TODO code blocks are used.
 */
public final class TodoPart {
    private final String process;

    /**
     * Constructor
     *
     * @param process the page's html
     */
    public TodoPart(String process) {
        this.process = process;
    }

    /**
     * a script tag with source todo.js
     */
    public String toString() {
        return StringsKt.contains(process, "<pre><code class=\"language-todo", false) ? (new ScriptTag("todo.js").toString()) : "";
    }
}
