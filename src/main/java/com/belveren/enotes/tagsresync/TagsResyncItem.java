/*
 * Implements StyleProcessor.Host as a plain holder: getText and getBaseFile return whatever the
 * setters last stored, both empty strings until set, and isForPublic always returns false.
 */
package com.belveren.enotes.tagsresync;

import com.belveren.enotes.compat.StyleProcessor;

/**
 * Holds the two text values handed out through {@link StyleProcessor.Host}.
 */
public final class TagsResyncItem implements StyleProcessor.Host {
    private String baseFile = "";
    private String text = "";

    /**
     * Style updates from the processor are ignored, so nothing is kept between calls.
     */
    @Override
    public void setStyle(String style) {
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getBaseFile() {
        return baseFile;
    }

    @Override
    public boolean isForPublic() {
        return false;
    }

    public final void setBaseFile(String baseFile) {
        this.baseFile = baseFile;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
