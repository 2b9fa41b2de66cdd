package com.belveren.enotes.page;

import com.belveren.enotes.files.ScriptTag;

/**
 * I add a script that repairs pictures on the page, if enabled.
 */
public final class RepairPicsPart {
    private final boolean enabled;

    /**
     * constructor.
     */
    public RepairPicsPart(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * a script tag with source repairpics.js, if enabled.
     */
    public String toString() {
        return this.enabled ? (new ScriptTag("repairpics.js").toString()): "";
    }
}
