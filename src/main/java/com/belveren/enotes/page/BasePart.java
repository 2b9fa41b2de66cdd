package com.belveren.enotes.page;

import com.belveren.enotes.EnotesApp;

/**
 * I create the text for the <base> element if the baseFile is defined.
 */
public final class BasePart {
    private final String baseFile;

    /**
     * constructor.
     */
    public BasePart(String baseFile) { this.baseFile = baseFile; }

    /**
     *  a text fragment defining the <base> element
     */
    public String toString() {
            return baseFile.length() > 0 ? ("<base href=\"file://" + EnotesApp.encodeUrlPath(baseFile) + "\"></base>\n"): "";
    }
}
