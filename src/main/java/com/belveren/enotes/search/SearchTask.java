/*
 * Searches the text files under the screen's current folder for a query and shows the matches as a
 * generated note. search() resets the shared results list, and searchDirectory() walks the folder
 * tree recursively, adding one result for each file name match and one for each matching line, up
 * to RESULTS_LIMIT. search() then sorts the results by path and writes a Markdown page with HTML
 * parts: one numbered heading per file and one linked snippet per match. The page goes to
 * showResults() on the UI thread, which saves it to the cached results file and opens it. The
 * single progress dialog runs through all of these steps and is dismissed at the end or on
 * failure.
 */
package com.belveren.enotes.search;

import android.text.TextUtils;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.EditTextWVSearch;
import com.belveren.enotes.R;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.enotes.util.ProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTask {

    /**
     * Shared by all three methods: searchDirectory shows each scanned file name in it, and it is
     * dismissed on a walk failure, on a file read error, or once showResults has opened the page.
     */
    private ProgressDialog progress;

    /** Made on the UI thread: the progress dialog inflates its views here. */
    public SearchTask(MainScreen screen) {
        progress = new ProgressDialog(screen.getMain());
    }

    public void search(MainScreen screen, String query) {
        progress.setTitle("Searching in...");
        progress.setCancelable(false);
        progress.showProgress();

        // Deletes the previous page so that stale results are not left behind if this search fails
        // before showResults writes a new one.
        if (CacheDirs.INSTANCE.getResultsFile().isFile()) {
            CacheDirs.INSTANCE.getResultsFile().delete();
        }

        results = new ArrayList<SearchResult>();

        String filetreeRoot = screen.getCurrentPath();

        StringBuilder contents = new StringBuilder();

        results.clear();
        // Any exception that escapes the walk cancels the whole search, so no page is written. An
        // error is shown, the sidebar is hidden and the dialog is closed.
        try {
            searchDirectory(filetreeRoot, query);
        } catch (Exception e) {
            screen.getConsole().showError("Choose another folder!");
            AppPreferences.getInstance().setSidebarHidden(true);
            if (progress != null) progress.dismissProgress();
            return;
        }

        // Collections.sort is stable, so results for one file keep their scan order: a file name
        // match, added before that file's lines are read, stays ahead of the line matches.
        Collections.sort(results, (SearchResult r1, SearchResult r2) -> r1.path.toLowerCase().compareTo(r2.path.toLowerCase()));

        // With the accordion option the page starts with a front-matter block, and the file
        // headings below are not wrapped in links.
        if (AppPreferences.getInstance().isAccordionFilesearch()) {
            contents.append("---\n" + "heading: accordion\n" + "...\n" + "\n");
        }
        contents.append("<style>\n" + "h1{text-align:center}\n" + "h4{text-align:left;}\n" + "center p{text-align:center}\n" + "</style>\n\n");
        contents.append("<h1 id=\"title\"> Search for \"" + query + "\" </h1>\n\n");
        contents.append("<center>\n\n_Found " + results.size() + " times_");

        // The walk stops adding results once the list reaches RESULTS_LIMIT, so a full list means
        // some files or lines were never checked.
        if (results.size() >= RESULTS_LIMIT) {
            contents.append(" <br>" + " _Search is incomplete (too many results). <br>" + " Please, refine your search_");
        }

        contents.append("\n\n</center>\n\n");

        // Because the list is sorted by path, a new numbered heading is written only when the path
        // changes. For example, three results in a.md and then one in b.md give headings 1 and 2.
        String oldpath = "";
        int heading = 0;
        String link;

        for (SearchResult result : results) {
            link = "file://" + EnotesApp.encodeUrlPath(result.path);
            if (!(result.path.equals(oldpath))) {
                heading++;
                if (!AppPreferences.getInstance().isAccordionFilesearch()) {
                    contents.append("<a href=\"" + link + "\">" + "\n\n");
                }
                // Strips the root folder and its slash, then shows folders as a breadcrumb. For
                // example, root "/notes" and path "/notes/work/a.md" give "work › a.md".
                contents.append("#### " + heading + ". " + result.path.substring(filetreeRoot.length() + 1).replace("/", " › "));
                contents.append("\n\n");
                if (!AppPreferences.getInstance().isAccordionFilesearch()) {
                    contents.append("</a>\n\n");
                }
            }

            // An empty snippet marks a file name match, which becomes a short italic link. A line
            // match becomes a link around a ~~~~~~ fenced block.
            if (TextUtils.isEmpty(result.snippet)) {
                result.snippet = "_" + "[Search line found in filename]" + "(" + link + ")" + "_";
            } else {
                result.snippet = "<a href=\"" + link + "\">" + "\n" + "\n~~~~~~\n" + result.snippet.replaceAll("~", "\\~") + "\n~~~~~~\n" + "\n</a>";
            }
            contents.append(result.snippet).append("\n\n");
            oldpath = result.path;
        }

        String htmlContent = contents.toString();

        // The page is built on the calling thread. Only the file write, opening the page and view
        // changes are posted to the UI thread.
        screen.getMain().runOnUiThread(() -> {
            showResults(screen, htmlContent, query);
        });
    }

    private static final int RESULTS_LIMIT = 1000;

    /**
     * Filled by searchDirectory through recursive calls, then read by search. It is null until the
     * first search() call.
     */
    private List<SearchResult> results;

    /**
     * Walks path depth first in listFiles order. It returns at once for an empty query, or when
     * the folder cannot be listed (listFiles gives null).
     */
    private void searchDirectory(String path, String query) {
        if (query.isEmpty()) return;
        String queryLower = query.toLowerCase();
        File dir = new NoteFile(path);
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // This check sits in the loop, and another sits in the line loop, so a deep walk stops
            // soon after the limit. Parent calls check again before their next file.
            if (results.size() >= RESULTS_LIMIT) return;
            if (file.isDirectory()) {
                // Passes the lowered query, so lowering it again in the nested call changes
                // nothing.
                searchDirectory(file.toString(), queryLower);
            } else {
                // Only files that NoteFile reports as a text type are read or matched by name.
                if (!(new NoteFile(file.toString())).isTextType()) continue;
                progress.setProgressMessage(file.getName());
                if (file.getName().toLowerCase().contains(queryLower)) {
                    SearchResult res = new SearchResult();
                    res.path = file.toString();
                    res.snippet = "";
                    results.add(res);
                }
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Collapses runs of whitespace into single spaces, so a snippet shows on
                        // one line and the positions used below refer to the cleaned text.
                        line = line.replaceAll("\\s+", " ").trim();
                        if (results.size() >= RESULTS_LIMIT) return;
                        if (line.toLowerCase().contains(queryLower)) {
                            String tail;
                            // cut the line down to the sentence that contains the match
                            for (String mark : new String[]{".", ":", ";", "!", "?"}) {
                                // Example with query "cat": "Intro. The cat sat: here" loses
                                // "Intro." at the full stop, giving "The cat sat: here". At the
                                // colon, which comes after the match, it becomes "The cat sat".
                                int positionOfSymb = line.indexOf(mark);
                                int positionOfSearch = line.toLowerCase().indexOf(queryLower);
                                if ((positionOfSymb >-1) && ((positionOfSymb < positionOfSearch))) {
                                    line = line.substring(positionOfSymb + 1).trim();
                                }
                                positionOfSymb = line.indexOf(mark);
                                if ((positionOfSymb > (positionOfSearch = line.toLowerCase().indexOf(queryLower)))) {
                                    line = line.substring(0, positionOfSymb);
                                }
                            }
                            // keep about 50 characters on each side of the match
                            if (line.length() > 100) {
                                // Example: in a 200-character line with a 4-character match at
                                // 120, tail starts at 70 and is then cut to 50 + 4 + 50 = 104
                                // characters.
                                tail = line.substring(Math.min(line.length(), Math.max(0, line.toLowerCase().indexOf(queryLower)-50)));
                                line = tail.substring(0, Math.min(tail.length(), tail.toLowerCase().indexOf(queryLower)+queryLower.length() + 50));
                            }


                            SearchResult res = new SearchResult();
                            res.path = file.toString();
                            res.snippet = line;
                            results.add(res);
                        }
                    }
                } catch (Throwable e) {
                    // A read error in one file closes the dialog and shows the error text, and the
                    // walk then goes on to the next file.
                    if (progress != null) {
                        progress.dismissProgress();
                    }
                    EnotesApp.showMessage(e.toString());
                }
            }
        }
    }

    /**
     * Creates the cache folder if it is missing. It returns without opening anything, and with the
     * dialog still shown, when the results file has no parent folder.
     */
    private void showResults(MainScreen screen, String content, String query) {
        File resultsFile = CacheDirs.INSTANCE.getResultsFile();
        File dir = resultsFile.getParentFile();
        if (dir == null) return;
        if (!(dir.isDirectory())) dir.mkdirs();
        NoteFile searchFile = new NoteFile(CacheDirs.INSTANCE.getResultsFile());
        searchFile.saveText(screen.getMain(), content, false);
        // Opens the saved page. The query is then handed to the web-view search box, and the
        // dialog is closed last.
        screen.getMain().openFileInternal(new NoteFile(CacheDirs.INSTANCE.getResultsFile()), true, false);
        EnotesApp.showError("Search files");
        EditTextWVSearch et = screen.getMain().findViewById(R.id.etWebViewSearch);
        et.attach(screen, query);
        progress.dismissProgress();
    }

    /**
     * One match: the file path, plus either the cleaned line or an empty snippet for a file name
     * match. search() later replaces the snippet with its page markup.
     */
    private static class SearchResult {
        String path;
        String snippet;
    }

}
