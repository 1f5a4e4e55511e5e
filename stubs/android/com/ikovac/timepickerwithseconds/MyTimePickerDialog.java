/*
 * Small replacement for the timepickerwithseconds library, which no registry serves: a dialog
 * that starts at the given time and hands the chosen hour, minute and second to its listener on OK.
 */
package com.ikovac.timepickerwithseconds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyTimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    private final TimePicker picker;

    public MyTimePickerDialog(Context context, final OnTimeSetListener listener,
                              int hourOfDay, int minute, int seconds, boolean is24HourView) {
        super(context);
        picker = new TimePicker(context);
        picker.setTime(hourOfDay, minute, seconds);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute(),
                        picker.getCurrentSeconds());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void updateTime(int hourOfDay, int minute, int seconds) {
        picker.setTime(hourOfDay, minute, seconds);
    }
}
