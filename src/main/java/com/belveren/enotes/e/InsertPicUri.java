package com.belveren.enotes.e;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.belveren.enotes.$;
import com.belveren.enotes.MyFile.MyFile;
import com.belveren.enotes.PathRelativizer;
import com.belveren.enotes.Uri2Path2;

/**
 * Resolves a picked image URI to a path, asks how to link it, and passes a Markdown image link to
 * OnInsert.
 */
public class InsertPicUri {

    Dt d;
    OnInsert mCb;



    class InsertOptionListener implements DialogInterface.OnClickListener {

        private final InsertPicUri outer = InsertPicUri.this;
        private final String imagePath;
        private final String basePath;


        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            MyFile fr = new MyFile(imagePath);


            // arg1 is the index in the options array built in insert(), so the two orders must
            // match.
            switch (arg1) {
                case 0:
                    PathRelativizer pr = new PathRelativizer();
                    // This link points to the image where it already is, relative to basePath.
                    String newPath = pr.relativize(basePath, imagePath);
                    newPath = $.convertToUrlPath(newPath);
                    String link = new StringBuffer().append("![image](").append(newPath).toString()+")";
                    outer.mCb.link(link);
                    break;
                case 1:
                    fr.copyFileOrDirectory(outer.d, basePath);
                    // Copy-based links use only the file name, relative to the folder the copy
                    // went to.
                    String imageLink = new MyFile(imagePath).getName();
                    imageLink = $.convertToUrlPath(imageLink);
                    imageLink = new StringBuffer().append("![image](").append(imageLink).toString()+")";
                    outer.mCb.link(imageLink);
                    break;
                case 2:
                    fr.copyFileOrDirectory(outer.d, new StringBuffer().append(basePath).append("/images/").toString());
                    imageLink = new MyFile(imagePath).getName();
                    imageLink = $.convertToUrlPath(imageLink);
                    imageLink = new StringBuffer().append("![image](images/").append(imageLink).toString()+")";
                    outer.mCb.link(imageLink);
                    break;
                case 3:
                    // A move is a copy followed by deleting the original.
                    fr.copyFileOrDirectory(outer.d, basePath);
                    fr.deleteFile();
                    imageLink = new MyFile(imagePath).getName();
                    imageLink = $.convertToUrlPath(imageLink);
                    imageLink = new StringBuffer().append("![image](").append(imageLink).toString()+")";
                    outer.mCb.link(imageLink);

                    break;
                case 4:
                    fr.copyFileOrDirectory(outer.d, new StringBuffer().append(basePath).append("/images/").toString());
                    fr.deleteFile();
                    imageLink = new MyFile(imagePath).getName();
                    imageLink = $.convertToUrlPath(imageLink);
                    imageLink = new StringBuffer().append("![image](images/").append(imageLink).toString()+")";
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

    /**
     * Leaves d and mCb null. Both insert and the option listener need them.
     */
    InsertPicUri() {
        super();
    }

    InsertPicUri(Dt d, OnInsert cb) {
        mCb = cb;
        this.d = d;
    }

    interface OnInsert {
        void link(String l);
    }

    public void insert(String basePath, Uri uri) {

        String imagePath = Uri2Path2.getPath($.appContext, uri);
        // An empty or unresolved path shows nothing, and the callback is never called.
        if (!TextUtils.isEmpty(imagePath)) {
            AlertDialog.Builder ab = new AlertDialog.Builder(d.activity());
            ab.setTitle("Insert link and...");
            final String[] options = {"... just insert link", "... copy image to current folder", "... copy image to \"images\" folder", "... move image to current folder", "... move image to \"images\" folder"};
            ab.setItems(options, new InsertOptionListener(imagePath, basePath));
            ab.show();

        }

    }

}
