package com.belveren.enotes.page;

import com.belveren.enotes.files.ScriptTag;
import kotlin.text.StringsKt;

/**
 * I attach the table sorting script if <sortable> is in the content.
 */
public final class SortablePart {
    private final String process;

    /**
     * Constructor
     *
     * @param process  the page's html
     */
    public SortablePart(String process) {
        this.process = process;
    }

    /**
     * a script element to sort tables.
     */
    public String toString() {
        return StringsKt.contains(process, "<sortable>", false) ? (new ScriptTag("sorttable.js").toString()): "";
    }
}
