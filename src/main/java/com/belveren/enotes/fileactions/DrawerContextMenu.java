/*
 * Builds and handles the long-press menu for one entry in the drawer list. showContextMenu loads
 * two paired resource tables, where row 0 holds action keys and row 1 the captions shown to the
 * user. For a file it changes "zip" to "unzip" on archives and drops "rotate" on non-images, then
 * shows the captions in a ListDialog with this object as the listener. onItemSelected maps the
 * chosen index back to its key and starts the matching action. showContextMenu must run first,
 * because the two tables are filled only there.
 */
package com.belveren.enotes.fileactions;

import android.view.View;

import com.belveren.enotes.DocumentHelper;
import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.images.ImageRotator;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.files.zip.Unzipper;
import com.belveren.enotes.files.zip.Zipper;
import com.belveren.enotes.filebrowser.FileListLoader;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.ListDialog;
import com.belveren.enotes.util.NoteDeleter;
import com.belveren.enotes.util.Utils;
import com.belveren.enotes.util.ViewUtilsKt;

import java.io.File;

/**
 * Each instance is bound to one path and to that entry's position in the file adapter;
 * RenameAction uses the position.
 */
public class DrawerContextMenu implements ListDialog.Listener {
    private final MainScreen screen;
    private final FileListLoader drawer;
    private final String path;
    private final int position;

    public DrawerContextMenu(MainScreen screen, FileListLoader drawer, String path, int position) {
        this.screen = screen;
        this.drawer = drawer;
        this.path = path;
        this.position = position;
    }

    @Override
    public void onItemSelected(int which) {
        // {actions_list_for_file_context, actions_captions_for_file_context}
        String[][] fileItems = fileMenuItems;
        String[][] folderItems = folderMenuItems;
        String selected_caption="";

        // The key is read from the same table whose captions were shown, so index which lines up
        // with the dialog row. If this throws, the caption stays empty and the switch below falls
        // to default and returns.
        try {
            File file = new File(path);
            if (file.isFile()) {
                selected_caption = fileItems[0][which];
            } else {
                selected_caption = folderItems[0][which];
            }
        } catch (Throwable e) {
            screen.getConsole().showError("This error must not happen.\nIf you see this message, please, contact the developer to describe how it happens.\n\ndeveloper@mail.example\n\nThank you!\n\n"+e.toString());
        }

        // The parent entry ".." takes no action, whatever item was chosen.
        if (path.equalsIgnoreCase("..")) {
            return;
        }

        // Keys are lowercased before matching, so a resource key "Zip" still reaches the "zip"
        // case.
        switch (selected_caption.toLowerCase()) {
            case "rotate": {
                new ImageRotator(screen, path).showRotationDialog();
                return;
            }
            case "unzip": {
                Unzipper unzipper = new Unzipper();
                unzipper.startUnzip(screen, drawer, path, screen.getCurrentPath());
                return;
            }
            case "rename": {
                new RenameAction(screen, drawer).showRenameDialog(position);
                return;
            }
            case "delete": {
                new NoteDeleter(screen, path).confirmDelete();
                return;
            }
            // Only regular files can be copied or moved; for a folder the case breaks out to the
            // "Choose a file!" toast below.
            case "copy": {
                NoteFile pendingFile = new NoteFile(path);
                if (pendingFile.isFile()) {
                    screen.getPasteMenu().setVisibility(View.VISIBLE);
                    screen.setPendingTransfer(false, new NoteFile(path));
                    return;
                }
                break;
            }
            case "move": {
                NoteFile pendingFile = new NoteFile(path);
                if (pendingFile.isFile()) {
                    screen.getPasteMenu().setVisibility(View.VISIBLE);
                    screen.setPendingTransfer(true, new NoteFile(path));
                    return;
                }
                break;
            }
            case "launch": {
                new NoteFile(path).openUri(path, screen.getMain());
                return;
            }
            // Nothing happens when checkAvailable returns false.
            case "export": {
                if (AppPreferences.getInstance().checkAvailable()) {
                    DocumentHelper.startCreateDocument(screen, path);
                }
                return;
            }
            case "send": {
                File file = new File(path);
                String dir = file.getParent();
                String filename = file.getName();
                screen.getFileActions().shareAsAttachment(dir, filename);
                return;
            }
            case "zip": {
                // Only the dots of the file's own name are replaced, so "/x.y/a.md" becomes
                // "/x.y/a_md.zip".
                String zippedName = new File(new File(path).getParentFile(), new File(path).getName().replace(".", "_")) + ".zip";
                Zipper zipper = new Zipper(screen, path, zippedName);
                zipper.startZip();
                return;
            }
            case "copyname": {
                EnotesApp.copyToClipboard("file://" + path);
                ViewUtilsKt.showShortToast(screen.getMain(), "File name copied to clipboard");
                return;
            }
            // Unknown keys and the empty caption left by a failed lookup end here without a
            // message.
            default:
                return;
        }
        // Reached only from "copy" or "move" on an entry that is not a file.
        ViewUtilsKt.showShortToast(screen.getMain(), "Choose a file!");
    }

    private String[][] fileMenuItems;
    private String[][] folderMenuItems;

    /**
     * Returns a new array one shorter, without the element at index; for example ["a","b","c"]
     * with index 1 gives ["a","c"]. A negative index returns the input unchanged.
     */
    public String[] removeItem(String[] array, int index) {
        String[] copy = new String[array.length - 1];
        if (index < 0 || index > array.length) {
            return array;
        }
        for (int i = 0, j = 0; i < array.length; i++) {
            if (i == index) {
                continue;
            }
            copy[j++] = array[i];
        }
        return copy;
    }

    public void showContextMenu() {

        // Both tables are loaded again on each call before they are changed below.
        fileMenuItems = Utils.getResourcePairs(R.array.context_menu_drawer);
        folderMenuItems = Utils.getResourcePairs(R.array.context_menu_drawer_folder);

        // Для архива заменить пункт 'zip' на 'unzip'
        String extension = NoteFile.getExtension(path);
        // The extension is compared with ".zip" exactly, dot included and case-sensitive. Key and
        // caption are replaced at the same index, so the two rows stay aligned.
        if (extension.equals(".zip")) {
            for (int i = 0; i < fileMenuItems[0].length; i++) {
                if (fileMenuItems[0][i].equalsIgnoreCase("zip")) {
                    fileMenuItems[0][i] = "unzip";
                    fileMenuItems[1][i] = "Unzip file";
                    break;
                }
            }
        }

        // Если не картинка, убрать пункт 'rotate'
        if (!NoteFile.isImageFile(path)) {
            // The same index is removed from both rows, which keeps every caption at the index of
            // its key as onItemSelected expects.
            for (int i = 0; i < fileMenuItems[0].length; i++) {
                if (fileMenuItems[0][i].equals("rotate")) {
                    fileMenuItems[0] = removeItem(fileMenuItems[0], i);
                    fileMenuItems[1] = removeItem(fileMenuItems[1], i);
                    break;
                }
            }
        }

        ListDialog dialog = new ListDialog(screen.getMain());
        dialog.setTitle("Choose an action");

        // A directory gets the folder captions; anything else gets the file captions.
        File file = new File(path);
        if (file.isDirectory()) {
            dialog.showList(folderMenuItems[1], this);
        } else {
            dialog.showList(fileMenuItems[1], this);
        }
    }
}
