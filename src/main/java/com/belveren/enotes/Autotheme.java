/*
 * Builds one CSS stylesheet string from a theme name. AutoThemeColors turns the name into color
 * strings, and generate splices them into fixed rules for the page, code, tables, headings, links,
 * images, quotes, keyboard keys and paragraphs. The method is static and keeps no state, so every
 * call returns a freshly built string.
 */
package com.belveren.enotes;

public class Autotheme {
    Autotheme() {}

    /**
     * Which colors a theme yields is decided inside AutoThemeColors. Rules are emitted in order,
     * so where a later rule sets the same property on the same selector, the later value wins
     * under normal CSS cascading.
     */
    public static final String generate(String theme) {
        AutoThemeColors c = new AutoThemeColors(theme);
        StringBuilder sb = new StringBuilder();
        sb.append("html{line-height:150%;word-wrap:break-word;}");
        sb.append("html{background:").append(c.backgroundColor).append(";color:").append(c.foregroundColor).append(";}" +
                "em,strong{color:").append(c.emphasize).append(";}");

        //code
        sb.append("code,pre,blockquote{tab-size:1;}" +
                "code,pre,blockquote{background:").append(c.codeBackground).append(";color:").append(c.codeColor).append(";}" +
                "pre{padding: 10px 10px 10px 10px;font-family:monospace;font-size:95%;line-height:150%;white-space: pre; white-space: pre-wrap;border-radius:10px;border: 1px solid ")
                .append(c.borderColor).append(";}");
        // Each white-space property is declared twice; a browser that does not know pre-wrap keeps
        // pre. Even table rows and table headers reuse the code background, so tables are striped
        // to match code blocks.
        sb.append("code{font-family: monospace;font-size: 95%; line-height: 150%;" +
                "white-space: pre;white-space: pre-wrap;} sup{font-size:70%} body{padding:1mm;}" +
                "table{width:100%;} table,th,td{border-collapse:collapse;padding:10px; vertical-align: top;}" +
                " table,th,td{border:1px solid ").append(c.borderColor).append(";}noheader th{display:none;}" +
                "th{background:").append(c.codeBackground).append(";}tbody tr:nth-child(even){background:")
                .append(c.codeBackground).append(";}");
        sb.append("h1,h2,h3,h4,h5,h6{line-height:150%;text-align:left;}");
        // Only the heading with id title gets the double underline.
        sb.append("h1#title{border-bottom:5px double ").append(c.borderColor).append(";}");
        sb.append("a{word-wrap:break-word;text-decoration:none;border-bottom:1px solid ")
                .append(c.underline).append(";}:active,:focus {outline: none;} a{color:").append(c.linkColor).append(";}");
        sb.append("img{width:80%;display:block;height:auto;margin-left:auto;margin-right:auto;} img{border:1px solid ").append(c.borderColor).append(";}");
        // The quote's left bar uses the text color, not the border color.
        sb.append("blockquote {margin:0px 0px 0px 10px;padding: 0px; padding-left:1em;} blockquote{border-left: 5px solid ").append(c.foregroundColor).append(";}");
        sb.append("center p{text-align:center;}left p{text-align:left;}right p{text-align:right;}img[title=right]{width:40%;float:right;padding:1px;margin-left:10px;}img[title=left]{width:40%;float:left;padding:1px;margin-right:10px;}");
        // Keys invert the page colors: the foreground color is the key background and the
        // background color is its text.
        sb.append("kbd{padding:0.1em 0.6em;font-size:11px;font-family:Arial,sans-serif;border-radius:4px;display:inline-block;margin:0 0.1em;white-space:nowrap;}")
                .append("kbd{background-color:").append(c.foregroundColor).append(";color:").append(c.backgroundColor).append(";}hr, kbd{border:1px solid ").append(c.borderColor).append(";}");
        sb.append("p{" +
                "text-align:justify;" +
                "}");
        // The shadow is a fixed translucent black and does not follow the theme.
        sb.append("table, img, blockquote, pre {box-shadow: 1mm 1mm 2mm rgba(0,0,0,.3);}");

        return sb.toString();
    }
}
