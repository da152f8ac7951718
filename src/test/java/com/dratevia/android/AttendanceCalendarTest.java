/*
 * Robolectric checks of the attendance calendar on the main screen. For this month and the next,
 * the first test reads the stub server's data file itself and works out each in-month cell's
 * expected background and the total, absent and present counts. It then compares them with what
 * the app drew. The second test rebuilds the screen while a month is loading.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevia.android.activities.MainActivity;
import com.zaldarix.calendarview.DayView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AttendanceCalendarTest {

    @Rule
    public TestSupport support = new TestSupport();

    /**
     * Walks the view tree depth first, collecting every DayView in layout order.
     */
    private static void days(View view, List<DayView> out) {
        if (view instanceof DayView) out.add((DayView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) days(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Pads both ends with commas so only whole numbers match: for [11, 21] the text is ",11,21,",
     * which holds no ",1,".
     */
    private static boolean has(JSONArray list, int day) throws Exception {
        return ("," + list.join(",") + ",").contains("," + day + ",");
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void calendarShowsThisMonthAndTheNextFromTheServer() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/school-data.json")), "UTF-8"));
        MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.home_btn_attendance).performClick();
        TestSupport.settle();
        // These are the expected labels before any month has loaded; they stay unchanged for a
        // month that has not loaded.
        String shown = "0 0 0";
        boolean loaded = true;
        for (int step = 0; step < 2; step++) {
            if (step == 1) {
                // The second pass moves forward one month with the calendar's right arrow.
                main.findViewById(com.zaldarix.calendarview.R.id.rightButton).performClick();
                TestSupport.settle();
            }
            Calendar month = Calendar.getInstance();
            month.add(Calendar.MONTH, step);
            // The key is the year, a dash and a two-digit month; Calendar months start at 0, so
            // January gives 01.
            String key = String.format(Locale.US, "%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
            JSONArray holidays = data.getJSONObject("holidays").optJSONArray(key);
            JSONObject record = data.getJSONArray("students").getJSONObject(0).getJSONObject("attendance").optJSONObject(key);
            // the arrows ask the server only once a month has loaded; an unknown month changes nothing
            loaded &= holidays != null && record != null;
            List<DayView> cells = new ArrayList<>();
            days(main.findViewById(R.id.attendance_calendar), cells);
            int inMonth = 0, working = 0;
            for (DayView cell : cells) {
                Calendar day = Calendar.getInstance();
                day.setTime(cell.getDate());
                // Skips overflow cells; the year is compared too because a December grid shows
                // January cells.
                if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH) || day.get(Calendar.YEAR) != month.get(Calendar.YEAR)) continue;
                inMonth++;
                if (!loaded) continue;
                int d = day.get(Calendar.DAY_OF_MONTH), colour = Color.TRANSPARENT;
                // The priority is Sunday, then holiday, then absent; only days that are neither a
                // Sunday nor a holiday count as working.
                if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) colour = R.color.color_sunday;
                else if (has(holidays, d)) colour = R.color.color_holiday;
                else {
                    working++;
                    if (has(record.getJSONArray("absent"), d)) colour = R.color.color_absentday;
                }
                // Turns the colour resource id into the colour value; TRANSPARENT is 0 and is left
                // as it is.
                if (colour != Color.TRANSPARENT) colour = main.getResources().getColor(colour);
                assertEquals(key + "-" + d, colour, ((ColorDrawable) cell.getBackground()).getColor());
            }
            // Every day of the month must appear exactly once among the cells.
            assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), inMonth);
            if (loaded) {
                int absent = record.getJSONArray("absent").length();
                // Present is working minus absent: 22 working days with 2 absences show "22 2 20".
                shown = working + " " + absent + " " + (working - absent);
            }
            // For a month that has not loaded, the labels must still show the previous totals.
            assertEquals(key, shown, text(main, R.id.txt_total_days) + " " + text(main, R.id.txt_absent_days) + " " + text(main, R.id.txt_present_days));
        }
    }

    @Test
    public void turningThePhoneWhileTheMonthLoadsKeepsTheCalendar() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                TestSupport.login("DR1001", "Student@123", R.id.radio_student)).setup();
        TestSupport.settle();
        screen.get().findViewById(R.id.home_btn_attendance).performClick();
        // Commits the section's fragment at once, before settling, so recreate happens in the
        // middle of the load.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        // the month's request is on its way when the screen is rebuilt
        screen.recreate();
        TestSupport.settle();
        assertTrue(screen.get().findViewById(R.id.attendance_calendar).isShown());
    }
}
