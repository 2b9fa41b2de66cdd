package com.belveren.enotes.e;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.belveren.enotes.$;
import com.belveren.enotes.MyFile.MyFile;
import com.belveren.enotes.PathRelativizer;

public class PasteLink {
    int back;
    int length;
    Dt host;
    String linkText;
    ETM editText;

    public PasteLink(Dt host, String textFileName, int back, int length) {
        this.host = host;
        this.linkText = textFileName;
        editText = host.etm();
        this.back = back;
        this.length = length;
    }

    private void insert() {
        host.getInsertText().insertText(editText, linkText, back, length);
        $.toast("Paste");
    }

    public void paste() {
        AlertDialog.Builder alert = new AlertDialog.Builder(host.activity());
        alert.setTitle("Insert file name");
        alert.setMessage("File name detected. \nConvert it to a relative path?");

        alert.setPositiveButton("Yes", new PasteYesListener());

        alert.setNegativeButton("No", new PasteNoListener());
        alert.create().show();
    }

    class PasteYesListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            // The title and the image check use the original path, before it is relativized
            // against the current file's directory.
            String title = (new MyFile(linkText)).getTitleWithoutExtension();
            boolean isConvertableToImage = (new MyFile(linkText)).isGraphFileExtension();
            linkText = (new PathRelativizer()).relativize(host.getCurrentFileDirectory(), linkText);
            linkText = "[" + title + "](" + $.convertToUrlPath(linkText) + ")";
            if (isConvertableToImage) linkText = "!" + linkText;
            dialog.dismiss();
            insert();
        }
    }

    class PasteNoListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            // Strip the "file://" prefix before encoding the path
            linkText = "file://" + $.convertToUrlPath(linkText.substring(7));
            insert();
            $.toast("Paste");
        }
    }
}
