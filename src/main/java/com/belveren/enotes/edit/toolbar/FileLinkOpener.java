package com.belveren.enotes.edit.toolbar;

import com.belveren.enotes.edit.EditController;
import com.belveren.enotes.edit.FilePasteHandler;
import com.belveren.enotes.util.ViewUtilsKt;

import kotlin.text.Regex;

public final class FileLinkOpener {
    private final EditController host;
    private final String link;

    public FileLinkOpener(EditController host, String link) {
        this.host = host;
        this.link = link;
    }

    public final void open() {
        // A matching link goes to FilePasteHandler with marker length and cursor 0. Anything else
        // only shows a long toast.
        if (new Regex("file:///[^\n]+").matches(link)) {
            (new FilePasteHandler(this.host, this.link, 0, 0)).promptForFile();
        } else {
            ViewUtilsKt.showLongToast(this.host.getEditActivity(), "No file link...");
        }

    }
}
