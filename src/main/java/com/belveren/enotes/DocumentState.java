package com.belveren.enotes;

/**
 * The note open on the main screen: the inherited path is its folder and the inherited name its
 * file name. The snackbar parent is the screen's coordinator layout.
 */
public abstract class DocumentState extends FileEntry {
}
