package com.belveren.enotes.markup;

import d.p.c.h;
import d.u.f_2;
import d.u.g_2;

import g.a.d.y;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileMacroProcessor extends g.a.d.a {

    private final File file;

    public FileMacroProcessor(File file) {
        this.file = file;
    }

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("");

    @Override
    public void f(y text) {
        h.d(text, "text");
        String literal = text.m();
        h.c(literal, "literal");

        f_2 trimRegex = new f_2("");
        literal = trimRegex.b(literal, "");

        try {
            if (g_2.B(literal, ":en-path:", false, 2, null)) {
                if (file != null) {
                    String parent = file.getParent();
                    literal = g_2.s(literal, ":en-path:", parent != null ? parent : "", false, 4, null);
                }
            }

            if (g_2.B(literal, ":en-file:", false, 2, null)) {
                if (file != null) {
                    String name = file.getName();
                    literal = g_2.s(literal, ":en-file:", name != null ? name : "", false, 4, null);
                }
            }

            if (g_2.B(literal, ":en-date:", false, 2, null)) {
                if (file != null) {
                    long date = file.lastModified();
                    String formattedDate = DATE_FORMAT.format(new Date(date));
                    h.c(formattedDate, "FORMAT_DATE.format(Date(date))");
                    literal = g_2.s(literal, ":en-date:", formattedDate, false, 4, null);
                }
            }

            if (g_2.B(literal, ":en-time:", false, 2, null)) {
                if (file != null) {
                    long fileModified = file.lastModified();
                    String formattedTime = TIME_FORMAT.format(new Date(fileModified));
                    h.c(formattedTime, "FORMAT_TIME.format(Date(date))");
                    literal = g_2.s(literal, ":en-time:", formattedTime, false, 4, null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        text.n(literal);
    }

    public final String decorateHtml(String htmlString) {
        h.d(htmlString, "htmlString");
        String htmlWithMarker = g_2.s(htmlString, "", "<i class=\"", false, 4, null);
        String htmlWithMarkerClosed = g_2.s(htmlWithMarker, "", "", false, 4, null);
        return htmlWithMarkerClosed;
    }
}
