/*
 * Handles a pasted file path by asking whether to insert it as a relative markdown link or as an
 * encoded file URL, then inserts the result at the current selection. The path field is rewritten
 * into the final text before insertText passes it, with backOffset and selectLength, to the host's
 * insert.
 */
package com.belveren.enotes.edit;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.RelativePaths;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.util.ViewUtilsKt;
import com.belveren.enotes.util.YesNoDialog;

import kotlin.Unit;

public class FilePasteHandler {

  EditController host;
  /**
   * Starts as the pasted path and is overwritten with the text to insert.
   */
  String path;
  ETM editor;
  int backOffset;
  int selectLength;

  /**
   * backOffset and selectLength are handed on to insert.
   */
  public FilePasteHandler(EditController host, String path, int backOffset, int selectLength) {
    this.host = host;
    this.path = path;
    editor = host.getEditor();
    this.backOffset = backOffset;
    this.selectLength = selectLength;
  }

  private void insertText() {
    host.getMarkdownDialogs().insert(editor, this.path, this.backOffset, this.selectLength);
    EnotesApp.showError("Paste");
  }

  private Unit buildLink() {

    // Title and image type are read here, before path is reassigned below, because they need the
    // original file path.
    String title = new NoteFile(this.path).getTitle();
    boolean isImage = new NoteFile(this.path).isImageType();
    RelativePaths relativePaths = new RelativePaths();
    path = relativePaths.relativePathIfExists(host.getName(), this.path);
    path = "[" + title + "](" + EnotesApp.encodeUrlPath(path) + ")";
    // An image yields "![title](encoded path)" so it renders inline; any other file gives
    // "[title](encoded path)".
    if (isImage) path = "!" + path;
    insertText();
    return Unit.INSTANCE;
  }

  private Unit buildFileLink() {
    this.path = "file://" + EnotesApp.encodeUrlPath(path.substring(7));
    insertText();
    EnotesApp.showError("Paste");
    return Unit.INSTANCE;
  }

  public void promptForFile() {
    YesNoDialog dialog = new YesNoDialog(this.host.getActivity());
    dialog.setTitle("Insert file name");

    dialog.setMessage("File name detected: " + ViewUtilsKt.wrapBlueFont(ViewUtilsKt.toBreadcrumbString(path.replace("file://", ""))) + ". Convert it to a relative path?");
    // Yes builds the relative link and No keeps a file URL; the lambdas return Unit, as
    // YesNoDialog expects.
    dialog.showYesNo(() -> buildLink());
    dialog.setNoAction(() -> buildFileLink());
  }

}
