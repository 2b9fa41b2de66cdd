package com.belveren.enotes.edit.toolbar;

import com.belveren.enotes.edit.EditActivity;
import com.belveren.enotes.edit.EditController;
import com.belveren.enotes.edit.FilePasteHandler;
import com.belveren.enotes.util.ViewUtilsKt;

import kotlin.text.Regex;

public final class FileLinkOpener {
    private final EditController host;
    private final String link;

    public FileLinkOpener(EditController host, String smbl) {
        this.host = host;
        this.link = smbl;
    }

    public final void open() {
        String link = this.link;
        // A matching link goes to FilePasteHandler with marker length and cursor 0. Anything else
        // only shows a long toast.
        if (new Regex("file:///[^\n]+").matches(link)) {
            (new FilePasteHandler(this.host, this.link, 0, 0)).promptForFile();
        } else {
            EditActivity activity = this.host.getEditActivity();
            ViewUtilsKt.showLongToast( activity, "No file link...");
        }

    }
}
