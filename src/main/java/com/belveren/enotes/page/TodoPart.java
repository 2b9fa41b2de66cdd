package com.belveren.enotes.page;

import com.belveren.enotes.files.ScriptTag;
import kotlin.text.StringsKt;

/**
 * I attach the todo.js script to the page
 * if TODO code blocks are used.
 */
public final class TodoPart {
    private final String html;

    /**
     * Constructor
     *
     * @param html the page's html
     */
    public TodoPart(String html) {
        this.html = html;
    }

    /**
     * a script tag with source todo.js
     */
    public String toString() {
        return StringsKt.contains(html, "<pre><code class=\"language-todo", false) ? (new ScriptTag("todo.js").toString()) : "";
    }
}
