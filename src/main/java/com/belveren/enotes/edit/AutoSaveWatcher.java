/*
 * Reacts to each edit in the note editor by clearing highlighting and, if enabled, keeping the
 * cursor line centered. While the live preview is shown, it also schedules a preview refresh
 * through the host's preview updater on its handler.
 */
package com.belveren.enotes.edit;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.belveren.enotes.preferences.AppPreferences;

public class AutoSaveWatcher implements TextWatcher, Runnable {

  private Handler handler;
  private final EditController host;
  /**
   * Read once from preferences at construction, so a later change to the setting is not seen by
   * this watcher.
   */
  private boolean lineCentered;

  public AutoSaveWatcher(EditController host) {
    this.host = host;
    this.lineCentered = AppPreferences.getInstance().isEditLineCentered();
    // A no-argument Handler binds to the constructing thread's looper, so run executes on that
    // thread.
    this.handler = new Handler();
  }

  @Override
  public void beforeTextChanged(CharSequence s,
                                int start,
                                int count,
                                int after) {
// unused here
  }

  @Override
  public void onTextChanged(CharSequence s,
                            int start,
                            int before,
                            int count) {
    // unused here
  }

  @Override
  public void afterTextChanged(Editable s) {
    host.getEditor().resetHighlight();
    if (lineCentered)
      host.getCursorCenterer().scrollToCursor();
    if (host.getEditActivity().isLivePreviewVisible()) {
      // Dropping the pending refresh before posting a new one debounces typing: the preview
      // updates only after edits pause for 1000 ms.
      handler.removeCallbacks(this);
      handler.postDelayed(this, 1000);
    }
  }

  @Override
  public void run() {
    host.getPreviewUpdater().updatePreview();
  }

}
