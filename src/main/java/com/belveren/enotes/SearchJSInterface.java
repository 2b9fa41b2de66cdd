/*
 * Searches every file with the default extension under the currently visible directory for a
 * case-insensitive string, matching both file names and single lines. It then builds a markdown
 * results page, saves it to a fixed results file and opens it. search does the scan and the page
 * building itself and posts only the dialog and the result display through runOnUiThread. The
 * dialog field is shared: ShowSearchingDialog creates it, and both the error path and
 * ShowSearchResults cancel it. The number of hits stops at 1000.
 */
package com.belveren.enotes;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.belveren.enotes.MyFile.MyFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchJSInterface {

    private ProgressDialog dialog;

    private List<FileItems> filenames;
    private int NoF = 0;
    private static MyFile SEARCH_FILE = new MyFile(CommonUtils.PATH_TO_SEARCH_RESULTS);
    private static final int TOTAL_ITEMS_NUMBER = 1000;

    public void search(final AppContext controller, String toFind) {


        controller.main().runOnUiThread(new ShowSearchingDialog(controller));

        // Old results are removed before each new search, so a failed search leaves no stale page.
        if (SEARCH_FILE.isFile()) {
            SEARCH_FILE.delete();
        }

        NoF = 0;

        filenames = new ArrayList<>();
        String currentVisibleDirectory = controller.getCurrentVisibleDirectory();

        StringBuilder body = new StringBuilder(2048);

        filenames.clear();

        try {
            // A folder whose listFiles returns null makes getFileNames throw. That lands here,
            // which cancels the dialog and returns without a results page.
            getFileNames(currentVisibleDirectory, toFind);
        } catch (Exception e) {
            controller.snackMAShort("Choose another folder!");
            Settings.i().setHomePage(true);
            controller.main().runOnUiThread(() -> dialog.cancel());
            return;
        }

        // Sorting by lower-cased path groups all hits of one file together. Collections.sort is
        // stable, so the lines keep their file order within each group.
        Collections.sort(filenames, new FileNameComparator());

        int loop = 0;

        if (Settings.i().isUseAccInFSRes()) {
            body.append("---\nheading: accordion\n...\n\n");
        }
        body.append("<style>\nh1{text-align:center}\nh4{text-align:left;}\ncenter p{text-align:center}\n</style>\n\n");

        body.append("<h1 id=\"title\"> " + "Search for \"" + toFind + "\" </h1>\n\n");
        body.append("<center>\n\n" + "_Found " + filenames.size() + " times_");
        // Reaching the cap means getFileNames stopped early, so the page says the list is
        // incomplete.
        if (filenames.size() >= TOTAL_ITEMS_NUMBER) {
            body.append(" <br> _Search is incomplete (too many results). <br> Please, refine your search_");
        }
        body.append("\n\n</center>\n\n");

        String previousFileName = "";


        for (FileItems item : filenames) {


            String link = "file://" + AppUtils.convertToUrlPath(item.name);

            // A heading is written only when the path changes, so loop counts files, not hits. For
            // example, a name hit and a line hit in a.md followed by a line hit in b.md give
            // headings 1 and 2 over three entries.
            if (!item.name.equals(previousFileName)) {

                loop++;

                if (!Settings.i().isUseAccInFSRes()) {
                    body.append("<a href=\"" + link + "\">\n\n");
                }

                body.append("#### " + loop + ". ");
                // Shows the path relative to the searched folder by dropping that folder's prefix
                // and the separator.
                body.append(item.name.substring(currentVisibleDirectory.length() + 1));
                body.append("\n\n");

                if (!Settings.i().isUseAccInFSRes()) {
                    body.append("</a>\n\n");
                }

            }

            // An empty description marks a filename match. A line match is shown inside a tilde
            // fence wrapped in the file link.
            if (TextUtils.isEmpty(item.description)) {
                item.description = "_[Search line found in filename](" + link + ")_";
            } else {
                item.description = "<a href=\"" + link + "\">\n\n" +
                        "~~~~~~\n" + item.description.replaceAll("~", "\\~") +
                        "\n~~~~~~\n\n</a>";
            }


            body.append(item.description);
            body.append("\n\n");

            previousFileName = item.name;

        }

        String document = body.toString();

        controller.main().runOnUiThread(new ShowSearchResults(controller, document, toFind));
    }

    private void getFileNames(String folderName, String toFind) throws Exception {


        // An empty search string adds no hits.
        if (!toFind.isEmpty()) {


            // list all entries of the folder
            File f = new MyFile(folderName);
            File[] files = f.listFiles();


            // The string is lowered once here, and recursive calls receive the already lowered
            // string.
            toFind = toFind.toLowerCase();

            for (int i = 0; i < files.length; i++) {


                File fi = files[i];

                // The cap is checked before each entry and each line. Returning ends this folder,
                // and each enclosing level stops at its own next check.
                if (filenames.size() >= TOTAL_ITEMS_NUMBER) {
                    return;
                }

                if (fi.isDirectory()) {
                    getFileNames(fi.toString(), toFind);
                } else {
                    if (new MyFile(fi.toString()).isDefaultFileExtension()) {
                        // A name match adds a hit with an empty description, and the file's lines
                        // are still scanned, so one file can give both kinds of hit.
                        if (fi.getName().toLowerCase().contains(toFind)) {
                            FileItems ifo = new FileItems();
                            ifo.name = fi.toString();
                            ifo.description = "";
                            filenames.add(ifo);
                        }

                        try (FileReader fread = new FileReader(fi);
                             BufferedReader breader = new BufferedReader(fread)) {
                            String buf;
                            while ((buf = breader.readLine()) != null) {

                                if (filenames.size() >= TOTAL_ITEMS_NUMBER) {
                                    return;
                                }

                                if (buf.toLowerCase().contains(toFind)) {
                                    FileItems ifo1 = new FileItems();
                                    ifo1.name = fi.toString();
                                    // Non-breaking spaces become plain spaces before the shown
                                    // line is trimmed.
                                    ifo1.description = buf.replace("\u00A0", " ").trim();
                                    filenames.add(ifo1);
                                }
                            }
                        } catch (Throwable e) {
                            AppUtils.toastL(e.toString());
                        }
                    }
                }
            }
        }
    }

    class FileNameComparator implements Comparator {
        @Override
        public int compare(Object str1, Object str2) {
            return (((FileItems) str1).name.toLowerCase()).compareTo((((FileItems) str2).name.toLowerCase()));
        }
    }

    class FileItems {
        String description;
        String name;
    }


    class ShowSearchingDialog implements Runnable {
        private final AppContext controller;

        ShowSearchingDialog (AppContext controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            dialog = new ProgressDialog(controller.main());
            dialog.setMessage("Searching...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    class ShowSearchResults implements Runnable {
        private final AppContext controller;
        private final String document;
        private final String message;

        ShowSearchResults (AppContext controller, String document, String message) {
            this.controller = controller;
            this.document = document;
            this.message = message;
        }
        @Override
        public void run() {
            // The results file's folder is created if it is missing, before saving.
            if (!SEARCH_FILE.getParentFile().isDirectory()) {
                SEARCH_FILE.getParentFile().mkdirs();
            }
            SEARCH_FILE.saveFile(controller.main(), document, false);
            controller.main().jumpToFile(SEARCH_FILE, true, false);
            AppUtils.toast("Search files");
            EditTextWVSearch etwv = (EditTextWVSearch) controller.main().findViewById(R.id.etWebViewSearch);
            etwv.init(controller, message);
            // The dialog is cancelled only after the results page is open.
            dialog.cancel();
        }
    }
}
