package com.belveren.enotes.markup;

import d.p.c.h;
import d.u.g_2;

import g.a.d.y;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HashtagProcessor extends g.a.d.a {

    public interface Callback {
        void onHashtag(String hashtag);
    }

    private final Callback callback;

    public HashtagProcessor(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void f(y text) {
        h.d(text, "text");
        String literal = text.m();
        Pattern pattern = Pattern.compile("");
        Matcher m = pattern.matcher(literal);
        StringBuffer sb = new StringBuffer(literal.length());
        while (m.find()) {
            String link = "" + m.group() + "";
            m.appendReplacement(sb, link);
            Callback callback = HashtagProcessor.this.callback;
            String group = m.group();
            h.c(group, "m.group()");
            callback.onHashtag(group);
        }
        m.appendTail(sb);
        text.n(sb.toString());
    }

    public final String decorateHashtags(String text) {
        String result = text;
        h.d(result, "text");
        String hashMarker = g_2.s(result, "", "<a class=\"hashtag\" href=\"#\" onclick=\"lookUpHashTag(this);\">", false, 4, null);
        String hashMarker2 = g_2.s(hashMarker, "", "", false, 4, null);
        return hashMarker2;
    }
}
