/*
 * Lists the host's current directory into the drawer. The loader is its own FilenameFilter, so
 * hidden names and the filter text decide which names File.list returns. loadDirectory splits
 * names into folders, text notes, hidden notes, images and others, sorts each group and joins them
 * in that order. It puts ".." first unless at the chooser root or /storage, then gives the list to
 * a new FileAdapter on the nav list. The entries list stays shared with that adapter, so
 * highlightPath and markPreview edit rows and notify it, and previewPath and lastDirectory carry
 * over between loads.
 */
package com.belveren.enotes.filebrowser;

import android.text.TextUtils;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.StorageChooser;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.enotes.util.ViewUtilsKt;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;

public class FileListLoader implements FilenameFilter {

    private final MainScreen host;
    /**
     * One list object for the loader's life; each load clears and refills it, and every adapter
     * made here wraps this same object.
     */
    private FileEntryList entries = new FileEntryList();
    /**
     * Per-type groups filled during a load, then sorted and appended to entries.
     */
    private FileEntryList texts = new FileEntryList();
    private FileEntryList images = new FileEntryList();
    private FileEntryList others = new FileEntryList();

    private FileEntryList hiddenTexts = new FileEntryList();
    private String filterText;
    private boolean showHidden;
    /**
     * The folder the last load actually listed; it decides where the next fallback goes.
     */
    private String lastDirectory;
    /**
     * Full path of the image last marked as previewed, so a reload can give it the eye icon again.
     */
    private String previewPath;

    public FileListLoader(MainScreen hostArg) {
        host = hostArg;
    }

    private void scrollListTo(int n) {
        host.getNavList().smoothScrollToPosition(n);
    }

    /**
     * Scrolls only when asked to and only in the open note's folder. The target is the first row
     * whose name equals the open note's name.
     */
    private void scrollToSelected(boolean scroll) {

        if (!scroll) return;

        // Applies only when the listed folder is the open note's folder; the loop stops at the
        // first match and posts its index.
        if (host.getPath().equals(host.getCurrentPath())) {
            for (int i = 0; i < entries.size(); i++) {
                if (host.getAdapter().getItem(i).getName().equals(host.getName())) {
                    postScroll(i);
                    break;
                }
            }
        }


    }


    private void postScroll(final int n) {
        // Posting to the right drawer's queue makes the scroll run after this call returns and the
        // new adapter is in place.
        host.getRightDrawer().post(new Runnable() {
            @Override
            public void run() {
                scrollListTo(n);
            }
        });

    }

    /**
     * Matches by plain string: current path, separator and name must equal fileArg exactly, so
     * "/sdcard/notes" plus "a.txt" matches "/sdcard/notes/a.txt". The first match gets en_replay1,
     * which the adapter shows in bold italic; nothing happens without a match.
     */
    public void highlightPath(String fileArg) {
        int position = -1;
        String currentPath = host.getCurrentPath();
        for (int i = 0; i < entries.size(); i++) {
            if ((currentPath + File.separator + host.getAdapter().getItem(i).getName()).equals(fileArg)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            host.getAdapter().getItem(position).setIcon(R.drawable.en_replay1);
            host.getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public boolean accept(File file, String name) {
        // Hidden names pass only when showHidden is on. An empty or null filter then accepts all
        // names; otherwise the test is a case-insensitive substring match, so "Note" accepts
        // "my_note.txt". Folder names go through the same test.
        if (showHidden || !name.startsWith(".")) {
            if (TextUtils.isEmpty(filterText)) {
                return true;
            } else {
                if (name.toLowerCase().contains(filterText.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setFilter(String filter) {
        filterText = filter;
    }

    /**
     * The row at position gets the eye icon whatever its type, and its path is saved. Other images
     * still showing the eye go back to the image icon, so at most one image keeps the mark.
     */
    public void markPreview(int position) {
        int n = 0;
        for (FileEntry fe : entries) {
            if (n == position) {
                fe.setIcon(R.drawable.en_eye);
                previewPath = host.getCurrentPath() + File.separator + fe.getName();
            } else {
                if (fe.getType() == FileEntry.TYPE_IMAGE && fe.getIcon() == R.drawable.en_eye) {
                    fe.setIcon(R.drawable.en_graph);
                }
            }
            n++;
        }

        host.getAdapter().notifyDataSetChanged();

    }

    /**
     * Reloads with the filter text from the last load.
     */
    public void reload(boolean change) {
        loadDirectory(change, filterText);
    }



    public void loadDirectory(boolean change, String filter) {
        try {
            // Both values are set before listing, because accept reads them while File.list runs.
            showHidden = AppPreferences.getInstance().isShowHiddenFiles();
            this.filterText = filter;

            String[] files = new File(host.getCurrentPath()).list(this);

            // Unreadable folder: fall back to the external dir, or to /storage if that one failed last time
            if (files == null) {
                CacheDirs cacheDirs = CacheDirs.INSTANCE;
                // When the last load ended in the external dir, /storage is tried instead of the
                // external dir again.
                if (cacheDirs.getExternalDir().getAbsolutePath().equals(lastDirectory)) {
                    host.setCurrentPath("/storage");
                } else {
                    host.setCurrentPath(cacheDirs.getExternalDir().getAbsolutePath());
                }
                // If this second listing is also null, the loop below throws and the catch handles
                // it.
                files = new File(host.getCurrentPath()).list(this);
            }

            // Recorded after any fallback, so it names the folder actually listed.
            lastDirectory = host.getCurrentPath();
            String directoryPath = host.getCurrentPath();
            // All five lists are cleared so no row from the previous folder remains.
            entries.clear();
            texts.clear();
            images.clear();
            others.clear();
            hiddenTexts.clear();
            // The highlight colour is applied only when listing the open note's folder.
            boolean inOpenFolder = host.getPath().equals(directoryPath);

            host.getDebugView().setText(ViewUtilsKt.toBreadcrumbString(directoryPath));
            for (String name : files) {
                File file = new File(directoryPath, name);

                if (file.isDirectory()) {
                    // Folders get time and size 0; compareTo orders them by name anyway.
                    entries.add(new FileEntry(name, 0, FileEntry.TYPE_FOLDER, 0xa0586e75, 0));
                } else {
                    // The hidden-note test runs before the text test, so a name matching both is
                    // listed as a hidden note; each branch continues to the next name.
                    if (NoteFile.isListedHidden(name)) {
                        hiddenTexts.add(new FileEntry(name, file.lastModified(), FileEntry.TYPE_TEXTHIDDEN,
                                name.equals(host.getName()) && inOpenFolder ? 0xa03f3642 : 0x40ff0000, file.length()));
                        continue;
                    }
                    if (NoteFile.isTextFile(name)) {
                        texts.add(new FileEntry(name, file.lastModified(), FileEntry.TYPE_TEXT,
                                name.equals(host.getName()) && inOpenFolder ? 0xa03f3642 : 0x20000000, file.length()));
                        continue;
                    }
                    if (NoteFile.isImageFile(name)) {
                        // A full-path string match against previewPath restores the eye icon via
                        // the long constructor.
                        if (file.toString().equals(previewPath)) {
                            images.add(new FileEntry(name, file.lastModified(), FileEntry.TYPE_IMAGE, 0x4000ff00, file.length(), R.drawable.en_eye));
                        } else {
                            images.add(new FileEntry(name, file.lastModified(), FileEntry.TYPE_IMAGE, 0x4000ff00, file.length()));
                        }
                        continue;
                    }
                    others.add(new FileEntry(name, file.lastModified(), FileEntry.TYPE_OTHER, 0x400000ff, file.length()));
                }
            }

            // entries holds only folders at this point, so this sorts the folders; the other
            // groups follow in the fixed order texts, hidden notes, images, others.
            Collections.sort(entries);
            entries.addAllSorted(texts);
            entries.addAllSorted(hiddenTexts);
            entries.addAllSorted(images);

            entries.addAllSorted(others);
            // Inserted after sorting, so ".." is row 0.
            if (!AppPreferences.getInstance().getFileChooserPath().equals(directoryPath) && !"/storage".equals(directoryPath)) {
                entries.add(0, new FileEntry("..", 0, FileEntry.TYPE_FOLDER, 0xa0586e75, 0));
            }

            // Each load makes a new adapter around the shared entries list and the folder just
            // listed.
            host.setAdapter(new FileAdapter(host.getMain(), entries, directoryPath));

            host.getNavList().setAdapter(host.getAdapter());

            scrollToSelected(change);

        } catch (Throwable e) {

            // Any failure during the load ends here, and the storage chooser appears only when
            // storage permission is held.
            if (EnotesApp.hasStoragePermission()) {
                StorageChooser.showDefaultFolders(host);
            }

        }
    }


}
