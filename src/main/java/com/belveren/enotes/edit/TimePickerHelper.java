/*
 * Shows a 24-hour time picker preset to the current time and hands the chosen time to a
 * TimeChosenListener as a Date.
 */
package com.belveren.enotes.edit;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerHelper {

  TimeChosenListener listener;

  public TimePickerHelper(TimeChosenListener listener) {
    this.listener = listener;
  }

  private void setTime(Calendar calendar, TimePicker view, int hourOfDay, int minuteOfHour) {
    // Only hour and minute change, so the Date keeps today's date and the seconds and milliseconds
    // from when show ran.
    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    calendar.set(Calendar.MINUTE, minuteOfHour);
    Date newTime = calendar.getTime();
    listener.onTimeChosen(newTime);
  }

  public void show(Context context) {
    Calendar calendar = Calendar.getInstance();
    // the callback received when the user "sets" the TimePickerDialog in the dialog
    TimePickerDialog.OnTimeSetListener timeSetListener = (v, h, m) -> setTime(calendar, v, h, m);

    TimePickerDialog tp = new TimePickerDialog(
        context,
        timeSetListener,
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
        true);
    tp.show();
  }

  /**
   * Receives the picked time; it is not called if the dialog is dismissed without setting a time.
   */
  public interface TimeChosenListener {
    void onTimeChosen(Date time);
  }

}
