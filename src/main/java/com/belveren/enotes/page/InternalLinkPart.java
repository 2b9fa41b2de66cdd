package com.belveren.enotes.page;

import java.util.Locale;

/**
 * I build the text of the internal link script to scroll the page
 * to the heading in the internalLink property -- or not if it's empty.
 *
 * @param internalLink  the anchor to scroll to
 */
public final class InternalLinkPart {
    private final String internalLink;

    /**
     * constructor.
     */
    public InternalLinkPart(String internalLink) {
        this.internalLink = internalLink;
    }

    /**
     * the script for an internal link.
     */
    public String toString() {
        if (internalLink.length() > 0) {
            return "\n\n<script>$(function(){document.location.hash=\"#" + jsStringContent(this.internalLink) + "\"});</script>\n\n";
        } else {
            return "";
        }
    }

    /**
     * the text as the content of a double-quoted javascript string inside a script element.
     */
    private static String jsStringContent(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
