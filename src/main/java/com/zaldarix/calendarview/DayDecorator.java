/*
 * CustomCalendarView calls this on each day cell after resetting its colours.
 */
package com.zaldarix.calendarview;

public interface DayDecorator {

    void decorate(DayView dayView);
}
