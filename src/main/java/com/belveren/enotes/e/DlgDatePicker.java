/*
 * Shows a date dialog preset to today and passes the chosen date, as a Date, to the MyDate
 * callback given at construction.
 */
package com.belveren.enotes.e;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DlgDatePicker {

    MyDate cb;

    DlgDatePicker(MyDate cb) {
        this.cb = cb;
    }

    class DateSetListener implements DatePickerDialog.OnDateSetListener {

        private final DlgDatePicker outer = DlgDatePicker.this;
        private final Calendar cal;

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Only year, month and day change, so the time of day stays as it was when show()
            // called Calendar.getInstance(); monthOfYear is zero-based like Calendar.MONTH.
            cal.set(year, monthOfYear, dayOfMonth);
            Date res = cal.getTime();
            outer.cb.get(res);
        }

        DateSetListener(Calendar cal) {
            this.cal = cal;
        }
    }

    public void show(Context context) {

        // One Calendar per show() both seeds the dialog and carries the picked date to the
        // listener.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateSet = new DateSetListener(cal);
        new DatePickerDialog(context, dateSet, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    public interface MyDate {
        void get(Date d);
    }
}
