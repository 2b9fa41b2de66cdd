/*
 * Holds one listed file or folder: its name, modification time, size, a type constant, a
 * background colour and an icon resource. The short constructor picks the icon from the type,
 * while the long one takes the icon as given. Name, icon and background stay mutable so the loader
 * and SelectionHighlighter can restyle rows in place. compareTo reads AppPreferences on every
 * call, so ordering follows the sort settings at the moment a list is sorted.
 */
package com.belveren.enotes.filebrowser;

import com.belveren.enotes.R;
import com.belveren.enotes.preferences.AppPreferences;

public class FileEntry implements Comparable<FileEntry> {
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_OTHER = 3;
    public static final int TYPE_TEXTHIDDEN = 4;
    /**
     * One of the five TYPE_ constants; the adapter, the click listener and the highlighter all
     * branch on it.
     */
    private final int type;
    private final long modified;
    private final long size;
    private int backgroundColor;
    private String name;
    private int icon;

    public FileEntry(String name, long modified, int type, int backgroundColor, long size) {
        this.name = name;
        this.modified = modified;
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.size = size;
        // TYPE_OTHER and any unknown type get the default icon.
        switch (type) {
            case TYPE_FOLDER:
                icon = R.drawable.ic_folder_open_white_24dp;
                // The parent entry ".." gets the directory-up icon in place of the folder icon.
                if (name.equals("..")) {
                    icon = R.drawable.directory_up;
                    return;
                }
                return;
            case TYPE_TEXT:
                icon = R.drawable.en_text;
                return;
            case TYPE_IMAGE:
                icon = R.drawable.en_graph;
                return;
            case TYPE_TEXTHIDDEN:
                icon = R.drawable.en_text2;
                return;
            default:
                icon = R.drawable.en_exec;
                return;
        }
    }

    /**
     * For an icon that differs from the type default, such as an image already marked as
     * previewed.
     */
    public FileEntry(String name, long modified, int type, int backgroundColor, long size, int icon) {
        this.name = name;
        this.modified = modified;
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.size = size;
        this.icon = icon;
    }

    @Override
    public int compareTo(FileEntry comparedObject) {
        // Names are compared after lower-casing, so "a" comes before "B", and reversing just swaps
        // the operands. Only this entry's type is checked; the loader sorts each type group on its
        // own, so both sides share a type.
        AppPreferences settings = AppPreferences.getInstance();

        // Folders are always sorted by name; files by name or by modification time
        if (settings.isSortByName() || type == TYPE_FOLDER) {
            if (settings.isSortReversed()) {
                return comparedObject.getName().toLowerCase().compareTo(name.toLowerCase());
            } else {
                return name.toLowerCase().compareTo(comparedObject.getName().toLowerCase());
            }
        } else {
            if (settings.isSortReversed()) {
                // Reversed time order is ascending: an entry modified at 100 sorts before one at
                // 200, so the oldest comes first.
                return Long.compare(modified, comparedObject.modified);
            } else {
                // Plain order puts the other entry first, so later times sort first.
                return Long.compare(comparedObject.modified, modified);
            }

        }

    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getIcon() {
        return icon;
    }

    public long getModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
