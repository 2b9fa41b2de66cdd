package com.belveren.enotes.files;

/**
 * Renders a link tag that loads the named stylesheet from the app's bundled css assets folder.
 */
public final class CssResource {
    private final String assetName;

    public CssResource(String assetName) {
        this.assetName = assetName;
    }

    @Override
    public String toString() {
        return "<link rel=\"stylesheet\" href=\"file:///android_asset/css/" + this.assetName + "\"/>\n";
    }

}
