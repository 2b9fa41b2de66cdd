package com.belveren.enotes.page;

import com.belveren.enotes.files.ScriptTag;
import kotlin.text.StringsKt;

/**
 * I attach the table sorting script if <sortable> is in the content.
 */
public final class SortablePart {
    private final String html;

    /**
     * Constructor
     *
     * @param html  the page's html
     */
    public SortablePart(String html) {
        this.html = html;
    }

    /**
     * a script element to sort tables.
     */
    public String toString() {
        return StringsKt.contains(html, "<sortable>", false) ? (new ScriptTag("sorttable.js").toString()): "";
    }
}
