package com.belveren.enotes;

import com.belveren.enotes.MyFile.MyFile;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Transclude {

    private void replaceAll(StringBuilder sb, String find, String replace) {
        int index = sb.indexOf(find);
        while (index != -1) {
            sb.replace(index, index + find.length(), replace);
            // Searching resumes after the inserted text, so a replacement that contains find is
            // not rescanned and the loop ends.
            index += replace.length(); // Move to the end of the replacement
            index = sb.indexOf(find, index);
        }
    }

    public String commit(String source, String baseFileName, int incDepth) {

        final int MAXINCDEPTH = 100;

        String result = source;

        // The path inside the braces may contain no closing brace or whitespace, so "{{a b}}" is
        // not a marker.
        final String ATLINK = "\\{\\{([^\\}\\s]+?)\\}\\}"; //file or directory/file in {{ }}

        //search for inclusions
        if (source.indexOf("{{") != -1) {


            if (incDepth > MAXINCDEPTH) {
                AppUtils.toast("Inclusion depth >" + MAXINCDEPTH + ".\nRevise the inclusion scheme.");
            } else {
                Pattern atfile = Pattern.compile(ATLINK);
                Matcher match = atfile.matcher(source);

                StringBuilder sb = new StringBuilder(source);

                // Matches come from the unchanged source while sb is edited. replaceAll swaps
                // every copy of a marker on that marker's first match, which leaves later copies
                // nothing to replace.
                while (match.find()) {

                    String atfndr = AppUtils.convertUrlToString(match.group(1));
                    if (atfndr.equalsIgnoreCase("folder_index")) {
                        atfndr = "✦Folder_Index✦.md";
                    }
                    File incFile;

                    if (atfndr.startsWith("file://")) {
                        atfndr = atfndr.replaceFirst("file://", "");
                        incFile = new MyFile(atfndr);
                    } else {
                        File baseFldr = new File(baseFileName);
                        atfndr = baseFldr.getParent() + "/" + atfndr;
                        incFile = new MyFile(atfndr);
                    }


                    // Only existing regular files with a text or default extension are included.
                    // Any other target leaves the marker in place.
                    if ((((MyFile) incFile).isTextFileExtension()
                            || (((MyFile) incFile).isDefaultFileExtension())) && incFile.exists() && incFile.isFile()) {

                        // Any failure while reading or expanding leaves this marker unchanged.
                        try {
                            // The canonical path becomes the base for the nested call.
                            String curfile = incFile.getCanonicalFile().toString();
                            String fileBody = ((MyFile) incFile).readTextFile();

                            if (fileBody.startsWith("---\n")) {
                                int firstOccurrence = fileBody.indexOf("\n...\n");
                                if(firstOccurrence==-1) {
                                    // Example: "---\ntags: a\n---\nBody" has no "\n...\n" but
                                    // finds "\n---\n" at 11, and substring(16) then keeps "Body".
                                    firstOccurrence = fileBody.indexOf("\n---\n", 4);
                                }
                                if(firstOccurrence>-1){
                                    fileBody=fileBody.substring(firstOccurrence+5);
                                }
                            }

                            Transclude incResolver = new Transclude();
                            String folderBody = incResolver.commit(fileBody, curfile, incDepth + 1);

                            replaceAll(sb,match.group(0),folderBody);

                        } catch (Exception e) {
                        }

                    }
                }
                result = sb.toString();
            }
        }
        return result;
    }
}
