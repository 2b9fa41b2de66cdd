/*
 * Renders the editor text as Markdown into the live preview web view, only while that preview is
 * visible, with the current folder and file set on the CMObject.
 */
package com.belveren.enotes.e;

import com.belveren.enotes.CM.CMObject;
import com.belveren.enotes.O;
import com.belveren.enotes.Z;

public class LivePreviewRenderer {
    Dt host;

    LivePreviewRenderer(Dt host) {
        this.host = host;
    }

    public void renderLP() {
        if (host.edit().isLivePreviewVisible()) {
            String s = host.etm().getText().toString();
            // Texts over 2600 chars are replaced by Z.CommonMarkPattern() when O.i().getP() is
            // false.
            if ((!O.i().getP()) && (s.length() > 2600)) {
                s = Z.CommonMarkPattern();
            }
            CMObject cm = new CMObject();
            cm.setCurrentFolderAndFile(host.getCurrentFileDirectory(),
                    host.getCurrentFile());
            cm.setCmString(s);
            cm.setForPrinter();
            host.edit().wvLivePreview.toMarkDown(cm, 0, true, false);
        }
    }
}
