/*
 * Sorts the given list in place with FileEntry's ordering, then appends all of it after the
 * existing entries.
 */
package com.belveren.enotes.filebrowser;

import java.util.ArrayList;
import java.util.Collections;

public class FileEntryList extends ArrayList<FileEntry> {

    public void addAllSorted(FileEntryList addedList) {
        Collections.sort(addedList);
        addAll(addedList);
    }

}
