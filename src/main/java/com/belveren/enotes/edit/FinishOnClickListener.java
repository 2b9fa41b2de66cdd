/*
 * Finishes the given activity on any click of the view it is attached to.
 */
package com.belveren.enotes.edit;

import android.app.Activity;
import android.view.View;

/** Closes the activity when clicked. */
public final class FinishOnClickListener implements View.OnClickListener {

  private final Activity activity;

  public FinishOnClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    this.activity.finish();
  }

}
