/*
 * Small replacement for the timepickerwithseconds library, which no registry serves: hour, minute
 * and second pickers side by side.
 */
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends LinearLayout {

    private final NumberPicker hour, minute, second;

    public TimePicker(Context context) {
        super(context);
        hour = add(context, 23);
        minute = add(context, 59);
        second = add(context, 59);
    }

    private NumberPicker add(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        addView(picker);
        return picker;
    }

    public void setTime(int hourOfDay, int minuteOfHour, int seconds) {
        hour.setValue(hourOfDay);
        minute.setValue(minuteOfHour);
        second.setValue(seconds);
    }

    public int getCurrentHour() {
        return hour.getValue();
    }

    public int getCurrentMinute() {
        return minute.getValue();
    }

    public int getCurrentSeconds() {
        return second.getValue();
    }
}
