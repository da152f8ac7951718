/*
 * A centred, vertically padded day-number cell; bind copies the Calendar's moment into a Date, so
 * the cell keeps its day after the caller advances that Calendar, and getDate returns null before
 * the first bind.
 */
package com.zaldarix.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class DayView extends TextView {

    private Date date;

    public DayView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
    }

    void bind(Calendar day) {
        date = day.getTime();
        setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
    }

    public Date getDate() {
        return date;
    }
}
