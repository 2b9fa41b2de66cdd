/*
 * Shows a 24-hour time dialog preset to the current time and passes the chosen time, as a Date, to
 * the MyTime callback given at construction.
 */
package com.belveren.enotes.e;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class DlgTimePicker {

    MyTime cb;

    DlgTimePicker(MyTime cb) {
        this.cb = cb;
    }

    class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

        private final Calendar cal;
        private final DlgTimePicker outer = DlgTimePicker.this;

        @Override
        public void onTimeSet(TimePicker timePicker, int hoursOfDay, int minutes) {
            // Only hour and minute change; the date, seconds and milliseconds stay as they were
            // when show() took the Calendar.
            cal.set(Calendar.HOUR_OF_DAY, hoursOfDay);
            cal.set(Calendar.MINUTE, minutes);
            Date res = cal.getTime();
            outer.cb.get(res);
        }

        TimeSetListener(Calendar cal) {
            this.cal = cal;
        }
    }

    public void show(Context context) {
        Calendar cal = Calendar.getInstance();
        TimePickerDialog.OnTimeSetListener timeSet = new TimeSetListener(cal);
        // The final true selects the 24-hour view.
        new TimePickerDialog(context, timeSet, cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), true).show();
    }

    public interface MyTime {
        void get(Date t);
    }
}
