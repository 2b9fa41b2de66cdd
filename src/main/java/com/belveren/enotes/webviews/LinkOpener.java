package com.belveren.enotes.webviews;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.InfoDialog;
import com.belveren.enotes.util.Utils;
import com.belveren.enotes.util.ViewUtilsKt;
import com.belveren.enotes.util.YesNoDialog;

import kotlin.Unit;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class LinkOpener {
    private final MainScreen host;

    public LinkOpener(MainScreen host) {
        this.host = host;
    }

    // Runs when the user agrees to create the missing file
    private Unit createFileAndOpen(NoteFile file, boolean replaceCurrent) {
        String content = "# "
                + Utils.stripExtension(file.getName())
                + "\n\n["
                + Utils.stripExtension(host.getName())
                + "]("
                + EnotesApp.encodeUrlPath(host.getName())
                + ")\n";

        // Success is judged by whether the file exists after saving; if it does not, the
        // breadcrumb form of the path is shown in an error dialog instead.
        file.save(host.getMain(), content);

        if (file.exists())
            host.getMain().openFile(file, replaceCurrent);
        else {
            InfoDialog dialog = new InfoDialog(host.getMain());
            String errorMessage = "I could not create file "
                    + ViewUtilsKt.wrapBlueFont(ViewUtilsKt.toBreadcrumbString(file.toString())) + " ...\n" +
                    "It may be a link problem...";
            dialog.setMessage(errorMessage);
            dialog.showError(null);
        }
        // Returning Unit lets this method serve as the body of the callback passed to showYesNo.
        return Unit.INSTANCE;
    }

    public void handleUrl(WebView view, String url, boolean replaceCurrent) {
        // Every link first shows the sidebar; only the file branch hides it again, just before
        // opening.
        AppPreferences.getInstance().setSidebarHidden(false);

        if (url.startsWith("file://")) {

            url = url.replaceFirst("file://", "");

            boolean found = false;

            // known text extensions plus the ones chosen by the user
            Set<String> openedFileTypes = new HashSet<String>();
            openedFileTypes.addAll(NoteFile.getTextExtensions());
            openedFileTypes.addAll(AppPreferences.getInstance().getTextFilesFilter());

            //checks if there is anchor in a link
            final int pos = url.indexOf("#");
            if (pos > 0) {
                String anchor = url.substring(pos + 1).toLowerCase();
                AppPreferences.getInstance().setPageTitle(anchor);
                url = url.substring(0, pos);
            }

            // Decoding after the anchor is cut means an encoded %23 in a file name is never taken
            // as an anchor.
            url = Uri.decode(url);
            String formattedPath = url;

            try {
                // Resolve relative parts such as ../ in the path
                formattedPath = new File(url).getCanonicalPath();
            } catch (Exception e) {
                // A path that cannot be canonicalized is reported in the console and nothing
                // opens.
                host.getConsole().showError(e.toString());
                return;
            }

            if (!new NoteFile(formattedPath).isDirectory()) {

                // The type tests use the lower-cased path so extensions match in any case, but the
                // original path is the one opened.
                if ((new NoteFile(formattedPath.toLowerCase()).isMarkdownType())
                        || (new NoteFile(formattedPath.toLowerCase()).isImageType())) {
                    new NoteFile(formattedPath).openUri(formattedPath, host.getMain());
                    return;
                }

                // An unknown or absent extension is completed with the first known extension whose
                // file exists; HashSet iteration order is unspecified, so with several candidates
                // the winner is not fixed. If none exists, getFlExtList is appended.
                if (!openedFileTypes.contains(NoteFile.getExtension(formattedPath))) {

                    for (String ext : openedFileTypes) {
                        if (new NoteFile(formattedPath + ext).exists()) {
                            formattedPath += ext;
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                        formattedPath += AppPreferences.getInstance().getFlExtList();
                }
            } else {

                //Don't do it for our base file!
                if (!((new NoteFile(formattedPath).equals(new NoteFile(host.getPath()))))) {
                    // A folder other than the current note's path opens its index file with a
                    // known extension, else a Folder_Index markdown name inside it; the current
                    // path itself goes straight to that name, joined with a slash.
                    for (String ext : openedFileTypes) {
                        if (new NoteFile(formattedPath + "/index" + ext).exists()) {
                            formattedPath += "/index" + ext;
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                        formattedPath = formattedPath + File.separator + "\u2726Folder_Index\u2726.md";
                } else
                    formattedPath += "/" + "\u2726Folder_Index\u2726.md";
            }

            AppPreferences.getInstance().setSidebarHidden(true);

            final NoteFile file = new NoteFile(formattedPath);
            // A missing target prompts the user; createFileAndOpen runs only on yes, with the same
            // replaceCurrent flag.
            if (file.exists())
                host.getMain().openFile(file, replaceCurrent);
            else {
                YesNoDialog dialog = new YesNoDialog(host.getMain());
                dialog.setTitle("Create a file?");
                String message = "File "
                        + ViewUtilsKt.wrapBlueFont(file.toString())
                        + " does not exist.\n\n"
                        + "Would you like me to try and create it?";
                dialog.setMessage(message);
                dialog.showYesNo(() -> createFileAndOpen(file, replaceCurrent));
            }

        } else {

            boolean tel = url.toLowerCase().startsWith("tel:");

            try {
                if (tel) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_DIAL);
                    i.setData(Uri.parse(url));
                    host.getMain().startActivity(i);
                } else {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    host.getMain().startActivity(i);
                }
            } catch (Exception e) {
                // Failures to start an activity, such as no app handling the intent, go to the
                // console rather than propagating.
                host.getConsole().showError(e.toString());
            }
        }
    }
}
