/*
 * Shows and hides the file-filter bar and passes the typed text to the drawer. The text watcher is
 * attached only while the bar is visible, so typing refreshes the drawer through afterTextChanged,
 * and hiding the bar stops that. clear empties and closes the bar and resets the drawer's filter.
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

public class FilesFilterManager implements TextWatcher, TextView.OnEditorActionListener,
    View.OnClickListener {
  private D appContext;
  private Drawer drawer;
  private FileNavigatorButton navigatorButton;
  private EditText filterEditText;
  private LinearLayout filterLayout;

  FilesFilterManager(D appcontext) {
    appContext = appcontext;
    init();
  }

  private void init() {
    drawer = appContext.drawer();
    filterLayout = (LinearLayout) appContext.main().findViewById(R.id.llFilesFilter);
    filterEditText = (EditText) appContext.main().findViewById(R.id.etFilterFiles);
    navigatorButton = (FileNavigatorButton) appContext.main().findViewById(R.id.btFileFilter);
    filterEditText.setOnEditorActionListener(this);
    navigatorButton.setOnClickListener(this);
  }

  @Override
  public void afterTextChanged(Editable edit) {
    drawer.update(false, edit.toString());
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  public void clear() {
    // The text is emptied while the watcher may still be attached, so the drawer can refresh with
    // an empty filter before onClick hides the bar; the empty check skips a needless refresh.
    if (!TextUtils.isEmpty(filterEditText.getText().toString())) {
      filterEditText.setText("");
    }
    if (filterEditText.hasFocus()) {
      Utils.hideKeyboard(filterEditText);
      filterEditText.clearFocus();
    }
    if (filterLayout.getVisibility() == View.VISIBLE) {
      onClick(navigatorButton);
    }
    drawer.setFilter("");
  }

  @Override
  public void onClick(View view) {
    // When O.i().getP() is false, only Z.testLength() runs and the bar does not toggle.
    if (!O.i().getP()) {
      Z.testLength();
    } else {
      if (filterLayout.getVisibility() == View.GONE) {
        filterEditText.addTextChangedListener(this);
        filterLayout.setVisibility(View.VISIBLE);
        navigatorButton.applyDarkTint();
        filterEditText.requestFocus();
        Utils.showKeyboard(filterEditText);
      } else {
        filterEditText.removeTextChangedListener(this);
        filterLayout.setVisibility(View.GONE);
        navigatorButton.applyLightTint();
        Utils.hideKeyboard(view);
      }
    }
  }

  @Override
  public boolean onEditorAction(TextView view, int id,
      KeyEvent event) {

    // Any editor action, such as Done, hides the keyboard and closes the bar but keeps the typed
    // text and the filter it already applied.
    Utils.hideKeyboard(view);
    filterEditText.clearFocus();
    if (filterLayout.getVisibility() == View.VISIBLE) {
      onClick(navigatorButton);
    }
    return true;
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
  }
}
