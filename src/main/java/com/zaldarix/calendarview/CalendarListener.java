/*
 * Receives CustomCalendarView's day taps and arrow month changes as Dates.
 */
package com.zaldarix.calendarview;

import java.util.Date;

public interface CalendarListener {

    void onDateSelected(Date date);

    void onMonthChanged(Date date);
}
