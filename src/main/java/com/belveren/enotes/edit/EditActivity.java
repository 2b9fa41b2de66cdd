/*
 * Runs the note editor screen. onCreate loads the note text, either from text Global holds as
 * pending for this path or from the file. It then wires up the editor, search field, symbol bar,
 * floating button and live preview, and restores the saved cursor position. Both onPause and
 * finish call saveState, which writes the text only when the state holder reports a change,
 * records the cursor and pending text, and sets the result intent. onActivityResult only stores
 * the result of a started activity, and onResume acts on it. Ctrl key shortcuts are turned into
 * named symbol-bar actions.
 */
package com.belveren.enotes.edit;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.Global;
import com.belveren.enotes.R;
import com.belveren.enotes.edit.toolbar.FileLinkOpener;
import com.belveren.enotes.fabs.Fab;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.preferences.MyPrefs;
import com.belveren.enotes.webviews.MainWebView;

public class EditActivity extends AppCompatActivity {
    public LinearLayout livePreviewContainer;
    public int textSize;
    /**
     * Set only by the "cancel_edit" receiver; while true, saveState takes the text stored on disk
     * and does not save the editor contents.
     */
    private boolean cancelled;
    private EditController session;
    private boolean livePreviewShown;
    private Intent launchIntent;
    /**
     * Request code of the latest activity result, kept until onResume handles it; 0 means nothing
     * is pending, since handlePendingResult resets it.
     */
    private int requestCode = 0;
    private int resultCode;
    private Intent resultIntent;
    private BroadcastReceiver cancelReceiver;
    private ETM editorText;
    private SearchEditText searchField;

    /**
     * Acts on the result that onActivityResult stored. Each result is handled at most once,
     * because both fields are cleared at the end, and codes without a case are dropped.
     */
    private void handlePendingResult(){
        switch (requestCode){
            // 37: imports the returned content URI into the note's directory (the session name)
            // and passes the importer's text to insertText.
            case 37:
                if(resultIntent != null) {
                    Uri data = resultIntent.getData();
                    if(data != null)
                        new UriImporter(this, data, this::insertText).importTo(session.getName());
                }
                break;

            // 45: on success, inserts the non-empty "fa" extra into the editor through the
            // markdown dialogs helper.
            case 45:{
                if(resultCode == RESULT_OK)
                    if(resultIntent.getStringExtra("fa") != null &&
                    !TextUtils.isEmpty(resultIntent.getStringExtra("fa")))
                        session.getMarkdownDialogs().insert(editorText,resultIntent.getStringExtra("fa"), 0, 0);
                break;
            }
            case 40:{
                if(resultCode != RESULT_OK)
                    break;
                String path = resultIntent.getStringExtra("path");
                if(path != null && path.isEmpty()) break;
                new FileLinkOpener(session, "file://" + path).open();
                break;
            }

            // 38: return from the symbol bar settings opened by a long click; whatever the result
            // code, the bar is refreshed and shown or hidden to match the preference.
            case 38:
                session.getSymbolBar().refresh(false);
                if(!AppPreferences.getInstance().isSbShow())
                    symbolBar.setVisibility(View.GONE);
                else symbolBar.setVisibility(View.VISIBLE);
                break;
        }
        // Cleared so that a later onResume with no new result does nothing.
        requestCode =0;
        resultIntent =null;
    }

    public SymbolBarLayout symbolBar;
    private void insertText(String text) {
        session.getMarkdownDialogs().insert(editorText,text, 0, 0);
    }

    private  void  refreshSymbolBar(){
        symbolBar.invalidate();
    }

    /**
     * Does nothing when the preferences report the feature unavailable; otherwise flips the
     * current visibility.
     */
    private void toggleLivePreview(View v) {
        if(!AppPreferences.getInstance().checkAvailable()) return;
        setLivePreviewVisible(!livePreviewShown);
    }

    /**
     * On finger lift, a release outside the view's measured bounds resets the symbol bar and one
     * inside refreshes it; on a 200x50 view, an ACTION_UP at (210, 10) counts as outside. The
     * redraw is posted to the main looper, so it runs after the current touch dispatch.
     */
    private boolean onEditorTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(event.getX() < 0.0f || event.getY() < 0.0f || event.getX() > v.getMeasuredWidth() || event.getY() > v.getMeasuredHeight())
                session.getSymbolBar().reset();
            else session.getSymbolBar().refresh(true);
        }
        (new Handler(Looper.getMainLooper())).post(() -> {refreshSymbolBar();});
        // Returning false leaves the event unconsumed, so the view's own touch handling, including
        // the long click set in onCreate, still runs.
        return false;
    }

    /**
     * Opens the symbol bar settings screen with request code 38, which handlePendingResult answers
     * on return; returning true consumes the long click.
     */
    private boolean onSymbolBarLongClick(View v) {
        Intent intent = new Intent(this, MyPrefs.class);
        intent.putExtra("screen", "symbol_bar_screen");
        startActivityForResult(intent, 38);
        return true;
    }

    /**
     * Also clears the stored filter text, which onCreate would otherwise restore into the field.
     */
    private void clearSearchField(View v) {
        searchField.setText("");
        AppPreferences.getInstance().setFilterText("");
       searchField.requestFocus();
    }

    /**
     * For a cancelled edit the text comes from disk; otherwise the editor text is saved first.
     * Then the selection, the pending text and the note location in the launch intent are
     * recorded, and that intent becomes the result. onPause and finish both call this, so it can
     * run twice while the screen closes.
     */
    private void saveState() {
        String text;

        if(cancelled)
            text = new NoteFile(session.getFilePath()).readText();
        else {
            Editable editableText = editorText.getText();
            if(editableText != null) {
                text = editableText.toString();
                saveDocument(text);
            } else {
                // A null Editable gives empty pending text and no save.
                text = "";
            }
        }

        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setSelStart(editorText.getSelectionStart());
        // loadDocument later uses this text instead of the file when Global reports the same path
        // as pending.
        Global.setPendingText(text,session.getFilePath());
        launchIntent.putExtra("currentDirectory",session.getName());
        launchIntent.putExtra("currentFile", session.getPath());
        // finish() calls this before super.finish(), so the result is set in time
        // to reach the caller.
        setResult(RESULT_OK, launchIntent);
    }

    /**
     * Stores the cursor per file path for onCreate to restore. The file is written only when the
     * state holder reports the text as changed, and the baseline then moves to the saved text, so
     * an identical second save is skipped.
     */
    private void saveDocument(String text) {
        Global.putIntValue(session.getFilePath(), editorText.getSelectionStart());
       if(session.getStateHolder().hasChanged(text)){
            new NoteFile(session.getFilePath()).save(this, text);
            Global.setEditorSaved(true);
            session.getStateHolder().update(text);
        }
    }

    /**
     * Puts the single live preview container into the host chosen for the current orientation and
     * shows or hides it. Configuration changes call it with the current state so the preview moves
     * to the new host.
     */
    private void setLivePreviewVisible(boolean isVisible) {
        ViewGroup horizontalContainer = findViewById(R.id.fl_lp_container_h);
        ViewGroup verticalContainer = findViewById(R.id.fl_lp_container_v);
        View horizontalBar = findViewById(R.id.v_lp_bar_h);
        View verticalBar = findViewById(R.id.v_lp_bar_v);

        // Both hosts are emptied first because a view can have only one parent; adding it while it
        // is still attached to the other host would throw.
        horizontalContainer.removeAllViews();
        verticalContainer.removeAllViews();
        horizontalContainer.setVisibility(View.GONE);
        verticalContainer.setVisibility(View.GONE);
        horizontalBar.setVisibility(View.GONE);
        verticalBar.setVisibility(View.GONE);
        // Listeners are detached on every call and attached again only in the showing branch, so
        // they are attached only while the preview is shown.
        livePreviewController.detachListeners();

        View livePreviewBar;
        // The horizontal host is used only in portrait with the live-preview-right preference set;
        // landscape, or portrait without it, uses the vertical host.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                AppPreferences.getInstance().isLivePreviewRight()) {
            livePreviewHost = horizontalContainer;
            livePreviewBar = horizontalBar;
        } else {
            livePreviewHost = verticalContainer;
            livePreviewBar = verticalBar;
        }
        
        // Added even when hiding, so livePreviewHost always holds the container and
        // isLivePreviewVisible reads that host's visibility.
        livePreviewHost.addView(livePreviewContainer);

        if(isVisible) {
            livePreviewShown = true;
            livePreviewController.attachListeners();
            livePreviewHost.setVisibility(View.VISIBLE);
            livePreviewBar.setVisibility(View.VISIBLE);
            // Preview content is refreshed only when it is being shown and the editor exists.
            if(editorText != null){
                session.getPreviewUpdater().updatePreview();
            }
        } else {
            livePreviewController.detachListeners();
            livePreviewHost.setVisibility(View.GONE);
            livePreviewBar.setVisibility(View.GONE);
            livePreviewShown = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Shortcuts are off when unlimited lines is set or keyboard shortcuts are disabled; keys
        // then go straight to the default dispatch.
        if(AppPreferences.getInstance().isUnlimitedLines() || !AppPreferences.getInstance().isKbdShortcuts())
            return super.dispatchKeyEvent(event);
        else{
            // Only Ctrl key-down events are mapped; each mapped key returns true, so the default
            // handling does not also act on it.
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.isCtrlPressed()) {
                // Each letter or digit becomes a named symbol-bar action, and Shift selects a
                // second action for C, F, H, S and Z. Ctrl+W and Ctrl+Shift+Z both redo; Ctrl+Y
                // and Ctrl+Shift+C both insert a code block.
                switch (event.getKeyCode()){
                    case KeyEvent.KEYCODE_5:
                        session.getSymbolBar().addSymbol("totop");
                        return true;
                    case KeyEvent.KEYCODE_6:
                        session.getSymbolBar().addSymbol("tobottom");
                        return true;
                    case KeyEvent.KEYCODE_A:
                        session.getSymbolBar().addSymbol("selectall");
                        return true;
                    case KeyEvent.KEYCODE_B:
                        session.getSymbolBar().addSymbol("bold");
                        return true;
                    case KeyEvent.KEYCODE_C:
                        if(event.isShiftPressed())
                            session.getSymbolBar().addSymbol("codeblock");
                        else
                            session.getSymbolBar().addSymbol("copy");
                        return true;
                    case KeyEvent.KEYCODE_D:
                        session.getSymbolBar().addSymbol("date");
                        return true;
                    case KeyEvent.KEYCODE_E:
                        session.getSymbolBar().addSymbol("strikethrough");
                        return true;
                    case KeyEvent.KEYCODE_F:
                        if(event.isShiftPressed())
                            session.getSymbolBar().addSymbol("footnote");
                        else
                            session.getSymbolBar().addSymbol("fontcolor");
                        return true;
                    case KeyEvent.KEYCODE_G:
                        session.getSymbolBar().addSymbol("img");
                        return true;
                    case KeyEvent.KEYCODE_H:
                        if(event.isShiftPressed())
                            session.getSymbolBar().addSymbol("help");
                        else
                            session.getSymbolBar().addSymbol("highlight");
                        return true;
                    case KeyEvent.KEYCODE_I:
                        session.getSymbolBar().addSymbol("italic");
                        return true;
                    case KeyEvent.KEYCODE_J:
                        session.getSymbolBar().addSymbol("tab");
                        return true;
                    case KeyEvent.KEYCODE_K:
                        // Ctrl+K toggles the symbol bar directly, ignoring the show preference.
                        if(this.symbolBar.getVisibility() == View.VISIBLE)
                            symbolBar.setVisibility(View.GONE);
                        else  symbolBar.setVisibility(View.VISIBLE);
                        return true;
                    case KeyEvent.KEYCODE_L:
                        session.getSymbolBar().addSymbol("quickselection");
                        return true;
                    case KeyEvent.KEYCODE_M:
                        session.getSymbolBar().addSymbol("insert");
                        return true;
                    case KeyEvent.KEYCODE_N:
                        session.getSymbolBar().addSymbol("anchor");
                        return true;
                    case KeyEvent.KEYCODE_O:
                        session.getSymbolBar().addSymbol("sortlines");
                        return true;
                    case KeyEvent.KEYCODE_P:
                        session.getSymbolBar().addSymbol("printpreview");
                        return true;
                    case KeyEvent.KEYCODE_Q:
                        session.getSymbolBar().addSymbol("cancel");
                        return true;
                    case KeyEvent.KEYCODE_R:
                        session.getSymbolBar().addSymbol("regexreplace");
                        return true;
                    // Ctrl+S without Shift closes the editor through finish, which saves first.
                    case KeyEvent.KEYCODE_S:
                        if(event.isShiftPressed())
                            session.getSymbolBar().addSymbol("superscript");
                        else
                            finish();
                        return true;
                    case KeyEvent.KEYCODE_T:
                        session.getSymbolBar().addSymbol("table");
                        return true;
                    case KeyEvent.KEYCODE_U:
                        session.getSymbolBar().addSymbol("underline");
                        return true;
                    case KeyEvent.KEYCODE_V:
                        session.getSymbolBar().addSymbol("paste");
                        return true;
                    case KeyEvent.KEYCODE_W:
                        session.getSymbolBar().addSymbol("redo");
                        return true;
                    case KeyEvent.KEYCODE_X:
                        session.getSymbolBar().addSymbol("cut");
                        return true;
                    case KeyEvent.KEYCODE_Y:
                        session.getSymbolBar().addSymbol("codeblock");
                        return true;
                    case KeyEvent.KEYCODE_Z:
                        if(event.isShiftPressed())
                            session.getSymbolBar().addSymbol("redo");
                        else
                            session.getSymbolBar().addSymbol("undo");
                        return true;
                }
            }

            // Keys that have no Ctrl key-down mapping fall through to the default dispatch.
            return super.dispatchKeyEvent(event);

        }
    }

    @Override
    public void finish() {
        saveState();
        super.finish();
    }

    /**
     * Reads the host picked by setLivePreviewVisible, so onCreate must have run first.
     */
    public boolean isLivePreviewVisible() {
        return livePreviewHost.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Processed later by handlePendingResult() in onResume
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.resultIntent = data;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
            // Keeps the cursor position in preferences, then reruns preview placement with the
            // visibility unchanged, so the preview moves to the host for the new orientation.
            AppPreferences.getInstance().setSelStart(editorText.getSelectionStart());
            setLivePreviewVisible(livePreviewShown);
    }


    public EditScrollView livePreviewScroll;

    /**
     * Host that currently holds livePreviewContainer; reassigned on every setLivePreviewVisible
     * call.
     */
    private ViewGroup livePreviewHost;
    private ScrollSyncWebClient livePreviewController;
    MainWebView livePreviewWeb;
    public LinearLayout editorContainer;
    public EditScrollView editorScroll;
    public UndoManager undoManager;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);

        // The controller is created first, because loadDocument and the views below are reached
        // through it.
        session = new EditController(this);

        livePreviewShown = false;

        // Sets the name and path on the session and sets the state holder's baseline before the
        // editor is filled.
        String text = loadDocument();


        editorText =session.getEditor();
        editorText.applyTypeface(this);

        searchField = findViewById(R.id.etSearch);
         TextView searchIcon = findViewById(R.id.tvSearch);
         TextView searchClear = findViewById(R.id.tvSearchDelete);
        editorContainer = findViewById(R.id.etLO);

        symbolBar = findViewById(R.id.buttonsLinearLayout);
        editorScroll = findViewById(R.id.etScrollView);
        Fab fab = findViewById(R.id.edit_fab);


        //LivePreview container
        livePreviewContainer = (LinearLayout) View.inflate(this, R.layout.edit_livepreview, null);

        livePreviewScroll = livePreviewContainer.findViewById(R.id.sv_lp2);
        livePreviewWeb = livePreviewContainer.findViewById(R.id.live_preview2);

        searchField.init(session);

        searchField.setHideViews(session.getStatsView(),session.getSymbolScroll(),session.getSwitchSymbolsView());

       // With wrapped content or unlimited lines, the horizontal scroll view is emptied and
       // removed, and the main editor window takes its place at the same index with the same
       // layout parameters, so the editor no longer sits in horizontal scrolling.
       if(AppPreferences.getInstance().isEtWrappedContent() || AppPreferences.getInstance().isUnlimitedLines()){
            View vMainWindow = findViewById(R.id.etMainWindow);
            HorizontalScrollView hsView = findViewById(R.id.etHSV);
            ViewGroup hsParent = (ViewGroup) hsView.getParent();
            ViewGroup.LayoutParams lps = hsView.getLayoutParams();
            int hsIndex = hsParent.indexOfChild(hsView);

            hsView.removeAllViews();
            hsParent.removeView(hsView);
            hsParent.addView(vMainWindow, hsIndex, lps);
        }

        // Only hidden here; handlePendingResult and the keyboard layout listener may show it
        // again.
        if(!AppPreferences.getInstance().isSbShow())
            symbolBar.setVisibility(View.GONE);

        session.getLivePreviewIcon().setOnClickListener((View v)-> toggleLivePreview(v));

        // The floating button gets a FinishOnClickListener only when its preference is on;
        // otherwise it slides out.
        if(AppPreferences.getInstance().isEditSaveFab())
            fab.setOnClickListener(new FinishOnClickListener(this));
        else fab.slideOutHorizontal();

        session.getSymbolBar().refresh(false);

        editorScroll.setSmoothScrollingEnabled(true);



        ThemeApplier appliers = new ThemeApplier(session);
        appliers.applyWindowTheme(this,searchField, session.getStatsView(),searchIcon,searchClear,
                session.getLivePreviewIcon());
        appliers.applyEditorTheme(editorText, editorContainer);

        session.getSwitchSymbolsView().setOnTouchListener((v, event)->onEditorTouch(v, event));

        session.getSwitchSymbolsView().setOnLongClickListener((v)-> onSymbolBarLongClick(v));
        searchClear.setOnClickListener((v)->clearSearchField(v));

        // Must exist before the setLivePreviewVisible call below, which calls detachListeners on
        // it.
        livePreviewController = new ScrollSyncWebClient(session, livePreviewWeb, editorScroll, livePreviewScroll);

        // A "cancel_edit" broadcast discards the edit: cancelled makes saveState take the stored
        // file text instead of saving the editor. The cursor is moved to 0 first, so the selection
        // start that saveState records is 0.
        cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action != null && action.equals("cancel_edit")) {
                    EnotesApp.showError("Cancel editing");
                    editorText.setSelection(0);
                    cancelled = true;
                    finish();
                }
            }
        };

         // livePreviewShown is still false here, so this places the preview container but keeps it
         // hidden.
         setLivePreviewVisible(livePreviewShown);

        editorText.setSpannableText(text);
        searchField.setText(AppPreferences.getInstance().getFilterText());

        editorText.requestFocus();

        // The saved offset may exceed the current text length; setSelection then throws and the
        // cursor falls back to 0.
        try{
            editorText.setSelection(Global.getIntValue(session.getFilePath()));
        }catch (Throwable e){
            editorText.setSelection(0);
        }

         // onStart, which runs after onCreate, attaches it, and onPause detaches it.
         undoManager = new UndoManager(session);
        new TextZoomListener(this, editorText).attach();
    }

    /**
     * Reads the note location from the launch intent. If Global holds pending text for this path,
     * that text is used instead of the file. A failure to set the state holder's baseline is shown
     * as a message and does not stop the load.
     */
    private String loadDocument() {
        launchIntent = getIntent();
        session.setName(launchIntent.getStringExtra("currentDirectory"));
        session.setPath(launchIntent.getStringExtra("currentFile"));
        session.setModified(NoteFile.isTextFile(session.getFilePath()));

        // The live preview toggle is shown only for text files.
        if(!session.isTextFile()) session.getLivePreviewIcon().setVisibility(View.GONE);
        else
            session.getLivePreviewIcon().setVisibility(View.VISIBLE);

        String text;
        NoteFile note = new NoteFile(session.getFilePath());
        if(!Global.isPendingPath(session.getFilePath())) text = note.readText();
        else text = Global.takePendingText();

        try{session.getStateHolder().update(text);} catch(Exception e){ EnotesApp.showMessage(e.toString());}
        return text;

    }

    @Override
    protected void onPause() {
        // Pairs with attachToWindow in onResume, which is guarded by the same preference.
        if(AppPreferences.getInstance().isHideSbOnFullScreen())
            symbolBar.detachFromWindow();

        // The current size is written back only when it differs from the stored one.
        if(AppPreferences.getInstance().getEditFontSize() != textSize)
            AppPreferences.getInstance().setEditFontSize(textSize);
        undoManager.detach(this);
        // Pairs with the registration in onResume.
        unregisterReceiver(cancelReceiver);

        Editable text = searchField.getText();
        if(text != null)
            AppPreferences.getInstance().setFilterText(text.toString());

        // Saves on every pause, so leaving the app keeps the text.
        saveState();

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state holder's hash and length are kept across recreation.
        outState.putString("DocumentSha", session.getStateHolder().getSha());
        outState.putInt("DocumentLength", session.getStateHolder().getLength());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these values replace the baseline that loadDocument set from the
        // loaded text; missing keys fall back to an empty hash and length 0.
        session.getStateHolder().setSha(savedInstanceState.getString("DocumentSha", ""));
        session.getStateHolder().setLength( savedInstanceState.getInt("DocumentLength", 0));
        super.onRestoreInstanceState(savedInstanceState);
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        EnotesApp.setNavigationBarBlack(this);

        if(AppPreferences.getInstance().isHideSbOnFullScreen())
            symbolBar.attachToWindow(this);

        // Re-read on each resume and written back in onPause when it has changed.
        textSize = AppPreferences.getInstance().getEditFontSize();
        // Applied in scaled pixels, so the system font scale applies as well.
        editorText.setTextSize(TypedValue.COMPLEX_UNIT_SP ,textSize);
        if(!AppPreferences.getInstance().isShowStatistics())
            session.getStatsView().setVisibility(View.GONE);

        // Registered here and unregistered in onPause, so "cancel_edit" is handled only while the
        // screen is resumed.
        // Not exported: only this app's own broadcast (ToolbarItem sets the package) reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(cancelReceiver, new IntentFilter("cancel_edit"), Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(cancelReceiver, new IntentFilter("cancel_edit"));
        // The keep-screen-on flag follows the preference on every resume.
        if(AppPreferences.getInstance().isKeepScreenOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs last, once the views and receiver are ready, to act on any result stored by
        // onActivityResult.
        handlePendingResult();

    }

    @Override
    protected void onStart() {
        // undoManager is already set, because onCreate precedes onStart.
        undoManager.attach();
        super.onStart();
    }



}
