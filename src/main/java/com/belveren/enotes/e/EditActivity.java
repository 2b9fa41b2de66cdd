/*
 * Hosts the note editor screen: it loads a document's text into the editor, wires the search
 * field, symbol bar, floating button, live preview and touch handlers in onCreate, and saves the
 * text when paused or finished. Most editing actions go through the EditorContext's action runner,
 * started from Ctrl key shortcuts or from results of child activities. Those results are stored in
 * onActivityResult and acted on in the next onResume. Saving writes the file only when the session
 * reports a change, and the session's SHA and length survive recreation through the instance state
 * bundle. A cancel broadcast makes the closing save take the file's text instead of the editor's.
 */
package com.belveren.enotes.e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveren.enotes.AppLog;
import com.belveren.enotes.AppSettings;
import com.belveren.enotes.Fab;
import com.belveren.enotes.G;
import com.belveren.enotes.MyWebView;
import com.belveren.enotes.R;
import com.belveren.enotes.SBPfcs;
import com.belveren.enotes.files.DocumentStore;

public class EditActivity extends android.support.v7.app.e {
    /**
     * Font size in sp, applied to the editor in onResume; onPause writes it back to AppSettings
     * when it differs, so code that changes this public field changes the stored setting.
     */
    public int fontSize;
    private ViewGroup livePreviewContainer;
    private EditorContext editorContext;
    private Fab editFab;
    public EditScrollView mainScrollView;
    public LinearLayout editTextLayout;
    public SymbolBarLayout symbolBar;
    public LinearLayout livePreviewView;
    public EditScrollView livePreviewScrollView;
    MyWebView livePreviewWebView;
    private ETM editText;
    /**
     * Launching intent, reused as the result intent so the directory and file extras go back to
     * the caller.
     */
    private Intent currentIntent;
    private LivePreviewHelper livePreviewController;
    /**
     * Requested preview state kept by updateLivePreview; isLivePreviewVisible reads the
     * container's visibility instead.
     */
    private boolean livePreviewVisible;
    public SaveManager autoSaver;
    private BroadcastReceiver cancelReceiver;
    /**
     * Set only by the cancel broadcast; makes saveDocument take the file's text instead of the
     * editor's.
     */
    private boolean cancelled;
    /**
     * Result of the last child activity, held until handleActivityResult runs in onResume; a
     * requestCode of 0 means no result is pending.
     */
    private Intent resultIntent;
    private int requestCode=0;
    private int resultCode;
    private SearchEditText searchEditText;
    private TextView searchLabelView;
    private TextView searchDeleteView;

    /**
     * Shortcuts apply only when the editor is not full screen and hardware shortcuts are enabled.
     * Only key-down events with Ctrl held are consumed; key-ups and unmapped keys reach the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (AppSettings.get().isFullScreenEditor())
            return super.dispatchKeyEvent(e);

        if (!AppSettings.get().hasHardwareShortcuts())
            return super.dispatchKeyEvent(e);
        // Ctrl shortcuts from a hardware keyboard
        if (e.getAction() == KeyEvent.ACTION_DOWN
                && e.isCtrlPressed()) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_5:
                    editorContext.getActionRunner().run("totop");
                    return true;
                case KeyEvent.KEYCODE_6:
                    editorContext.getActionRunner().run("tobottom");
                    return true;
                case KeyEvent.KEYCODE_A:
                    editorContext.getActionRunner().run("selectall");
                    return true;
                case KeyEvent.KEYCODE_B:
                    editorContext.getActionRunner().run("bold");
                    return true;
                case KeyEvent.KEYCODE_C:
                    if (e.isShiftPressed())
                        editorContext.getActionRunner().run("codeblock");
                    else
                        editorContext.getActionRunner().run("copy");
                    return true;
                case KeyEvent.KEYCODE_D:
                    editorContext.getActionRunner().run("date");
                    return true;
                case KeyEvent.KEYCODE_E:
                    editorContext.getActionRunner().run("strikethrough");
                    return true;
                case KeyEvent.KEYCODE_F:
                    if (e.isShiftPressed())
                        editorContext.getActionRunner().run("footnote");
                    else
                        editorContext.getActionRunner().run("fontcolor");
                    return true;
                case KeyEvent.KEYCODE_G:
                    editorContext.getActionRunner().run("img");
                    return true;
                case KeyEvent.KEYCODE_H:
                    if (e.isShiftPressed())
                        editorContext.getActionRunner().run("help");
                    else
                        editorContext.getActionRunner().run("highlight");
                    return true;
                case KeyEvent.KEYCODE_I:
                    editorContext.getActionRunner().run("italic");
                    return true;
                case KeyEvent.KEYCODE_J:
                    editorContext.getActionRunner().run("tab");
                    return true;
                // Ctrl+K toggles the symbol bar directly, without the action runner, and leaves
                // the stored symbol bar setting unchanged.
                case KeyEvent.KEYCODE_K:
                    if (symbolBar.getVisibility() == View.VISIBLE)
                        symbolBar.setVisibility(View.GONE);
                    else
                        symbolBar.setVisibility(View.VISIBLE);
                    return true;
                case KeyEvent.KEYCODE_L:
                    editorContext.getActionRunner().run("quickselection");
                    return true;
                case KeyEvent.KEYCODE_M:
                    editorContext.getActionRunner().run("insert");
                    return true;
                case KeyEvent.KEYCODE_N:
                    editorContext.getActionRunner().run("anchor");
                    return true;
                case KeyEvent.KEYCODE_O:
                    editorContext.getActionRunner().run("sortlines");
                    return true;
                case KeyEvent.KEYCODE_P:
                    editorContext.getActionRunner().run("printpreview");
                    return true;
                case KeyEvent.KEYCODE_Q:
                    editorContext.getActionRunner().run("cancel");
                    return true;
                case KeyEvent.KEYCODE_R:
                    editorContext.getActionRunner().run("regexreplace");
                    return true;
                // Ctrl+S without Shift closes the editor, and finish saves first.
                case KeyEvent.KEYCODE_S:
                    if (e.isShiftPressed())
                        editorContext.getActionRunner().run("superscript");
                    else
                        finish();
                    return true;
                case KeyEvent.KEYCODE_T:
                    editorContext.getActionRunner().run("table");
                    return true;
                case KeyEvent.KEYCODE_U:
                    editorContext.getActionRunner().run("underline");
                    return true;
                case KeyEvent.KEYCODE_V:
                    editorContext.getActionRunner().run("paste");
                    return true;
                // Ctrl+W is a second redo binding, alongside Ctrl+Shift+Z.
                case KeyEvent.KEYCODE_W:
                    editorContext.getActionRunner().run("redo");
                    return true;
                case KeyEvent.KEYCODE_X:
                    editorContext.getActionRunner().run("cut");
                    return true;
                // Ctrl+Y runs the same codeblock action as Ctrl+Shift+C.
                case KeyEvent.KEYCODE_Y:
                    editorContext.getActionRunner().run("codeblock");
                    return true;
                case KeyEvent.KEYCODE_Z:
                    if (e.isShiftPressed())
                        editorContext.getActionRunner().run("redo");
                    else
                        editorContext.getActionRunner().run("undo");
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(e);
    }

    /**
     * Every close, including Ctrl+S and the cancel broadcast, runs saveDocument first, so the
     * result is set before the activity finishes.
     */
    @Override
    public void finish() {
        saveDocument();
        super.finish();
    }

    /**
     * Only records the result. When returning from the child activity, Android calls onResume
     * after this method, and handleActivityResult acts on the result there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.requestCode=requestCode;
        this.resultCode=resultCode;
        this.resultIntent=data;
    }

    /**
     * Stores the cursor and rebuilds the preview layout, because the container used depends on
     * orientation; the current shown or hidden state is kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppSettings.get().setCursorPosition(editText.getSelectionStart());
        updateLivePreview(livePreviewVisible);
    }

    /**
     * Order matters here: editorContext must exist before loadDocument sets its directory and
     * file, livePreviewController must exist before updateLivePreview calls its stop, and
     * autoSaver must be created before onStart uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_activity);
        editorContext = new EditorContext(this);
        livePreviewVisible = false;
        final String content = loadDocument();
        editText = editorContext.getEditText();
        editText.setActivity(this);
        FrameLayout root = (FrameLayout) findViewById(R.id.etActivity);
        searchEditText = (SearchEditText) findViewById(R.id.etSearch);
        searchLabelView = (TextView) findViewById(R.id.tvSearch);
        searchDeleteView = (TextView) findViewById(R.id.tvSearchDelete);
        editTextLayout = (LinearLayout) findViewById(R.id.etLO);
        symbolBar = (SymbolBarLayout) findViewById(R.id.buttonsLinearLayout);
        mainScrollView = (EditScrollView) findViewById(R.id.etScrollView);
        editFab = (Fab) findViewById(R.id.edit_fab);

        livePreviewView = (LinearLayout) View.inflate(this, R.layout.edit_livepreview, null);
        livePreviewScrollView = (EditScrollView) livePreviewView.findViewById(R.id.sv_lp2);
        livePreviewWebView = (MyWebView) livePreviewView.findViewById(R.id.live_preview2);
        searchEditText.attach(editorContext);
        searchEditText.setHiddenViews(editorContext.getSearchPanel(), editorContext.getSearchToolbar(), editorContext.getEditSurface());

        // In compact or full-screen mode the horizontal scroll view is emptied and removed, and
        // the etMainWindow view takes its slot with the same child index and layout params.
        if (AppSettings.get().hasCompactToolbar() || AppSettings.get().isFullScreenEditor()) {
            View symbolLayout = findViewById(R.id.etMainWindow);
            HorizontalScrollView sc = (HorizontalScrollView) findViewById(R.id.etHSV);
            ViewGroup parent = (ViewGroup) sc.getParent();
            ViewGroup.LayoutParams lp = sc.getLayoutParams();
            int index = parent.indexOfChild(sc);
            sc.removeAllViews();
            parent.removeView(sc);
            parent.addView(symbolLayout, index, lp);
        }

        if (!AppSettings.get().isSymbolBarEnabled())
            symbolBar.setVisibility(View.GONE);

        editorContext.getPreviewToggle().setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (AppSettings.get().isTapToShowPreview())
                    updateLivePreview(!livePreviewVisible);
            }


        });

        if (AppSettings.get().isFabEnabled())
            editFab.setOnClickListener(new FabClickListener(this));
        else
            editFab.hide();

        // The action runner starts inactive; the touch listener below turns it on for taps
        // released inside the edit surface.
        editorContext.getActionRunner().setActive(false);
        mainScrollView.setSmoothScrollingEnabled(true);
        ToolbarBinder binder = new ToolbarBinder(editorContext);
        binder.bindSearchBar(this, searchEditText, editorContext.getSearchPanel(), searchLabelView,
                searchDeleteView, editorContext.getPreviewToggle());
        binder.bindEditor(editText, editTextLayout);

        // An ACTION_UP outside the surface's measured bounds, for example a release at x = -5,
        // deactivates the runner, and one inside activates it. Returning false leaves the event to
        // the surface's own handling.
        editorContext.getEditSurface().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if ((event.getX() < 0) || (event.getY() < 0) ||
                            (event.getX() > v.getMeasuredWidth()) ||
                            (event.getY() > v.getMeasuredHeight())
                            ) {
                        editorContext.getActionRunner().deactivate();
                    } else {
                        editorContext.getActionRunner().setActive(true);
                    }
                }

                // The redraw is posted so that it runs after the current touch event has been
                // handled.
                Handler handle = new Handler(Looper.getMainLooper());
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        symbolBar.invalidate();
                    }
                });
                return false;
            }
        });

        // Long press opens SBPfcs with request code 38; for any result code, handleActivityResult
        // then toggles the symbol bar mode. Returning true consumes the long press.
        editorContext.getEditSurface().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(EditActivity.this, SBPfcs.class);
                startActivityForResult(intent, 38);
                return true;
            }
        });


        // With an empty pattern the search clears the highlight, whether it runs from the text
        // watcher or from the focus gain that requestFocus triggers.
        searchDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                AppSettings.get().setSearchText("");
                searchEditText.requestFocus();
            }
        });


        livePreviewController = new LivePreviewHelper(editorContext,livePreviewWebView,mainScrollView,livePreviewScrollView);


        // Registered in onResume and unregistered in onPause, so a cancel_edit broadcast is
        // handled only while the activity is resumed.
        cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (action.equals("cancel_edit")) {
                    AppLog.debug("Cancel editing");
                    editText.setSelection(0);
                    cancelled = true;
                    EditActivity.this.finish();
                }
            }
        };

        // livePreviewVisible is false at this point, so the preview is placed in its container but
        // left hidden.
        updateLivePreview(livePreviewVisible);

        editText.setSpannableText(content);
        searchEditText.setText(AppSettings.get().getSearchText());
        editText.requestFocus();

        // The stored cursor can lie past the end of the loaded text; setSelection then throws, and
        // the cursor falls back to 0.
        try {
            editText.setSelection(G.getSavedCursor(editorContext.getContext()));
        } catch (Throwable t) {
            editText.setSelection(0);
        }

        autoSaver = new SaveManager(editorContext);

    }

    /**
     * Undoes onResume's listener and receiver registrations, stores the font size and search text,
     * and saves. A normal close saves in both finish and here, but rememberFile writes the file a
     * second time only if the text changed in between.
     */
    @Override
    protected void onPause() {
        if (AppSettings.get().usesSymbolBarListener())
            symbolBar.detachLayoutListener();
        if (AppSettings.get().getFontSize() != fontSize)
            AppSettings.get().setFontSize(fontSize);

        autoSaver.onPause(this);
        unregisterReceiver(cancelReceiver);
        AppSettings.get().setSearchText(searchEditText.getText().toString());
        saveDocument();
        super.onPause();
    }

    /**
     * Runs after onCreate, so it overwrites the SHA that loadDocument computed with the one saved
     * before recreation.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        editorContext.getSession().setSha(savedInstanceState.getString("DocumentSha"));
        editorContext.getSession().setLength(savedInstanceState.getInt("DocumentLength"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reapplies settings that may have changed while paused (font size, search panel,
     * keep-screen-on), registers the cancel receiver, and then handles any stored child activity
     * result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.setActivity(this);
        if (AppSettings.get().usesSymbolBarListener())
            symbolBar.attachLayoutListener(this);
        fontSize = AppSettings.get().getFontSize();
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        if (!AppSettings.get().isSearchPanelEnabled())
            editorContext.getSearchPanel().setVisibility(View.GONE);
        registerReceiver(cancelReceiver, new IntentFilter("cancel_edit"));
        if (AppSettings.get().isKeepScreenOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handleActivityResult();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("DocumentSha", editorContext.getSession().getSha());
        savedInstanceState.putInt("DocumentLength", editorContext.getSession().getLength());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Detaches and hides the preview from both containers, then picks the horizontal container
     * only in portrait with the horizontal setting on; landscape always uses the vertical one.
     * Clearing both containers first means the preview view is detached before it is added again,
     * since a view can have only one parent. The view is added even when it stays hidden.
     */
    private void updateLivePreview(boolean show) {


        ViewGroup livePreviewContainerH = (ViewGroup) findViewById(R.id.fl_lp_container_h);
        ViewGroup livePreviewContainerV = (ViewGroup) findViewById(R.id.fl_lp_container_v);

        View splitBarH = findViewById(R.id.v_lp_bar_h);
        View splitBarV = findViewById(R.id.v_lp_bar_v);

        livePreviewContainerH.removeAllViews();
        livePreviewContainerV.removeAllViews();

        livePreviewContainerH.setVisibility(View.GONE);
        livePreviewContainerV.setVisibility(View.GONE);

        splitBarH.setVisibility(View.GONE);
        splitBarV.setVisibility(View.GONE);

        // The controller is stopped on every rebuild and restarted only when show is true.
        livePreviewController.stop();
        View splitBar;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                AppSettings.get().isLivePreviewHorizontal()) {
            splitBar = splitBarH;
            livePreviewContainer = livePreviewContainerH;
        } else {
            splitBar = splitBarV;
            livePreviewContainer = livePreviewContainerV;
        }

        livePreviewContainer.addView(livePreviewView);

        if (show) {
            livePreviewVisible = true;
            livePreviewController.start();
            livePreviewContainer.setVisibility(View.VISIBLE);
            splitBar.setVisibility(View.VISIBLE);
            if (editText != null)
                editorContext.getLivePreviewUpdater().refresh();
        } else {
            livePreviewController.stop();
            livePreviewContainer.setVisibility(View.GONE);
            splitBar.setVisibility(View.GONE);
            livePreviewVisible = false;
        }
    }

    /**
     * Writes content to the file only when the session reports a change, then updates the session
     * SHA so that an identical later save is skipped. Returns whether a write happened;
     * saveDocument ignores this value.
     */
    private boolean rememberFile(String content) {
        G.saveCursorPosition(editorContext.getContext(), editText.getSelectionStart());
        if (editorContext.getSession().hasChanged(content)) {
            new DocumentStore(editorContext.getContext()).saveToFile(this, content);
            G.setSaved(true);
            editorContext.getSession().updateSha(content);
            return true;
        }
        return false;
    }

    /**
     * Acts once on the result stored by onActivityResult and resets requestCode to 0 at the end.
     * Code 37 with RESULT_OK inserts the chosen file through FileInserter. Code 40 with RESULT_OK
     * reads a path extra, logs it and runs paste. Code 38 toggles the symbol bar mode for any
     * result code, and other codes are only reset.
     */
    private void handleActivityResult() {


        if (requestCode==0)return;

        if (requestCode==37&&resultCode==RESULT_OK){
            if (resultIntent == null) return;
            FileInserter.PathCallback callback = new FileInserter.PathCallback() {
                @Override
                public void onPathResult(String result) {
                    editorContext.getTextInserter().insertAt(editText, result, 0, 0);
                }
            };

            new FileInserter(editorContext, callback).insertFile(editorContext.getCurrentDirectory(), resultIntent.getData());
        } else if (requestCode==40&&resultCode==RESULT_OK){
            String path = resultIntent.getStringExtra("path");
            if (path.isEmpty()) return;
            AppLog.info("file://" + path);
            editorContext.getActionRunner().run("paste");

        } else if (requestCode==38){
            editorContext.getActionRunner().setActive(false);
            AppSettings.get().toggleSymbolBarMode();
            if (!AppSettings.get().isSymbolBarEnabled())
                symbolBar.setVisibility(View.GONE);
        }

        requestCode=0;
        resultIntent=null;
    }

    /**
     * Reads the container's visibility, which updateLivePreview keeps in step with
     * livePreviewVisible. updateLivePreview must have run once first, so that livePreviewContainer
     * is set.
     */
    public boolean isLivePreviewVisible() {
        return livePreviewContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the directory and file on editorContext, shows or hides the preview toggle, and returns
     * the text to edit. The file taken from the intent is replaced by the result of
     * DocumentStore.resolveFile. The text is read from the file when G.hasSavedText is false and
     * taken from G.getSavedText otherwise. A failure while updating the session SHA is logged and
     * the text is still returned.
     */
    private String loadDocument() {
        currentIntent = getIntent();
        editorContext.setCurrentDirectory(currentIntent.getStringExtra("currentDirectory"));
        editorContext.setCurrentFile(currentIntent.getStringExtra("currentFile"));
        editorContext.setCurrentFile(DocumentStore.resolveFile(editorContext.getContext()));
        if (!editorContext.hasPreviewToggle()) editorContext.getPreviewToggle().setVisibility(View.GONE);
        else editorContext.getPreviewToggle().setVisibility(View.VISIBLE);
        DocumentStore f = new DocumentStore(editorContext.getContext());
        String str = null;


        if (!G.hasSavedText(editorContext.getContext()))
            str = f.readFile();
        else
            str = G.getSavedText();
        try {
            editorContext.getSession().updateSha(str);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }

        return str;
    }


    /**
     * autoSaver is created at the end of onCreate, which Android always runs before onStart.
     */
    @Override
    protected void onStart() {
        autoSaver.onStart();
        super.onStart();
    }


    /**
     * Called from finish and onPause. A cancelled edit takes the file's text and skips
     * rememberFile, so editor changes are not written to the file; otherwise the editor text goes
     * through rememberFile. In both cases the text is passed to G.saveText, and the launching
     * intent, carrying the current directory and file extras, is set as a RESULT_OK result.
     */
    private void saveDocument() {

        String content;

        if (cancelled)
            content = new DocumentStore(editorContext.getContext()).readFile();
        else {
            content = editText.getText().toString();
            rememberFile(content);
        }
        AppSettings.get().setCursorPosition(editText.getSelectionStart());
        G.saveText(content, editorContext.getContext());

        currentIntent.putExtra("currentDirectory", editorContext.getCurrentDirectory());
        currentIntent.putExtra("currentFile", editorContext.getCurrentFile());
        setResult(RESULT_OK, currentIntent);
    }




}
