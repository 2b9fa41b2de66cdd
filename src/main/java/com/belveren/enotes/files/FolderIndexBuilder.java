/*
 * Produces a Markdown page with embedded HTML that lists the folder containing the given index
 * entry. The page opens with a style block, a heading and a breadcrumb, followed by a ".." link
 * and the subfolders, then "Text Files" and "Other Files" sections. Entries are sorted
 * case-insensitively and dot-names are skipped. The listing stops once the preference limit is
 * passed and a notice is then added. Any exception makes build return an empty string.
 */
package com.belveren.enotes.files;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.Utils;
import com.belveren.enotes.util.ViewUtilsKt;

import java.io.File;
import java.util.Arrays;

public class FolderIndexBuilder {

    /**
     * The index entry itself, whose parent directory is the folder being listed.
     */
    private NoteFile file ;
    private int maxFiles;

    public FolderIndexBuilder(NoteFile file) {
        this.file = file;
        // A preference of N lists N entries: "count > maxFiles" stops the loop at the next one. For
        // example, 100 breaks when count reaches 101. A preference of zero or less means no limit.
        maxFiles = AppPreferences.getInstance().getFolderIndexFileNumber();

        if ( maxFiles <= 0){
            maxFiles = Integer.MAX_VALUE;
        }
    }

    public String build()  {

        StringBuilder html = new StringBuilder() ;

        try {

            StringBuilder sbTextFiles = new StringBuilder();
            StringBuilder sbDirsAndOthers = new StringBuilder();
            StringBuilder sbOtherFiles = new StringBuilder();

            // The heading uses the listed folder's own name, with underscores shown as spaces. For
            // example, "My_Notes" becomes "My Notes".
            String dirName = file.getParentFile().getName();

            //------ PRINT DIR NAME ------
            sbDirsAndOthers.append(""
                    + "<!--"+NoteFile.FOLDER_INDEX_FILENAME_P+"-->\n\n"
            );

            sbDirsAndOthers.append(""
                    + "<style>"
                    + "*{overflow-x:hidden;white-space:nowrap;line-height:150%}"
                    + "a{display:inline-block;width:99%;text-decoration:none;}"
                    + "a,i{color:inherit;}"
                    + "h1{text-align:left;margin-bottom:0px;}"
                    + "h6{text-align:left;border-top:solid 1px;margin-bottom:0.4em; margin-top:0.8em;}"
                    + "p{margin:0px;padding:0px;}"
                    + "</style>"

            );
            sbDirsAndOthers.append("\n\n");


            sbDirsAndOthers.append(""
                    + "\n<h1> "+ dirName.replace("_"," ")+"</h1>"
                    + "<h6>" + ViewUtilsKt.toBreadcrumbString(file.getParent()) + "</h6>\n\n"
            );


            //------ PRINT <DIR> NAME ------
            if( file.getParent().equals("/storage")){

            } else {
                sbDirsAndOthers.append(""
                        + "&nbsp;<a href=\"..\">"
                        + "<i class=\"fa fa-folder\"></i>"
                        + ".."
                        + "</a><br>\n\n");
            }

            int count = 0;

            //---------COMPILE INDEX --------
            String[] paths = (new File(file.getParent()).list());
            // File.list returns null for a missing or unreadable folder. Sorting null throws, and
            // the catch below turns that into an empty page.
            Arrays.sort(paths, String.CASE_INSENSITIVE_ORDER);     //SORT ALPHABETICALLY CASE-INSENSITIVE

            int len = paths.length;

            for (int i = 0; i < len; i++) {

                String fileName = paths[i];

                if( fileName.charAt(0) == '.'){
                    continue ;
                }

                // Every non-dot entry is counted, including files that matched no section. The one
                // past the limit stops the loop before it is listed.
                count++;
                if ( count > maxFiles){
                    break;
                }

                // A name is a file or it is treated as a folder, so any non-file entry is listed
                // as a folder link.
                if( new NoteFile(file.getParent(), fileName).isFile()) {

                    // Files matching the built-in text extensions or the user's text-file filter
                    // go to "Text Files", shown without extension and with underscores as spaces.
                    // For example, "To_do.md" is shown as "To do" with the text icon, and links to
                    // the encoded "To_do.md".
                    if( NoteFile.isTextFile(fileName) || NoteFile.isListedHidden(fileName) ) {

                        String safeName = Utils.stripExtension(fileName).replace("_", " ");
                        // Only the built-in text extensions get the text icon. Names that match
                        // only the text-file filter get the plain file icon.
                        String icon = NoteFile.isTextFile(fileName) ? "&nbsp;[:fa-file-text: " : "&nbsp;[:fa-file: ";
                        sbTextFiles.append(
                                icon + safeName
                                        + "]"
                                        + "("
                                        + EnotesApp.encodeUrlPath(fileName)
                                        + ")  \n");
                    } else if ( NoteFile.isMarkdownExtension(fileName) || NoteFile.isImageFile(fileName) )    // OTHER (EXCLUDE HIDDEN)
                    {
                        sbOtherFiles.append(
                                "&nbsp;[:fa-file-code-o: "+ fileName
                                        + "]"
                                        + "("
                                        + EnotesApp.encodeUrlPath(fileName)
                                        + ")  \n");

                    }
                } else {

                    // A folder named exactly "_html" keeps its underscore, and other folder names
                    // show underscores as spaces. Each line ends with two spaces, which Markdown
                    // renders as a line break.
                    String safeName = fileName.equals("_html") ? fileName : fileName.replace("_"," ");

                    sbDirsAndOthers.append(""
                            + "&nbsp;[:fa-folder: "+ safeName
                            + "]"
                            + "("
                            + EnotesApp.encodeUrlPath(fileName)
                            + ")  \n");
                }
            }

            // Folders come first, and each file section, with its heading, is added only when it
            // has entries.
            html.append(sbDirsAndOthers.toString());

            if(sbTextFiles.length() > 0){
                html.append("\n\n\n###### Text Files\n\n");
                html.append(sbTextFiles);
            }
            if(sbOtherFiles.length() > 0){
                html.append("\n\n\n###### Other Files\n\n");
                html.append(sbOtherFiles);
            }

            // The notice appears only when the loop stopped at the limit, leaving an entry out.
            if ( count > maxFiles){
                html.append("\n\n<center>\n\n**Too many files**\n\nPlease use the File Manager on the right... \u263a\n\n</center>\n\n");
            }

        } catch (Exception e){
            return "";
        }

        return html.toString();
    }

}
