package com.belveren.enotes.page;

import com.belveren.enotes.files.ScriptTag;
import kotlin.text.StringsKt;

/**
 * I build a script tag that implements touch and hold to copy behavior.
 */
public final class CopyProtectPart {
    private final String html;

    /**
     * constructor.
     */
    public CopyProtectPart(String html) {
        this.html = html;
    }

    /**
     * a script source = touchtocopy.js tag.
     */
    public String toString() {
        return StringsKt.contains(html, "<cc>", false) ? new ScriptTag("touchtocopy.js").toString() : "";
    }
}
