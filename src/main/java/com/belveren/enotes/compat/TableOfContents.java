/*
 * Builds a nested HTML list of links from the headings in rendered HTML and puts it wherever the
 * text has a [TOC] paragraph. buildToc finds each heading that has an id, opens or closes lists to
 * match its level, and adds a list item linking to that id. insertToc swaps the marker paragraphs
 * for the result.
 */
package com.belveren.enotes.compat;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TableOfContents {
    private static final Pattern TABLE_OF_CONTENTS_REGEX;
    private final String html;

    public TableOfContents(String htmlText) {
        this.html = htmlText;
    }

    public final String buildToc() {
        StringBuilder stringBuilder = new StringBuilder();
        Matcher headingMatcher = TABLE_OF_CONTENTS_REGEX.matcher(this.html);
        int currentLevel = 0;
        // Only the outermost list gets id="toc". For headings h1, h2, h1, the output opens that
        // list, nests one plain list for the h2, closes it before the second h1, and closes the
        // outer list at the end.
        boolean startOfList = true;

        while (headingMatcher.find()) {
            int newLevel;
            try {
                newLevel = Integer.parseInt(Objects.requireNonNull(headingMatcher.group(1)));
            } catch (NullPointerException e) {
                return "";
            }

            // Open nested lists down to the heading's level
            while (newLevel > currentLevel) {
                stringBuilder.append(startOfList ? "<ul id=\"toc\">\n" : "<ul>\n");
                currentLevel++;
                startOfList = false;
            }

            // Close lists back up to the heading's level
            while (newLevel < currentLevel) {
                stringBuilder.append("</ul>\n");
                currentLevel--;
            }

            stringBuilder.append("<li class=\"toc\">");
            stringBuilder.append("<a href=\"#");
            stringBuilder.append(headingMatcher.group(2));
            stringBuilder.append("\">");
            stringBuilder.append(headingMatcher.group(3));
            stringBuilder.append("</a>");
            stringBuilder.append("</li>\n");
        }

        while (currentLevel > 0) {
            stringBuilder.append("</ul>\n");
            currentLevel--;
        }

        String toc = stringBuilder.toString();
        // Dollar signs become &dollar; because the result is used as a Kotlin Regex replacement
        // string, where $ refers to a group.
        return toc.replace("$", "&dollar;");
    }

    public final String insertToc() {
        // (?i) makes the [TOC] marker case-insensitive; every matching paragraph gets the same
        // list.
        return new kotlin.text.Regex("<p>\\s*(?i)\\[TOC]\\s*</p>").replace(this.html, this.buildToc());
    }

    static {
        // The groups are the single level digit, the heading's id and the text before the closing
        // tag.
        TABLE_OF_CONTENTS_REGEX = Pattern.compile("<h(\\d) id=\"([\\w\\-_]+)\">(.+)(!?</h\\d>)");
    }

}
