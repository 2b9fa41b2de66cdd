package com.belveren.enotes.compat;

import android.text.TextUtils;

import com.belveren.enotes.appcontext.MainScreen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownUtils {
    /**
     * This method converts markdown-checkboxes like this:
     *
     * <pre>{@code
     *  - [ ] Unchecked checkbox
     *  - [x] Checked checkbox
     * }</pre>
     *
     * to <pre>{@code
     *   - <label><input class="checkbox" type="checkbox" value="00000"/> <span>Unchecked checkbox</span></label>
     *   - <label><input type="checkbox" class="checkbox" value="00001" checked/> <span>Checked checkbox</span></label>
     * }</pre>
     *
     * <p>
     * We use value instead of id in order to tell checkboxes apart in the order they're rendered.
     * Later, when we click one of them, we want to be able to determine which checkbox was clicked.
     */
    public static String convertCheckboxes(String markdown) {
        // 1. Replace each dollar sign temporarily to avoid problems with Matcher.
        markdown = escapeDollars(markdown);

        // 2. Detect all Markdown checkbox items
        Pattern pattern = Pattern.compile("(?mi)(^\\s*(\\-|\\d+\\.)\\s{1,4})(\\[(x|\\s)] )([^\n]*)($)");
        // Group 1 is the bullet or number with its indent and 1 to 4 spaces. Group 3 is the box
        // with its trailing space, group 5 the rest of the line, and group 6 an empty line end.
        // Case-insensitive mode also accepts [X].
        Matcher matcher = pattern.matcher(markdown);

        // Checkboxes are numbered in document order and padded to five digits, so index 7 becomes
        // "00007". toggleCheckbox counts the same way.
        int checkboxIndex = 0;
        StringBuffer stringBuffer = null;

        while (matcher.find()) {
            // Figure out if checkbox is checked
            String checkboxSyntax = matcher.group(3);
            String replacement;
            if (checkboxSyntax != null && checkboxSyntax.equalsIgnoreCase("[x] ")) {
                // The two spaces before the line end form a Markdown hard line break.
                replacement = matcher.group(1) + "<label><input type=\"checkbox\" class=\"checkbox\" value=\"" + String.format("%05d", checkboxIndex) + "\" checked/> <span>" + colorPriorities(matcher.group(5)) + "</span></label>  " + matcher.group(6);
            } else {
                replacement = matcher.group(1) + "<label><input class=\"checkbox\" type=\"checkbox\" value=\"" + String.format("%05d", checkboxIndex) + "\"/> <span>" + colorPriorities(matcher.group(5)) + "</span></label>  " + matcher.group(6);
            }

            // Increment counter
            checkboxIndex++;

            // Perform replacement
            if (stringBuffer == null) {
                // The buffer is created only on the first match, so text without checkboxes skips
                // the copy.
                stringBuffer = new StringBuffer(markdown.length());
            }
            // After escaping, the replacement holds no dollar sign for appendReplacement to read
            // as a group reference.
            matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(replacement));

        }

        // 3. Nothing found, return
        if (stringBuffer == null) {
            // Dollars are restored on both paths.
            return unescapeDollars(markdown);
        } else {
            matcher.appendTail(stringBuffer);

            return unescapeDollars(stringBuffer.toString());
        }
    }

    /**
     * This method marks a checkbox with a given index and value and return the new markdown
     * string.
     */
    public static String toggleCheckbox(MainScreen screen, int checkboxIndex, boolean isChecked) {
        // 1. Replace dollar signs to avoid problems with matcher.
        String markdown = screen.getNoteText();
        markdown = escapeDollars(markdown);

        // 2. Find all checkboxes just like in convertCheckboxes(String)
        Pattern pattern = Pattern.compile("(?mi)(^\\s*(\\-|\\d+\\.)\\s{1,4})(\\[(x|\\s)] )([^\n]*)($)");
        Matcher matcher = pattern.matcher(markdown);

        // 3. Search for matching checkbox
        int i = 0;
        StringBuffer stringBuffer = null;

        // Matches are counted as in convertCheckboxes, so a rendered value picks the same line
        // only while the text is unchanged. An index past the last box leaves every line as it
        // was.
        while (matcher.find()) {
            String replacement;

            // Is this the checkbox we're searching for?
            if (i == checkboxIndex) {
                // Update checkbox status
                if (isChecked) {
                    replacement = matcher.group(1) + "[x] " + matcher.group(5) + matcher.group(6);
                } else {
                    replacement = matcher.group(1) + "[ ] " + matcher.group(5) + matcher.group(6);
                }
            } else {
                // Just append as is
                replacement = matcher.group(0);
            }

            // Increment
            i++;

            // Perform replacement
            if (stringBuffer == null) {
                stringBuffer = new StringBuffer(markdown.length());
            }
            if (replacement != null) {
                matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(replacement));
            }
        }

        // 4. Nothing found, return
        if (stringBuffer == null) {
            return unescapeDollars(markdown);
        } else {
            matcher.appendTail(stringBuffer);

            return unescapeDollars(stringBuffer.toString());
        }
    }

    /**
     * This method converts html code with <code>`mermaid ... `</code> blocks to
     * <code>pre class="no-highlight"</code> blocks holding a <code>code class="mermaid"</code> element
     */
    public static String convertMermaid(String html) {

        // Html without a mermaid block returns before any escaping.
        if (!html.contains("<pre><code class=\"language-mermaid")) return html;
        html = escapeDollars(html);
        // Group 1 is an id of word characters directly after the language name. Group 4 is the
        // text inside optional braces, used as an inline style. For example,
        // class="language-mermaid3{width:50%}" gives id "mermaid3" with that style.
        Pattern pattern = Pattern.compile("<pre><code class=\"language-mermaid(\\w*)((\\{([^\\}]*)\\})?)\"");
        Matcher matcher = pattern.matcher(html);

        int i = 0;
        StringBuffer stringBuffer = null;

        while (matcher.find()) {

            // need to be created only once
            if (stringBuffer == null) {
                stringBuffer = new StringBuffer(html.length());
            }

            String oldID = matcher.group(1);
            String style = matcher.group(4);
            String styleString = TextUtils.isEmpty(style) ? "" : " style =\"" + style + "\"";

            String newID;
            if (!TextUtils.isEmpty(oldID)) {
                newID = oldID;
                // A numeric id sets the counter for the following blocks
                try {
                    i = Integer.parseInt(oldID);
                } catch (Exception ignored) {

                }
            } else {
                newID = i + "";
            }
            // Only the opening of the tag is replaced, so its closing ">" and content stay.
            String replacement = "<pre class=\"no-highlight\"><code class=\"mermaid\" id=\"mermaid" + newID + "\"" + styleString;

            matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(replacement));

            // Unnamed blocks number from 0. After a block named 5, the next unnamed block gets 6.
            // Non-numeric names still advance the counter.
            i++;
        }

        // 4. Nothing found, return
        if (stringBuffer == null) {
            return unescapeDollars(html);
        } else {
            matcher.appendTail(stringBuffer);

            return unescapeDollars(stringBuffer.toString());
        }
    }

    private static String escapeDollars(String markdown) {
        // Any "&tempdoll;" already in the text also comes back as "$" on unescape.
        return markdown.replace("$", "&tempdoll;");
    }

    // Colours a leading (A), (B) or (C) priority marker
    private static String colorPriorities(String str) {
        // A marker needs at least one character after it: "(A) x" is coloured, but "(A) " alone is
        // not. Only the first four characters are checked.
        if (str.length() < 5) return str;

        String repl = str.substring(0, 4);
        switch (repl) {
            case "(A) ":
                repl = "<font color=\"#dc322f\">(A)</font> ";
                break;
            case "(B) ":
                repl = "<font color=\"#859900\">(B)</font> ";
                break;
            case "(C) ":
                repl = "<font color=\"#268bd2\">(C)</font> ";
                break;
            default:
                return str;
        }

        return repl + str.substring(4);
    }

    private static String unescapeDollars(String markdown) {
        return markdown.replace("&tempdoll;", "$");
    }
}
