package com.belveren.enotes.compat;

/**
 * The custom font style for a rendered page.
 */
public final class CustomFontStyle {
    private final String fontName;

    /**
     * Create new CustomFontStyle with the given font name [fontName].
     */
    public CustomFontStyle(String fontName) {
        this.fontName = fontName;
    }

    @Override
    public String toString() {
        // The font name becomes the font-face source url verbatim and is applied to body and html.
        return "<style>@font-face{font-family:'custom_font';src:url('" + this.fontName + "');}body,html{font-family: 'custom_font';}" + "</style>";
    }
}
