/*
 * Turns a color scheme name into the stylesheet text for rendered markdown. It builds one
 * ThemeColors for the name and splices its fields into a fixed block of CSS rules for the page,
 * emphasis, code, tables, links, images, blockquotes and keyboard keys. The output depends only on
 * the name, except for the random palette ThemeColors draws when the name is "random".
 */
package com.belveren.enotes.fonts;

/**
 * Builds the CSS stylesheet for rendered markdown from the given color scheme.
 */
public final class ThemeCssKt {

    /**
     * The scheme follows the ThemeColors rules: a "-light" suffix selects the light mapping, and
     * an unknown base name yields the bluegrey shades. A null scheme fails at the constructor's
     * endsWith call.
     */
    public static final String buildCss(String scheme) {

        // Several rules reuse each field. borderColor styles pre, tables, the title underline,
        // images, hr and kbd, and codeBackground colors code blocks, table headers and even body
        // rows. kbd swaps the pair, drawing backgroundColor text on a textColor fill.
        ThemeColors colors = new ThemeColors(scheme);

        // CSS rules with the scheme's colors filled in; the common indentation is trimmed
        String sharedRules = kotlin.text.StringsKt.trimIndent("\n" +
                        "        * {\n" +
                        "            font-family:sans-serif;\n" +
                        "        }\n" +
                        "        \n" +
                        "        html{\n" +
                        "            line-height:150%;\n" +
                        "            word-wrap:break-word;\n" +
                        "            background:" + colors.backgroundColor + ";\n" +
                        "            color:" + colors.textColor + ";\n" +
                        "        }\n" +
                        "        \n" +
                        "        em,strong{\n" +
                        "            color:" + colors.emphasisColor + ";\n" +
                        "        }\n" +
                        "        \n" +
                        "        ul{\n" +
                        "            padding-left:1.5em;\n" +
                        "        }\n" +
                        "        code,pre,blockquote{tab-size:1;}\n" +
                        "        \n" +
                        "        code,pre,blockquote{\n" +
                        "            background:" + colors.codeBackground + ";\n" +
                        "            color:" + colors.codeColor + ";\n" +
                        "        }\n" +
                        "        \n" +
                        "        pre{\n" +
                        "            padding: 10px 10px 10px 10px;font-family:monospace;\n" +
                        "            font-size:95%;line-height:150%;\n" +
                        "            white-space: pre; white-space: pre-wrap;\n" +
                        "            border-radius:10px;border: 1px solid " + colors.borderColor + ";\n" +
                        "        }\n" +
                        "        \n" +
                        "        code{\n" +
                        "            font-family: monospace;font-size: 95%;\n" +
                        "            line-height: 150%;white-space: pre;white-space: pre-wrap;} sup{font-size:70%} body{padding:1mm;}table{width:100%;} table,th,td{border-collapse:collapse;padding:10px; vertical-align: top;} table,th,td{border:1px solid " + colors.borderColor + ";}noheader th{display:none;}th{background:" + colors.codeBackground + ";}tbody tr:nth-child(even){background:" + colors.codeBackground + ";}h1,h2,h3,h4,h5,h6{line-height:150%;text-align:left;}h1#title{border-bottom:5px double " + colors.borderColor + ";}a{word-wrap:break-word;text-decoration:none;border-bottom:1px solid " + colors.linkBorderColor + ";}:active,:focus {outline: none;} a{color:" + colors.linkColor + ";}img{width:80%;display:block;height:auto;margin-left:auto;margin-right:auto;} img{border:1px solid " + colors.borderColor + ";}blockquote {margin:0px 0px 0px 10px;padding: 0px; padding-left:1em;} blockquote{border-left: 5px solid " + colors.textColor + ";}center p{text-align:center;}left p{text-align:left;}right p{text-align:right;}img[title=right]{width:40%;float:right;padding:1px;margin-left:10px;}img[title=left]{width:40%;float:left;padding:1px;margin-right:10px;}kbd{padding:0.1em 0.6em;font-size:11px;font-family:Arial,sans-serif;border-radius:4px;display:inline-block;margin:0 0.1em;white-space:nowrap;}kbd{background-color:" + colors.textColor + ";color:" + colors.backgroundColor + ";\n" +
                        "        }\n" +
                        "        \n" +
                        "        hr, kbd{\n" +
                        "            border:1px solid " + colors.borderColor + ";}p{text-align:justify;\n" +
                        "        }\n" +
                        "        \n" +
                        "        table, img, blockquote, pre {\n" +
                        "            box-shadow: 1mm 1mm 2mm rgba(0,0,0,.3);\n" +
                        "        }\n" +
                        "        ");

        // trimIndent drops the blank first and last lines made by the leading "\n" and the
        // trailing spaces, and removes the common eight-space indent. The returned text therefore
        // starts at "* {", while the long packed line keeps its inner spacing.
        return sharedRules;
    }

}
