/*
 * Turns pinch gestures on the editor's scroll view into text size changes, scaling from an 18 sp
 * base and storing the result on the activity. attach must run before any touch reaches onTouch,
 * since it creates the gesture detector and loads the starting scale from the saved font size.
 */
package com.belveren.enotes.edit;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.belveren.enotes.R;
import com.belveren.enotes.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/** Handles pinch-to-zoom gestures on the editor text. */
public final class TextZoomListener
    extends ScaleGestureDetector.SimpleOnScaleGestureListener
    implements View.OnTouchListener {

  private final EditActivity activity;

  private final ETM editText;

  private float textScale;

  private ScaleGestureDetector detector;

  public TextZoomListener(EditActivity editActivity,
                          ETM editText) {
    super();
    this.activity = editActivity;
    this.editText = editText;
  }

  public final void attach() {
    activity.findViewById(R.id.etScrollView).setOnTouchListener(this);
    detector = new ScaleGestureDetector(activity, this);
    // A saved size of 27 gives scale 1.5.
    textScale = AppPreferences.getInstance().getEditFontSize() / 18f;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    if (detector.isInProgress()) {
      // Returning true below makes the detector report each factor relative to the previous event,
      // so the factors are multiplied in.
      textScale *= detector.getScaleFactor();
      // Clamping keeps the size between 9 and 54 sp. For example, scale 1.5 times a factor of 1.2
      // gives 1.8, or 32.4 sp.
      textScale = RangesKt.coerceIn(textScale, 0.5f, 3.0f);
      float newSize = 18f * textScale;
      this.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
      editText.reformat();
      // Truncated to whole sp, so 32.4 is stored as 32.
      activity.textSize = (int) newSize;
    }
    return true;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    ScaleGestureDetector d = this.detector;
    if (d == null) {
      Intrinsics.throwUninitializedPropertyAccessException("detector");
    }
    d.onTouchEvent(event);
    d = this.detector;
    if (d == null) {
      Intrinsics.throwUninitializedPropertyAccessException("detector");
    }
    // The touch is consumed only while a pinch is in progress, which leaves ordinary scrolling to
    // the scroll view.
    return d.isInProgress();
  }

}
