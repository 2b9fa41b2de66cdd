/*
 * Holds the state that one page render works from: the Markdown text, the note's path kept as
 * directory and file name, the print flag, and the console, toolbar and web view it reports to.
 * StyleProcessor reads it through the Host interface. Callers such as PageRenderer fill it in
 * through the setters.
 */
package com.belveren.enotes.compat;

import com.belveren.enotes.MAToolbar;
import com.belveren.enotes.console.ConsoleView;
import com.belveren.enotes.webviews.ScrollWebView;

import java.io.File;

public final class RenderContext implements StyleProcessor.Host {
    private String baseDirectory;
    private String baseFileName;
    private String commonmarkText;
    private boolean printMode;
    private ConsoleView console;
    private MAToolbar toolbar;
    private ScrollWebView webView;

    public RenderContext() {
        this.baseDirectory = "";
        this.baseFileName = "";
        this.commonmarkText = "";
    }

    @Override
    public void setStyle(String theme) {
        // Applies the theme's toolbar colour only when both a toolbar and a web view have been
        // set; otherwise the call does nothing.
        if (this.toolbar != null) {
            ScrollWebView webView = this.webView;
            if (webView != null) {
                webView.applyToolbarColor(theme, this.toolbar);
            }
        }
    }

    @Override
    public String getText() {
        return this.commonmarkText;
    }

    @Override
    public String getBaseFile() {
        // The result is empty only when both parts are empty. For "/notes/a.md" set through
        // setBaseFile the parts are "/notes" and "a.md", and the path rebuilds as "/notes/a.md". A
        // bare "a.md" has no parent and comes back as File.separator followed by "a.md".
        return (this.baseDirectory.length() == 0) && (this.baseFileName.length() == 0) ? "" :
                this.baseDirectory + File.separator + this.baseFileName;
    }

    @Override
    public boolean isForPublic() {
        // Public output is the same as print mode.
        return this.printMode;
    }

    public final ConsoleView getConsole() {
        return this.console;
    }

    /**
     * Splits the path with java.io.File; a path without a parent leaves the directory empty.
     */
    public final void setBaseFile(String baseFile) {
        File file = new File(baseFile);
        String parent = file.getParent();
        if (parent == null) {
            parent = "";
        }

        this.baseDirectory = parent;
        this.baseFileName = file.getName();
    }

    public final void setCommonmarkText(String commonmarkString) {
        this.commonmarkText = commonmarkString;
    }

    public final void setConsole(ConsoleView consoleView) {
        this.console = consoleView;
    }

    /**
     * A null for either part is stored as an empty string, so getBaseFile never sees null.
     */
    public final void setBaseDirectory(String baseDirectory, String baseFileName) {
        if (baseDirectory == null) {
            baseDirectory = "";
        }

        this.baseDirectory = baseDirectory;
        if (baseFileName == null) {
            baseFileName = "";
        }

        this.baseFileName = baseFileName;
    }

    public final void setPrintMode(boolean printMode) {
        this.printMode = printMode;
    }

    public final void setToolbar(MAToolbar maToolbar) {
        this.toolbar = maToolbar;
    }

    public final void setWebView(ScrollWebView webView) {
        this.webView = webView;
    }
}
