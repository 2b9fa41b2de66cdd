/*
 * Holds the main activity's views, its helper objects and the screen's changing state (open
 * folder, note text, busy and drawer-lock flags, and a pending copy or move), so that helpers can
 * reach all of it through one object. The constructor looks most views up by id once and creates
 * the file opener, file actions and reader-mode toggle, each given this screen. initHelpers then
 * creates the file list loader, the filter controller and the item click listener. Helpers read
 * and change the shared state through the getters and setters here. A few getters look their view
 * up again on every call instead of keeping a field.
 */
package com.belveren.enotes.appcontext;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belveren.enotes.DocumentState;
import com.belveren.enotes.FileActions;
import com.belveren.enotes.FileFilterController;
import com.belveren.enotes.FileNavigatorButton;
import com.belveren.enotes.FileOpener;
import com.belveren.enotes.MAToolbar;
import com.belveren.enotes.Main;
import com.belveren.enotes.R;
import com.belveren.enotes.RightDrawer;
import com.belveren.enotes.browser.ReaderModeToggle;
import com.belveren.enotes.e.ListViewBuffer;
import com.belveren.enotes.console.ConsoleView;
import com.belveren.enotes.fabs.FabForMainActivity;
import com.belveren.enotes.filebrowser.FileAdapter;
import com.belveren.enotes.filebrowser.FileItemClickListener;
import com.belveren.enotes.filebrowser.FileListLoader;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.webviews.MainWebView;

// Хранит актуальное состояние главной страницы и все ссылки на вспомогательные классы,
// использующиеся в дальнейшем на главном экране программы
public class MainScreen extends DocumentState {
    /**
     * Created with this screen; openDocument hands every open request to it.
     */
    private final FileOpener documentLoader;
    // Текущая открытая в browser папка
    private String currentPath;
    private String noteText;
    private final MAToolbar toolbar;
    private DrawerLayout startDrawer;
    private LinearLayout pasteMenu;
    private RightDrawer rightDrawer;
    /**
     * Set only together with pendingFile through setPendingTransfer: true means the pending file
     * is to be moved, false that it is to be copied.
     */
    private boolean pendingMove;
    private boolean drawerLocked;
    private boolean busy;
    private Main main;
    private ListViewBuffer navList;
    private MainWebView webView;
    private TextView debugView;
    private FileNavigatorButton sortButton;
    private FabForMainActivity fab;
    private FabForMainActivity fab2;
    private FabForMainActivity fabUp;
    private FileAdapter adapter;
    private MenuItem contextMenuItem;
    private NoteFile pendingFile;
    private FileFilterController panelController;
    private FileListLoader fileDrawer;
    private final FileActions fileActions;
    private final ConsoleView console;
    private final ReaderModeToggle screenController;

    /**
     * initHelpers runs last, so the helpers it creates see every view field below already
     * assigned, and toolbar is set before toolbar.setUp uses it.
     */
    public MainScreen(Main m) {

        main=m;
        pendingMove=false;

        activity=m;

        console = new ConsoleView(m);

        toolbar=m.findViewById(R.id.myToolbar);
        snackbarParent=m.findViewById(R.id.coordinator_layout);

        documentLoader =new FileOpener(this);

        webView = m.findViewById(R.id.html_mode);
        pasteMenu = m.findViewById(R.id.llPasteMenu);
        navList = m.findViewById(R.id.navList);
        debugView = m.findViewById(R.id.debug);
        sortButton = m.findViewById(R.id.btFileSort);
        fab = m.findViewById(R.id.fab);
        fab2 = m.findViewById(R.id.fab2);
        fabUp = m.findViewById(R.id.fabUp);
        startDrawer = m.findViewById(R.id.start_drawer_layout);
        rightDrawer = m.findViewById(R.id.drawer_layout);

        fileActions=new FileActions(this);
        screenController =new ReaderModeToggle(this);

        initHelpers();
    }

    /**
     * The FileItemClickListener instance is not kept here; it receives this screen in its
     * constructor. The console starts hidden.
     */
    private void initHelpers() {
        fileDrawer=new FileListLoader(this);
        panelController=new FileFilterController(this);
        new FileItemClickListener(this);
        toolbar.setUp(main);
        console.hide();
    }

    public NoteFile getPendingFile() {
        return pendingFile;
    }

    public MenuItem getContextMenuItem() {
        return contextMenuItem;
    }
    public LinearLayout getPasteMenu() {
        return pasteMenu;
    }
    public DrawerLayout getStartDrawer() {
        return startDrawer;
    }
    public ReaderModeToggle getScreenController() {
        return screenController;
    }
    public MAToolbar getToolbar() {
        return toolbar;
    }
    public boolean isBusy() {
        return busy;
    }
    public boolean isPendingMove() {
        return pendingMove;
    }
    public boolean isDrawerLocked() {
        return drawerLocked;
    }
    public Main getMain() {
        return main;
    }


    public void openDocument(String name){
        documentLoader.openFile(name);
    }

    public void setAdapter(FileAdapter adapter) {
        this.adapter = adapter;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public void setDrawerLocked(boolean drawerLocked) {
        this.drawerLocked = drawerLocked;
    }

    public void setContextMenuItem(MenuItem contextMenuItem) {
        this.contextMenuItem = contextMenuItem;
    }

    /**
     * DrawerContextMenu calls this with false for "copy" and true for "move", right after making
     * the paste menu visible, so the flag and file always change together.
     */
    public void setPendingTransfer(boolean isMove, NoteFile file) {
        this.pendingMove = isMove;
        this.pendingFile= file;
    }

    public void setStartDrawer(DrawerLayout startDrawer) {
        this.startDrawer = startDrawer;
    }

    /**
     * The view is looked up on every call, and attachHost(this) runs again each time before it is
     * returned.
     */
    public MainWebView getDrawerWebView() {
    ((MainWebView)main.findViewById(R.id.start_drawer_html)).attachHost(this);
    return main.findViewById(R.id.start_drawer_html);
    }

    public MainWebView getWebView() {
        return webView;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
    /**
     * Looked up by id on each call rather than cached in a field.
     */
    public ImageView getFixedDrawerButton() { return main.findViewById(R.id.btFixedDrawer); }

    /**
     * Closes the drawer when locking is allowed or the lock preference is off. For example, with
     * the lock preference on and canLockDrawer false, the drawer stays open. The drawer is found
     * again by the same id that was used for the rightDrawer field.
     */
    public void hideRightDrawer() {
        if (AppPreferences.getInstance().canLockDrawer() || !AppPreferences.getInstance().isLockDrawer()) {
            ((RightDrawer)getMain().findViewById(R.id.drawer_layout)).closeDrawers();
        }
    }

    public ConsoleView getConsole() { return console; }
    public FileListLoader getFileDrawer() {
        return fileDrawer;
    }
    public FileAdapter getAdapter() {
        return adapter;
    }
    public FileNavigatorButton getSortButton() {
        return sortButton;
    }
    /**
     * Looked up by id on each call, like the fixed drawer button and the index button below.
     */
    public ImageView getReaderModeButton() { return main.findViewById(R.id.btReaderMode);
    }
    public String getCurrentPath() {
        return currentPath;
    }
    public TextView getDebugView() {
        return debugView;
    }
    public String getNoteText() {
        return noteText;
    }
    public RightDrawer getRightDrawer() {
        return rightDrawer;
    }

    public ListViewBuffer getNavList() {
        return navList;
    }
    public FabForMainActivity getFab() {
        return fab;
    }
    public FabForMainActivity getFab2() {
        return fab2;
    }
    public FabForMainActivity getFabUp() {
        return fabUp;
    }
    public FileOpener getDocumentLoader() { return documentLoader; }
    public FileFilterController getPanelController() {
        return panelController;
    }

    public ImageView getImageIndexButton() {
        return main.findViewById(R.id.imageIndex);
    }
    public FileActions getFileActions() { return fileActions; }
}
