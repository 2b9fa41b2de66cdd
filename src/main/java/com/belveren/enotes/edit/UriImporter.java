package com.belveren.enotes.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.files.UriFileReader;

/**
 * Reads a picked image URI's display name, asks where to copy the image, and passes a Markdown
 * image link to OnInsert.
 */
public class UriImporter {

    Activity activity;
    OnInsert mCb;
    Uri uri;



    class InsertOptionListener implements DialogInterface.OnClickListener {

        private final UriImporter outer = UriImporter.this;
        private final String imagePath;
        private final String basePath;


        @Override
        public void onClick(DialogInterface dialog, int which) {
            UriFileReader fr = new UriFileReader(outer.uri);


            // which is the index in the options array built in importTo(), so the two orders must
            // match.
            switch (which) {
                case 0:
                    fr.copyToFile(new NoteFile(basePath), imagePath);
                    // Copy-based links use only the file name, relative to the folder the copy
                    // went to.
                    String imageLink = imagePath;
                    imageLink = EnotesApp.encodeUrlPath(imageLink);
                    imageLink = "![image](" + imageLink + ")";
                    outer.mCb.link(imageLink);
                    break;
                case 1:
                    NoteFile images = new NoteFile(basePath + "/images/");
                    images.createDirectory();
                    fr.copyToFile(images, imagePath);
                    imageLink = imagePath;
                    imageLink = EnotesApp.encodeUrlPath(imageLink);
                    imageLink = "![image](images/" + imageLink + ")";
                    outer.mCb.link(imageLink);
                    break;

                default:
                    break;
            }
        }

        InsertOptionListener(String imagePath, String basePath) {
            this.imagePath = imagePath;
            this.basePath = basePath;
        }
    }

    UriImporter(Activity activity, Uri uri, OnInsert cb) {
        mCb = cb;
        this.activity = activity;
        this.uri = uri;
    }

    interface OnInsert {
        void link(String link);
    }

    public void importTo(String basePath) {

        // imagePath holds the file name only: the copy keeps the name the provider reports.
        String imagePath = new UriFileReader(uri).getDisplayName();
        // An empty or unresolved name shows nothing, and the callback is never called.
        if (!TextUtils.isEmpty(imagePath)) {
            AlertDialog.Builder ab = new AlertDialog.Builder(activity);
            ab.setTitle("Insert link and...");
            final String[] options = {"... copy image to current folder", "... copy image to \"images\" folder"};
            ab.setItems(options, new InsertOptionListener(imagePath, basePath));
            ab.show();

        }

    }

}
