package com.belveren.enotes.edit;

import android.app.Activity;
import android.view.View;

/** Closes the activity when clicked. */
public final class FinishOnClickListener implements View.OnClickListener {

  private final Activity activity;

  public FinishOnClickListener(Activity ctx) {
    this.activity = ctx;
  }

  /**
   * Any click ends the wrapped activity; the clicked view is ignored.
   */
  @Override
  public void onClick(View p1) {
    this.activity.finish();
  }

}
