package com.belveren.enotes;

import com.belveren.enotes.files.NoteFile;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Transclusion {

    private final String text;
    private final String baseFile;
    private final int depth;

    public Transclusion(String text, String baseFile, int depth) {
        this.text = text;
        this.baseFile = baseFile;
        this.depth = depth;
    }

    // depth falls back to 0 when bit 4 of the mask is set
    public Transclusion(String text, String baseFile, int depth, int mask, DefaultConstructorMarker marker) {
        this(text, baseFile, (mask & 4) != 0 ? 0 : depth);
    }

    /**
     * Replaces every occurrence in place. The next search starts past the inserted text, so a
     * replacement that itself contains the search string, such as "{{a}}" becoming "see {{a}}", is
     * not matched again and the loop ends.
     */
    private final void replaceAll(StringBuilder sb, String search, String replacement) {
        int index = sb.indexOf(search);
        while (index != -1) {
            sb.replace(index, search.length() + index, replacement);
            index = sb.indexOf(search, index + replacement.length());
        }

    }

    public final String render() {
        if (!text.contains("{{")) {
            return text;
        } else if (depth > 100) {
            EnotesApp.showError("Inclusion depth >" + 100 + ".\n" +
                    "Revise the inclusion scheme.");
            return this.text;
        } else {

            // Matches "{{" followed by one or more characters other than a newline or "}", then
            // "}}"; in "see {{notes/a.md}}", group 1 is "notes/a.md".
            Pattern p = Pattern.compile("\\{\\{([^\\n\\}]+?)\\}\\}");
            Matcher m = p.matcher(text);
            StringBuilder toRender = new StringBuilder(text);
            String path;

            while (m.find()) {

                String match = m.group(0);
                if (match == null) {
                    continue;
                }

                String fileNameFound = EnotesApp.decodeUrlPath(m.group(1));

                // folder_index, in any letter case, names the folder index file.
                if ("folder_index".equalsIgnoreCase(fileNameFound)) {
                    fileNameFound = "✦Folder_Index✦.md";
                }

                if (fileNameFound.startsWith("file://")) {
                    path = fileNameFound.replaceAll("file://", "");
                } else {
                    // A relative name is joined to baseFile's parent folder; when baseFile has no
                    // parent, "a.md" becomes "/a.md".
                    path = new StringBuilder()
                            .append(new File(baseFile).getParent() == null ? "" : new File(baseFile).getParent())
                            .append("/")
                            .append(fileNameFound).toString();
                }

                NoteFile transcludedFile = new NoteFile(path);

                // Placeholders that name missing files or files of other types stay in the output
                // untouched.
                if ((transcludedFile.isHiddenType() || transcludedFile.isTextType()) && transcludedFile.isFile()) {
                    try {

                        final String baseFolder = transcludedFile.getCanonicalFile().toString();
                        String replacingText = transcludedFile.readText();

                        final String frontMatterStart = "---\n";
                        final String dotsEnd = "\n...\n";
                        final String dashesEnd = "\n---\n";

                        // strip a leading front matter block
                        if (replacingText.startsWith(frontMatterStart)) {
                            // Both end markers are five characters long, hence end + 5: in "---\nt:
                            // a\n---\nBody", "\n---\n" is found at 8 and "Body" is kept from 13.
                            // Without an end marker the text stays as it is.
                            int end = replacingText.indexOf(dotsEnd);
                            if (end == -1) {
                                end = replacingText.indexOf(dashesEnd, 4);
                            }

                            if (end > -1) {
                                replacingText = replacingText.substring(end + 5);
                            }
                        }

                        // The nested render gets the included file's canonical path as its base,
                        // so names inside that file resolve against its own folder.
                        String rendered = new Transclusion(replacingText, baseFolder, depth + 1).render();
                        // Every occurrence of the same placeholder is replaced here, so a later
                        // find of that text changes nothing more.
                        replaceAll(toRender, match, rendered);
                    } catch (Exception e) {
                        // unreadable files are left unreplaced
                    }
                }
            }

            return toRender.toString();
        }

    }
}
