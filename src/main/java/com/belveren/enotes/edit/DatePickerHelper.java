/*
 * Shows a date picker preset to today and hands the chosen date to a DateChosenListener as a Date.
 */
package com.belveren.enotes.edit;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerHelper {

  DateChosenListener listener;

  public DatePickerHelper(DateChosenListener listener) {
    this.listener = listener;
  }

  // the callback received when the user "sets" the date in the dialog
  private void setDate(Calendar calendar, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // Only year, month and day change, so the resulting Date keeps the time of day captured when
    // show created the Calendar; the month is zero-based, as in Calendar.
    calendar.set(year, monthOfYear, dayOfMonth);
    Date newDate = calendar.getTime();
    listener.onDateChosen(newDate);
  }

  public void show(Context context) {
    Calendar calendar = Calendar.getInstance();
    // The lambda captures this call's Calendar, so each dialog writes into its own instance.
    DatePickerDialog.OnDateSetListener dateSetListener = (v, y, m, d) -> setDate(calendar, v, y, m, d);

    DatePickerDialog dp = new DatePickerDialog(
        context,
        dateSetListener,
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
    dp.show();
  }

  /**
   * Receives the picked date; it is not called if the dialog is dismissed without setting a date.
   */
  public interface DateChosenListener {
    void onDateChosen(Date date);
  }

}
