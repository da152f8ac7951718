/*
 * A month grid widget: the constructor inflates the header, builds seven weekday labels and a 6 by
 * 7 grid of DayView cells, then draws the current month. refreshCalendar is the one redraw path;
 * it copies the given Calendar into currentCalendar, which the arrow buttons shift by a month
 * before redrawing. The setters only store options, so their effect shows after the next
 * refreshCalendar. Day taps reach the listener as onDateSelected and arrow taps as onMonthChanged.
 */
package com.zaldarix.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CustomCalendarView extends LinearLayout {

    private final TextView dateTitle;
    private final LinearLayout weekLayout;
    /**
     * Six rows of seven cells cover any month, because a start offset of at most 6 plus 31 days is
     * 37.
     */
    private final DayView[] days = new DayView[42];
    private Calendar currentCalendar;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean showOverflowDate = true;
    private boolean dateSelection = true;
    private List<DayDecorator> decorators = new ArrayList<>();
    private CalendarListener calendarListener;

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.custom_calendar_layout, this, true);
        dateTitle = (TextView) findViewById(R.id.dateTitle);
        weekLayout = (LinearLayout) findViewById(R.id.weekLayout);
        findViewById(R.id.leftButton).setOnClickListener(monthClick);
        findViewById(R.id.rightButton).setOnClickListener(monthClick);
        LinearLayout daysContainer = (LinearLayout) findViewById(R.id.daysContainer);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            weekLayout.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout row = null;
        for (int i = 0; i < days.length; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                daysContainer.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            days[i] = new DayView(context);
            days[i].setOnClickListener(dayClick);
            row.addView(days[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refreshCalendar(Calendar.getInstance());
    }

    private final OnClickListener monthClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shifts the live field and then redraws from it; Calendar.add clamps the day, so a
            // 31st moved into a 30-day month lands on the 30th.
            currentCalendar.add(Calendar.MONTH, v.getId() == R.id.leftButton ? -1 : 1);
            refreshCalendar(currentCalendar);
            if (calendarListener != null) {
                calendarListener.onMonthChanged(currentCalendar.getTime());
            }
        }
    };

    private final OnClickListener dayClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With dateSelection off, taps are dropped and the listener is not called.
            if (dateSelection && calendarListener != null) {
                calendarListener.onDateSelected(((DayView) v).getDate());
            }
        }
    };

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
    }

    public void setDateSelection(boolean dateSelection) {
        this.dateSelection = dateSelection;
    }

    public void setDecorators(List<DayDecorator> decorators) {
        this.decorators = decorators;
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    public void refreshCalendar(Calendar calendar) {
        // The Calendar is cloned so later arrow shifts do not change the Calendar the caller
        // passed.
        currentCalendar = (Calendar) calendar.clone();
        dateTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentCalendar.getTime()));
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        // getShortWeekdays is indexed 1 to 7 from Sunday; with firstDayOfWeek Monday (2), label 0
        // gets index (2-1+0)%7+1 = 2, and label 6 wraps to index 1, Sunday.
        for (int i = 0; i < 7; i++) {
            ((TextView) weekLayout.getChildAt(i)).setText(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
        }
        Calendar day = (Calendar) currentCalendar.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Steps back to the grid's first cell: if the 1st is a Wednesday (4) and weeks start on
        // Sunday (1), (4-1+7)%7 = 3 days back; a 1st that falls on the start day moves back 0.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        int month = currentCalendar.get(Calendar.MONTH);
        for (DayView dayView : days) {
            boolean inMonth = day.get(Calendar.MONTH) == month;
            dayView.bind(day);
            // Each cell is reset before the decorators run, so styling from the previous month
            // does not carry over and the decorators get the last word.
            dayView.setBackgroundColor(Color.TRANSPARENT);
            dayView.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
            // INVISIBLE keeps the space of hidden overflow cells, so the grid does not shift.
            dayView.setVisibility(inMonth || showOverflowDate ? VISIBLE : INVISIBLE);
            for (DayDecorator decorator : decorators) {
                decorator.decorate(dayView);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
