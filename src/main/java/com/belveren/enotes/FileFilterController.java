/*
 * Drives the file-list filter: a button toggles a panel with a text field, and while the panel is
 * open each edit reloads the file drawer's directory with the typed text as the filter. The
 * controller registers itself as text watcher only when showing the panel and removes itself when
 * hiding it, so edits to a hidden field cause no reload. The button, the keyboard's action key and
 * clearFilter all close the panel through onClick.
 */
package com.belveren.enotes;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.filebrowser.FileListLoader;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.KeyboardHelper;
import com.belveren.enotes.util.Utils;

public class FileFilterController implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {
    private FileListLoader fileFilter;
    private LinearLayout filterPanel;
    private EditText filterInput;
    private FileNavigatorButton filterButton;

    private MainScreen host;

    public FileFilterController(MainScreen host) {
        this.host = host;
        bindViews();
    }
    private void bindViews() {
        fileFilter = host.getFileDrawer();
        filterPanel = host.getMain().findViewById(R.id.llFilesFilter);
        filterInput = host.getMain().findViewById(R.id.etFilterFiles);
        filterButton = host.getMain().findViewById(R.id.btFileFilter);

        filterInput.setOnEditorActionListener(this);
        filterButton.setOnClickListener(this);
    }

    public void clearFilter() {
        // The text is read before it is cleared, so the final reload runs only when a filter was
        // actually in effect.
        String filterText = filterInput.getText().toString();
        // If the panel is open, the watcher is attached, and this setText already triggers a
        // reload with an empty filter.
        if (!TextUtils.isEmpty(filterText)) filterInput.setText("");

        if (filterInput.hasFocus()) { //hide keyboard
            KeyboardHelper helper = new KeyboardHelper(filterInput);
            helper.hideKeyboard();
            filterInput.clearFocus();
        }

        //hide field
        if (filterPanel.getVisibility() == View.VISIBLE) onClick(filterButton);

        //reload filelist
        if (!TextUtils.isEmpty(filterText)) fileFilter.loadDirectory(false, "");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        fileFilter.loadDirectory(false, editable.toString());
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

    // Shows or hides the filter panel
    @Override
    public void onClick(View view) {
        // The check comes before either branch, so when it fails nothing toggles and only the
        // premium notice appears.
        if (!AppPreferences.getInstance().isAvailable()) {
            Utils.showPremiumNotice();
            return;
        }
        if (this.filterPanel.getVisibility() == View.GONE) {
            this.filterInput.addTextChangedListener(this);
            this.filterPanel.setVisibility(View.VISIBLE);
            this.filterButton.applyDarkTint();
            this.filterInput.requestFocus();
            KeyboardHelper helper = new KeyboardHelper(this.filterInput);
            helper.showKeyboard();
        } else {
            this.filterInput.removeTextChangedListener(this);
            this.filterPanel.setVisibility(View.GONE);
            this.filterButton.applyLightTint();
            KeyboardHelper helper = new KeyboardHelper(view);
            helper.hideKeyboard();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        KeyboardHelper helper = new KeyboardHelper(textView);
        helper.hideKeyboard();
        filterInput.clearFocus();
        if (filterPanel.getVisibility() == View.VISIBLE) onClick(filterButton);
        return true;
    }
}
