/*
 * CommonMark visitor that replaces placeholder tokens in each text node with details of one file.
 * The :en-path: and :en-file: tokens become the file's parent directory and name, and the date and
 * time tokens become the file's last-modified time. The caller passes the note's File in and then
 * lets the visitor walk the parsed document.
 */
package com.belveren.enotes.CM;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.Text;

public class FaVisitor extends AbstractVisitor {
    private static final String DATE = ":en-date:";
    private static final String TIME = ":en-time:";
    private static final String FILE = ":en-file:";
    private static final String PATH = ":en-path:";
    private final static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("");
    private final File mPath;

    public FaVisitor(File file) {
        this.mPath = file;
    }

    @Override
    public void visit(Text text) {
        String input = text.getLiteral();
        System.currentTimeMillis();
        input = input.replaceAll("", "");

        try {
            if (input.indexOf(PATH) > -1) {
                input = input.replace(PATH, mPath.getParent());
            }

            if (input.indexOf(FILE) > -1) {
                input = input.replace(FILE, mPath.getName());
            }

            // File.lastModified returns 0 for a file that does not exist, so the date and time
            // then show the epoch.
            final long lastModified = mPath.lastModified();
            if (input.indexOf(DATE) > -1) {
                input = input.replace(DATE, FORMAT_DATE.format(new Date(lastModified)));
            }
            if (input.indexOf(TIME) > -1) {
                input = input.replace(TIME, FORMAT_TIME.format(new Date(lastModified)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        text.setLiteral(input);
    }
}
