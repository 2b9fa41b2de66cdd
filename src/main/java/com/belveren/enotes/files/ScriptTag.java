/*
 * Builds an HTML script tag that loads the named file from the app's bundled js assets.
 */
package com.belveren.enotes.files;

public final class ScriptTag {
    private final String scriptName;

    public ScriptTag(String name) {
        this.scriptName = name;
    }

    @Override
    public String toString() {
        return "<script src=\"file:///android_asset/js/" + this.scriptName + "\"></script>\n";
    }

}
