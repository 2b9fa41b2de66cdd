/*
 * Marks one row of a FileAdapter as selected. Every non-folder entry gets the background for its
 * type, the same values FileListLoader assigns, then row n gets the selection colour and the
 * adapter is notified. Folders and unknown types keep their colour, and n must be a valid index or
 * getItem throws.
 */
package com.belveren.enotes.filebrowser;

public class SelectionHighlighter {

    public static void highlight(FileAdapter adapter, int n) {
        for (int i = 0; i < adapter.getCount(); i++) {
            FileEntry fe = adapter.getItem(i);
            switch (fe.getType()) {
                case FileEntry.TYPE_FOLDER:
                    break;
                case FileEntry.TYPE_IMAGE:
                    fe.setBackgroundColor(0x4000ff00);
                    break;
                case FileEntry.TYPE_OTHER:
                    fe.setBackgroundColor(0x400000ff);
                    break;
                case FileEntry.TYPE_TEXT:
                    fe.setBackgroundColor(0x20000000);
                    break;
                case FileEntry.TYPE_TEXTHIDDEN:
                    fe.setBackgroundColor(0x40ff0000);
                    break;
            }

        }
        adapter.getItem(n).setBackgroundColor(0xa03f3642);
        adapter.notifyDataSetChanged();
    }

}
