/*
 * Mutable bag of context handed through note rendering: output flags, the note's folder and file
 * name, the source text, and the console, toolbar and web view that belong to the current screen.
 * Callers fill it through setters before use and read the values back later. The location can be
 * given in two ways, as a separate folder and file or as one joined path, and getBase joins the
 * two parts again.
 */
package com.belveren.enotes.CM;

import com.belveren.enotes.Console.Con;
import com.belveren.enotes.MAToolbar;
import com.belveren.enotes.MyWebView;

import java.io.File;

public class CMObject {

    private boolean forbidTransclude = false;
    private boolean shouldProcessTags = false;
    private boolean forPrinter = false;
    private String currentFolder;
    private String currentFile;
    private File mFolderAndFile;
    private String cmString;
    private Con console;
    private MAToolbar maToolbar;
    private MyWebView mWebView;

    public CMObject() {
    }

    public void setConsole(Con console) {
        this.console = console;
    }

    public Con getConsole() {
        return this.console;
    }

    /**
     * One-way switch: nothing here turns printer mode off again once it is set.
     */
    public void setForPrinter() {
        this.forPrinter = true;
    }

    public boolean isForPrinter() {
        return this.forPrinter;
    }

    public void setShouldProcessTags(boolean b) {
        this.shouldProcessTags = b;
    }

    public boolean isShouldProcessTags() {
        return this.shouldProcessTags;
    }

    public void setCmString(String cmString) {
        this.cmString = cmString;
    }

    public String getCmString() {
        return this.cmString;
    }

    public void setMaToolbar(MAToolbar toolbar) {
        this.maToolbar = toolbar;
    }

    public MAToolbar getMaToolbar() {
        return this.maToolbar;
    }

    public String getCurrentFile() {
        return this.currentFile;
    }

    /**
     * The File object is only rebuilt when both parts are non-null; otherwise the folder and file
     * strings still change, but getCurrentFolderFile keeps returning its earlier value.
     */
    public void setCurrentFolderAndFile(String f, String p) {
        this.currentFolder = f;
        this.currentFile = p;
        if (f != null && p != null) {
            this.mFolderAndFile = new File(f, p);
        }
    }

    public String getCurrentFolder() {
        return this.currentFolder;
    }

    public File getCurrentFolderFile() {
        return this.mFolderAndFile;
    }

    /**
     * Joins folder and file with the platform separator, which is the inverse of setBase; a null
     * part is concatenated as the text "null".
     */
    public String getBase() {
        return this.currentFolder + File.separator + this.currentFile;
    }

    /**
     * Splits a full path into parent and name, for example "/notes/a.md" gives folder "/notes" and
     * file "a.md". A null argument changes nothing, and the File returned by getCurrentFolderFile
     * is not updated here.
     */
    public void setBase (String base) {
        if (base != null) {
            File file = new File(base);
            this.currentFolder = file.getParent();
            this.currentFile = file.getName();
        }
    }

    public void setWebVew(MyWebView wv) {
        this.mWebView = wv;
    }

    public MyWebView getWebView() {
        return this.mWebView;
    }

}
