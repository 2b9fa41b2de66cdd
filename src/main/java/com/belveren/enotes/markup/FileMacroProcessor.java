/*
 * Rewrites the literal text of each commonmark Text node it visits. An icon token such as
 * ":fa-star spin:" becomes placeholder characters around "fa fa-star spin". After rendering,
 * decorateHtml turns these into '<i class="fa fa-star spin"></i>', because raw markup in a Text
 * literal would be escaped by the renderer. The :en-path:, :en-file:, :en-date: and :en-time:
 * macros are filled in from the file. When the file is null, they stay as typed.
 */
package com.belveren.enotes.markup;

import kotlin.text.Regex;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.Text;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileMacroProcessor extends AbstractVisitor {

    private final File file;

    public FileMacroProcessor(File file) {
        this.file = file;
    }

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    @Override
    public void visit(Text text) {
        String literal = text.getLiteral();

        // Matches a colon, an fa- name, optional space-separated words and a closing colon. $1
        // keeps everything between the colons.
        Regex iconRegex = new Regex(":(fa-[\\w-]+(?: [\\w-]+)*):");
        literal = iconRegex.replace(literal, "\uE000fa $1\uE001");

        try {
            if (literal.contains(":en-path:")) {
                if (file != null) {
                    String parent = file.getParent();
                    // A file with no directory part has a null parent, so the macro becomes an
                    // empty string.
                    literal = literal.replace(":en-path:", parent != null ? parent : "");
                }
            }

            if (literal.contains(":en-file:")) {
                if (file != null) {
                    String name = file.getName();
                    literal = literal.replace(":en-file:", name != null ? name : "");
                }
            }

            if (literal.contains(":en-date:")) {
                if (file != null) {
                    // File.lastModified returns 0 when the file is missing, which yields the epoch
                    // date in the default time zone.
                    long date = file.lastModified();
                    String formattedDate = DATE_FORMAT.format(new Date(date));
                    literal = literal.replace(":en-date:", formattedDate);
                }
            }

            if (literal.contains(":en-time:")) {
                if (file != null) {
                    long fileModified = file.lastModified();
                    String formattedTime = TIME_FORMAT.format(new Date(fileModified));
                    literal = literal.replace(":en-time:", formattedTime);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        text.setLiteral(literal);
    }

    /**
     * Must run on the rendered HTML, after visiting, to turn the placeholders into markup.
     */
    public final String decorateHtml(String htmlString) {
        return htmlString.replace("\uE000", "<i class=\"").replace("\uE001", "\"></i>");
    }
}
