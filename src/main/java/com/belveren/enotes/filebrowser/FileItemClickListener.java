package com.belveren.enotes.filebrowser;

import android.view.View;
import android.widget.AdapterView;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.fileactions.DrawerContextMenu;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.enotes.util.ImageHtml;

import java.io.File;

public class FileItemClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    MainScreen host;


    public FileItemClickListener(MainScreen host) {
        host.getNavList().setOnItemClickListener(this);
        host.getNavList().setOnItemLongClickListener(this);
        this.host = host;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {

        FileEntry fe = host.getAdapter().getItem(position);
        int type = fe.getType();


        // Unless the drawer is locked, picking a text note or an image closes the drawers; folder
        // and other taps leave them open.
        if (!AppPreferences.getInstance().isLockDrawer()) {
            if (type == FileEntry.TYPE_TEXTHIDDEN || type == FileEntry.TYPE_TEXT || type == FileEntry.TYPE_IMAGE) {
                host.getStartDrawer().closeDrawers();
            }
        }


        if (fe.getType() == FileEntry.TYPE_OTHER) {
            EnotesApp.copyToClipboard("file://"+new File(host.getAdapter().getDirectoryPath(), fe.getName()).toString());
            EnotesApp.showError("Link copied to Clipboard");
            AppPreferences.getInstance().setSidebarHidden(false);
        } else if (fe.getType() == FileEntry.TYPE_IMAGE) {
            String link = new File(host.getAdapter().getDirectoryPath(), fe.getName()).toString();
            // markPreview swaps the row's icon and remembers the image path, so a later reload
            // keeps the mark.
            host.getWebView().loadDataWithBaseURL(null, ImageHtml.buildPage(link), "text/html", "UTF-8", "about:blank");
            host.getFileDrawer().markPreview(position);
            AppPreferences.getInstance().setSidebarHidden(false);
        } else {
            // Both text types push the file under the current path onto history before it is
            // opened below.
            if (fe.getType() == FileEntry.TYPE_TEXTHIDDEN) {
                host.getMain().pushHistory(new File(host.getCurrentPath(), fe.getName()));
            } else if (fe.getType() == FileEntry.TYPE_TEXT) {
                host.getMain().pushHistory(new File(host.getCurrentPath(), fe.getName()));
            } else {
                if (fe.getType() == FileEntry.TYPE_FOLDER) {
                    File selectedFolder;
                    // Fall back to a safe folder when the target can't be resolved or read
                    if (fe.getName().equals("..")) {
                        // getCanonicalFile drops the ".." segment, so
                        // "/storage/emulated/0/notes/.." becomes "/storage/emulated/0"; if it
                        // throws, the preset /storage stays.
                        selectedFolder = new File("/storage");
                        try {
                            selectedFolder = new File(host.getCurrentPath(), fe.getName()).getCanonicalFile();
                        } catch (Throwable e) {
                        }
                        if (!(selectedFolder.exists() && selectedFolder.isDirectory() && selectedFolder.canRead())) {
                            selectedFolder = new File("/storage");
                        }
                    } else {
                        // Other folders fall back to the CacheDirs external dir, both when
                        // resolving throws and when the target fails the check below.
                        selectedFolder = CacheDirs.INSTANCE.getExternalDir();
                        try {
                            selectedFolder = new File(host.getCurrentPath(), fe.getName()).getCanonicalFile();
                        } catch (Throwable e) {
                        }
                        if (!(selectedFolder.exists() && selectedFolder.isDirectory() && selectedFolder.canRead())) {
                            selectedFolder = CacheDirs.INSTANCE.getExternalDir();
                        }
                    }
                    // The path is set before openFolderIndex and reload, because the reload lists
                    // host.getCurrentPath.
                    host.setCurrentPath(selectedFolder.toString());
                    host.getMain().openFolderIndex(true);

                    if (!AppPreferences.getInstance().isSkipFileListReload()) {
                        host.getFileDrawer().reload(false);
                    }
                }
                // Folder taps, and any type not matched above, clear the filter and return here,
                // so they skip the open-document steps.
                host.getPanelController().clearFilter();
                return;
            }

            // The open note's folder and name are stored on the host; FileListLoader compares them
            // with the listed folder to colour and scroll to that note.
            host.setPath(host.getCurrentPath());

            host.setName(fe.getName());

            // The host's name is passed, read after setName has run.
            host.openDocument(host.getName());

            // Every row gets its type colour back and the tapped row gets the selection colour.
            SelectionHighlighter.highlight(host.getAdapter(), position);
        }


        host.getPanelController().clearFilter();


    }

    /**
     * Returns true to consume the long press, also for "..", which shows no menu; the menu gets
     * current path, separator and name.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowid) {
        String fileName = host.getAdapter().getItem(position).getName();
        if (!fileName.equalsIgnoreCase("..")) {
            new DrawerContextMenu(host, host.getFileDrawer(), host.getCurrentPath() + File.separator + fileName, position).showContextMenu();
        }
        return true;
    }


}
