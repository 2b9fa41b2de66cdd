/*
 * Ties the edit screen together. It looks up the editor, stats, symbol-toggle, symbol scroll and
 * live-preview views from the activity, then builds the helper objects that other edit classes
 * reach through its getters. It extends FileEntry and reuses that class's activity, name, path and
 * modified fields. initPanels runs only after every view field has been assigned, so helper
 * constructors that call those getters get the views rather than null.
 */
package com.belveren.enotes.edit;

import android.app.Activity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveren.enotes.FileEntry;
import com.belveren.enotes.R;

import java.io.File;

public class EditController extends FileEntry {

    private final EditActivity editActivity;
    private final ETM editor;
    private final HorizontalScrollView symbolScroll;
    private DocumentFingerprint stateHolder;
    private MarkdownDialogs markdownDialogs;
    private CursorCenterer cursorCenterer;
    private ContentSaver previewUpdater;
    private SymbolBar symbolBar;
    private ImageView livePreviewIcon;
    private TextView switchSymbolsView;
    private TextView statsView;

    /**
     * Same activity kept twice: as FileEntry's Activity and typed as EditActivity for
     * getEditActivity.
     */
    EditController(EditActivity activity) {
        this.activity = activity;
        this.editActivity = activity;
        this.switchSymbolsView = activity.findViewById(R.id.tv_switch_symbols);
        this.statsView = activity.findViewById(R.id.tvStats);
        this.editor = activity.findViewById(R.id.etMainWindow);
        this.symbolScroll = activity.findViewById(R.id.symbolBar);
        this.livePreviewIcon = activity.findViewById(R.id.iv_livepreview);
        initPanels();
    }

    private void initPanels() {
        stateHolder = new DocumentFingerprint();
        markdownDialogs = new MarkdownDialogs(this);
        cursorCenterer = new CursorCenterer(this);
        previewUpdater = new ContentSaver(this);
        // The editor is attached after the first four helpers exist and before SymbolBar is
        // created. A helper whose constructor calls a getter sees null for anything built after
        // it, so keep this order in mind when adding helpers.
        editor.attach(this);
        symbolBar = new SymbolBar(this);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public EditActivity getEditActivity() {
        return editActivity;
    }

    public ETM getEditor() {
        return editor;
    }

    /**
     * Joins the inherited name and path fields with the platform separator, name first. On
     * Android, name "notes" and path "a.txt" give "notes/a.txt".
     */
    public String getFilePath() {
        return name + File.separator + path;
    }

    public SymbolBar getSymbolBar() {
        return symbolBar;
    }

    public DocumentFingerprint getStateHolder() {
        return stateHolder;
    }

    public MarkdownDialogs getMarkdownDialogs() {
        return markdownDialogs;
    }

    public ImageView getLivePreviewIcon() {
        return livePreviewIcon;
    }

    public ContentSaver getPreviewUpdater() {
        return previewUpdater;
    }

    public CursorCenterer getCursorCenterer() {
        return cursorCenterer;
    }

    public HorizontalScrollView getSymbolScroll() {
        return symbolScroll;
    }

    public TextView getStatsView() {
        return statsView;
    }

    public boolean isTextFile() {
        // Reports the inherited modified flag, which EditActivity sets to whether the note is a
        // text file; the live preview icon is shown only then.
        return this.modified;
    }

    public TextView getSwitchSymbolsView() {
        return switchSymbolsView;
    }
}
