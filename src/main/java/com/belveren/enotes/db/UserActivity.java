package com.belveren.enotes.db;

import android.app.Activity;
import android.os.Bundle;

/**
 * Placeholder for the Dropbox screen until the Dropbox screen issue: it finishes at once with
 * RESULT_CANCELED, so the main screen gets request 41 back with nothing changed.
 */
public final class UserActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED);
    finish();
  }
}
