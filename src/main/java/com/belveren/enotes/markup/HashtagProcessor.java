/*
 * Finds hashtags in the text of each commonmark Text node, wraps each one in placeholder
 * characters and reports it to the callback. After rendering, decorateHashtags turns the
 * placeholders into links that call lookUpHashTag.
 */
package com.belveren.enotes.markup;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.Text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HashtagProcessor extends AbstractVisitor {

    public interface Callback {
        void onHashtag(String hashtag);
    }

    private final Callback callback;

    public HashtagProcessor(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void visit(Text text) {
        String literal = text.getLiteral();
        // The lookbehind requires the # at the start of the text or after whitespace. "x #tag-1"
        // matches, but "a#b" does not. Tags may contain letters, digits, underscores and hyphens.
        Pattern pattern = Pattern.compile("(?<![^\\s])#[\\p{L}\\p{N}_-]+");
        Matcher m = pattern.matcher(literal);
        StringBuffer sb = new StringBuffer(literal.length());
        while (m.find()) {
            String link = "\uE002" + m.group() + "\uE003";
            m.appendReplacement(sb, link);
            // Called once per occurrence, so a tag used twice is reported twice.
            callback.onHashtag(m.group());
        }
        m.appendTail(sb);
        text.setLiteral(sb.toString());
    }

    public final String decorateHashtags(String text) {
        return text.replace("\uE002", "<a class=\"hashtag\" href=\"#\" onclick=\"lookUpHashTag(this);\">")
                .replace("\uE003", "</a>");
    }
}
