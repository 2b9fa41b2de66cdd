package com.belveren.enotes.page;

import com.belveren.enotes.files.ScriptTag;
import kotlin.text.StringsKt;

public final class TableCalcPart {

    private final String html;

    /**
     * Constructor
     *
     * @param html the page's html
     */
    public TableCalcPart(String html) {
        this.html = html;
    }

    /**
     * Adds a script tag with source 'table_calc.js' if any of the content
     * table cells are configured as column totals with the '#' sign.
     */
    public String toString() {
        return StringsKt.contains(this.html, ">#</td>", false) ? (new ScriptTag("table_calc.js").toString()) : "";
    }
}
