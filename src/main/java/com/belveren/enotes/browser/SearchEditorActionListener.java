/*
 * Starts a search when the search field's editor action fires, whatever the action id. It hides
 * the keyboard, takes the query text and closes the drawers when allowed. It then runs a
 * SearchTask on a new background thread so the UI thread is not blocked.
 */
package com.belveren.enotes.browser;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belveren.enotes.R;
import com.belveren.enotes.RightDrawer;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.search.SearchTask;
import com.belveren.enotes.util.KeyboardHelper;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private MainScreen fileBrowser;
    public SearchEditorActionListener(MainScreen browser) {fileBrowser = browser;}

    private void runSearch(SearchTask task, String query) {
        task.search(fileBrowser, query);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            new KeyboardHelper(v).hideKeyboard();
            String query = v.getText().toString();
            v.clearFocus();

            // The drawers stay open only when the drawer lock preference is on and the screen is
            // not in portrait.
            if (!AppPreferences.getInstance().isLockDrawer() || fileBrowser.getMain().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RightDrawer rightDrawer = fileBrowser.getMain().findViewById(R.id.drawer_layout);
                rightDrawer.closeDrawers();
            }

            SearchTask task = new SearchTask(fileBrowser);
            // The lambda carries the task and the query to the worker thread.
            Runnable runSearch = () -> {runSearch(task, query);};
            new Thread(runSearch).start();
            // Returning true marks the action as handled.
            return true;
            }
}
