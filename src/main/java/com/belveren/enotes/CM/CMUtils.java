/*
 * Post-processes note text around CommonMark rendering, with a focus on task-list lines.
 * checkBoxing turns each "- [ ] " or "1. [x] " line into an HTML checkbox whose value is its
 * zero-padded match number. commitCheckBoxing goes the other way: it takes such a number and
 * rewrites that one line in the note source as checked or unchecked. Both methods match the same
 * pattern in the same order, so the numbers line up as long as the note's task lines have not
 * changed between the two calls. The other methods colour priority prefixes, build a nested table
 * of contents, and turn mermaid code blocks into diagram containers.
 */
package com.belveren.enotes.CM;

import android.text.TextUtils;

import com.belveren.enotes.appcontext.MainScreen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMUtils {
    /**
     * Groups, in multiline and case-insensitive mode: 1 is the indent, the "-" or "N." marker and
     * up to four spaces; 3 is the box "[x] " or "[ ] "; 5 is the rest of the line; 6 is the empty
     * end-of-line match.
     */
    private static String pattern = "(?mi)(^\\s*(\\-|\\d+\\.)\\s{1,4})(\\[(x|\\s)] )([^\n]*)($)";
    private static String subpattern = "[x] ";
    private static String subPatternEmpty = "[ ] ";
    private static int chbxStart = 1;
    private static int chbx = 3;
    private static int chbxremainder = 5;
    private static int chbxend = 6;

    public static String normalizeTags(String input) {
        return input.replaceAll("", " ").replaceAll("", " ").trim();
    }

    /**
     * "$" is swapped for a placeholder while matching and swapped back before returning, so the
     * output keeps every dollar sign.
     */
    private static String protect(String input) {
        return input.replace("$", "&tempdoll;");
    }

    private static String unprotect(String input) {
        return input.replace("&tempdoll;", "$");
    }

    /**
     * The id is the zero-based count of pattern matches in the note text. Only that match is
     * rebuilt; every other match is written back exactly as it was.
     */
    public static final String commitCheckBoxing(MainScreen screen, int id, boolean checked) {
        String input = protect(screen.getNoteText());
        Pattern pattern = Pattern.compile(CMUtils.pattern);
        int index = 0;
        StringBuffer sb = null;
        Matcher m = pattern.matcher(input);
        while (m.find()) {
            String replaceString = null;
            if (index == id) {
                if (checked) {
                    StringBuffer buf = new StringBuffer();
                    // Keeps the marker, writes a fresh "[x] " box and keeps the rest of the line,
                    // so toggling never touches the item's own text.
                    replaceString = buf.append(new StringBuffer().append(m.group(chbxStart)).append(CMUtils.subpattern).toString())
                            .append(m.group(chbxremainder)).append(m.group(chbxend)).toString();
                } else {
                    StringBuffer buf = new StringBuffer();
                    replaceString = buf.append(new StringBuffer().append(m.group(chbxStart)).append(CMUtils.subPatternEmpty).toString())
                            .append(m.group(chbxremainder)).append(m.group(chbxend)).toString();
                }
            } else {
                replaceString = m.group(0);
            }
            if (null == sb) {
                sb = new StringBuffer(input.length());
            }
            // quoteReplacement stops backslashes or dollar signs in the line from being read as
            // group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(replaceString));
            index++;
        }
        // If nothing matched, the text is returned unchanged; an id past the last match therefore
        // changes nothing.
        if (null == sb) {
            return unprotect(input);
        } else {
            m.appendTail(sb);
            return unprotect(sb.toString());
        }
    }

    /**
     * Needs at least one character after the four-character prefix: "(A) buy" becomes a coloured
     * "(A)" followed by " buy", while a bare "(A) " is returned unchanged.
     */
    private static String setPriority (String s) {
        String res = s;
        if (s.length() >= 5) {
            String prefix = s.substring(0, 4);
            if (prefix.equals("(A) ")) {
                res = "<font color=\"#dc322f\">(A)</font> " + s.substring(4);
            } else if (prefix.equals("(B) ")) {
                res = "<font color=\"#859900\">(B)</font> " + s.substring(4);
            } else if (prefix.equals("(C) ")) {
                res = "<font color=\"#268bd2\">(C)</font> " + s.substring(4);
            }
        }
        return res;
    }

    public static final String checkBoxing(String input) {
        input = protect(input);
        Pattern pattern = Pattern.compile(CMUtils.pattern);
        int index = 0;
        StringBuffer sb = null;
        Matcher m = pattern.matcher(input);

        while (m.find()) {
            String replaceString;
            // equalsIgnoreCase lets "[X] " count as checked as well.
            if (m.group(chbx).equalsIgnoreCase(CMUtils.subpattern)) {
                StringBuffer buf = new StringBuffer();
                replaceString = buf
                        .append(
                                        new StringBuffer()
                                                .append(m.group(chbxStart))
                                                .append("<label><input type=\"checkbox\" class=\"checkbox\" value=\"")
                                                .toString())
                        .append(String.format("%05d", index))
                        .append(
                                        "\" checked/> <span>")
                        .append(setPriority(m.group(chbxremainder)))
                        .append(
                                "</span></label>  ")
                        .append(m.group(chbxend)).toString();
            } else {
                StringBuffer buf = new StringBuffer();
                replaceString = buf
                        .append(
                                new StringBuffer()
                                        .append(m.group(chbxStart))
                                        .append("<label><input class=\"checkbox\" type=\"checkbox\" value=\"")
                                        .toString())
                        .append(String.format("%05d", index))
                        .append("\"/> <span>")
                        .append(setPriority(m.group(chbxremainder)))
                        .append("</span></label>  ")
                        .append(m.group(chbxend))
                        .toString();
            }

            if (sb == null) sb = new StringBuffer(input.length());
            m.appendReplacement(sb, Matcher.quoteReplacement(replaceString));
            index++;
        }

        if (sb == null) return unprotect(input);
        m.appendTail(sb);
        return unprotect(sb.toString());
    }

    /**
     * Group 1 is parsed as the nesting depth, so a non-numeric value throws NumberFormatException.
     * Group 2 is used as the anchor and group 3 as the link text.
     */
    public static final String makeContents(String input) {
        StringBuilder buffer = new StringBuilder();
        Matcher matcher = Pattern.compile("").matcher(input);
        int current = 0;
        while (matcher.find()) {
            int nextIndent = Integer.parseInt(matcher.group(1));
            // Steps the depth up or down one level at a time. For depths 1, 3, 2 this gives one
            // step up, then two steps up, then one step down, and the final loop then closes two
            // levels.
            for(int i = current; i < nextIndent; i++) buffer.append("");
            for(int i = current; i > nextIndent; i--) buffer.append("");
            current = nextIndent;
            buffer.append("").
                    append("<a href=\"#")
                    .append(matcher.group(2))
                    .append("\">")
                    .append(matcher.group(3))
                    .append("")
                    .append("");
        }
        for(int i = current; i > 0; i--) {
            buffer.append("");
        }
        // Dollar signs in the output are written as the "&dollar;" entity.
        return buffer.toString().replace("$", "&dollar;");
    }

    public static final String mermaiding(String input) {
        input = protect(input);
        // Matches the start of rendered code blocks whose class begins "language-mermaid". Group 1
        // holds any word characters that follow it, and group 4 holds the contents of an optional
        // {...} block.
        Pattern pattern = Pattern.compile("<pre><code class=\"language-mermaid(\\w*)((\\{([^\\}]*)\\})?)\"");
        int index = 0;
        StringBuffer sb = null;
        Matcher m = pattern.matcher(input);

        while (m.find()) {
            String replaceString;
            StringBuffer buf = new StringBuffer();
            if (null == sb) {
                sb = new StringBuffer(input.length());
            }

            String idAsStrng = m.group(1);
            String styleAsString = m.group(4);

            // A brace block becomes an inline style, so "language-mermaid{height:200px}" ends up
            // with style ="height:200px".
            if (!TextUtils.isEmpty(styleAsString)) {
                styleAsString = new StringBuffer().append(new StringBuffer().append(" style =\"").append(styleAsString).toString()).append("\"").toString();
            } else {
                styleAsString = "";
            }

            // A numeric id also resets the counter, so a block with "mermaid5" makes the next
            // unnumbered block "mermaid6". A non-numeric id such as "abc" is used as written and
            // leaves the counter alone.
            if (!TextUtils.isEmpty(idAsStrng)) {
                try {
                    index = Integer.parseInt(idAsStrng);
                } catch (Exception e) {
                    // nothing
                }
            } else {
                idAsStrng = new StringBuffer().append("").append(index).toString();
            }

            // The replacement stops at the class attribute's closing quote, just as the match did,
            // so the rest of the original tag follows it unchanged.
            replaceString = buf
                    .append("<pre class=\"no-highlight\">")
                    .append("<code class=\"mermaid\" id=\"mermaid")
                    .append(idAsStrng)
                    .append("\"")
                    .append(styleAsString)
                    .toString();
            m.appendReplacement(sb, Matcher.quoteReplacement(replaceString));
            index++;
        }

        if (null == sb) {
            return unprotect(input);
        }
        m.appendTail(sb);
        input = sb.toString();
        return unprotect(input);
    }
}
