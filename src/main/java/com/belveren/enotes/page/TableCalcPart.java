package com.belveren.enotes.page;

import com.belveren.enotes.files.ScriptTag;
import kotlin.text.StringsKt;

public final class TableCalcPart {

    private final String process;

    /**
     * Constructor
     *
     * @param process the page's html
     */
    public TableCalcPart(String process) {
        this.process = process;
    }

    /**
     * Adds a script tag with source 'table_calc.js' if any of the content
     * table cells are configured as column totals with the '#' sign.
     */
    public String toString() {
        return StringsKt.contains(this.process, ">#</td>", false) ? (new ScriptTag("table_calc.js").toString()) : "";
    }
}
