package com.belveren.enotes.edit;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.RelativePaths;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.util.ViewUtilsKt;
import com.belveren.enotes.util.YesNoDialog;

import kotlin.Unit;

public class FilePasteHandler {

  EditController host;
  String path;
  ETM editor;
  int start;
  int end;

  /**
   * start and end are handed to insert as its x and y back-offsets, not as text positions.
   */
  public FilePasteHandler(EditController host, String name, int start, int end) {
    this.host = host;
    this.path = name;
    editor = host.getEditor();
    this.start = start;
    this.end = end;
  }

  private void insertText() {
    host.getMarkdownDialogs().insert(editor, this.path, this.start, this.end);
    EnotesApp.showError("Paste");
  }

  private Unit buildLink() {

    // Title and type are read before path is overwritten with the relative form.
    String title = new NoteFile(this.path).getTitle();
    boolean isImage = new NoteFile(this.path).isImageType();
    RelativePaths relativePaths = new RelativePaths();
    path = relativePaths.relativePathIfExists(host.getName(), this.path);
    path = "[" + title + "](" + EnotesApp.encodeUrlPath(path) + ")";
    // The leading "!" makes markdown embed the image instead of linking it.
    if (isImage) path = "!" + path;
    insertText();
    return Unit.INSTANCE;
  }

  private Unit buildFileLink() {
    String path1 = "file://" + EnotesApp.encodeUrlPath(path.substring(7));
    this.path = path1;
    insertText();
    EnotesApp.showError("Paste");
    return Unit.INSTANCE;
  }

  public void promptForFile() {
    YesNoDialog dialog = new YesNoDialog(this.host.getActivity());
    dialog.setTitle("Insert file name");

    dialog.setMessage("File name detected: " + ViewUtilsKt.wrapBlueFont(ViewUtilsKt.toBreadcrumbString(path.replace("file://", ""))) + ". Convert it to a relative path?");
    dialog.showYesNo(() -> buildLink());
    dialog.setNoAction(() -> buildFileLink());
  }

}
