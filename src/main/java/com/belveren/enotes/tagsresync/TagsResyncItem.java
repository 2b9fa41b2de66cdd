package com.belveren.enotes.tagsresync;

import com.belveren.enotes.compat.StyleProcessor;

/**
 * Holds the two text values handed out through {@link StyleProcessor.Host}.
 */
public final class TagsResyncItem implements StyleProcessor.Host {
    private String text = "";
    private String title = "";

    @Override
    public void setStyle(String style) {
    }

    @Override
    public String getText() {
        return title;
    }

    @Override
    public String getBaseFile() {
        return text;
    }

    @Override
    public boolean isForPublic() {
        return false;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
