/*
 * Shows one student's attendance for a month on a calendar. On view creation it sets the calendar
 * to the current month and then needs an access token: it reuses the stored one from
 * OpenAuthTokens, or posts for a new one. It then posts the student code, month and year to the
 * monthly attendance endpoint. Both replies reach one listener and are told apart by request code.
 * The token reply stores the token and chains into the attendance request. The attendance reply
 * fills the three day counts and hands the absent and holiday day numbers to
 * applyColorsInCalendar, which installs the colouring and a month-change hook that restarts the
 * same token-then-attendance chain.
 */
package com.dratevia.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevia.android.R;
import com.dratevia.android.activities.AttendanceReportActivity;
import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;
import com.zaldarix.calendarview.CalendarListener;
import com.zaldarix.calendarview.CustomCalendarView;
import com.zaldarix.calendarview.DayDecorator;
import com.zaldarix.calendarview.DayView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AttendanceFragment extends Fragment {

    // <<<<<<<<<<<<<<<<<<<<<< User Defined <<<<<<<<<<<<<<<<<<<<<<<<<
    //POSTMethodListener
    private final int GET_TOKEN = 1;
    private final int GET_ATTENDANCE = 2;

    //POSTMethodListener
    private String accessToken, tokenType, scopStr, uID, userName, refreshToken, expiresIn;

    // <<<<<<<<<<<<<<<<<<<<<< XML Bindings <<<<<<<<<<<<<<<<<<<<<<<<<
    private TextView btnEmailReport, btnHome, txtTotalDays, txtAbsentDays, txtPresentDays;
    private RelativeLayout attendanceRootView;
    private CustomCalendarView calendarView;
    private Calendar currentCalendar;
    /**
     * Host activity captured in onCreateView and used as the context for the token store and owner
     * lookups.
     */
    private Activity getActivityContext;
    /**
     * Holds the most recent request; each new call replaces it.
     */
    private POSTMethod postAsyncThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        attendanceRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_attendance_layout, container, false);
        getActivityContext = getActivity();
        btnEmailReport = (TextView) attendanceRootView.findViewById(R.id.btn_email_report);
        btnHome = (TextView) attendanceRootView.findViewById(R.id.btn_home);
        txtTotalDays = (TextView) attendanceRootView.findViewById(R.id.txt_total_days);
        txtAbsentDays = (TextView) attendanceRootView.findViewById(R.id.txt_absent_days);
        txtPresentDays = (TextView) attendanceRootView.findViewById(R.id.txt_present_days);
        btnEmailReport.setOnClickListener(attendanceBtnListener);
        btnHome.setOnClickListener(attendanceBtnListener);
        // Runs after the root view is inflated because it looks the calendar up inside it, and it
        // also starts the network chain.
        initializeCalendar();
        return attendanceRootView;
    }

    private void initializeCalendar() {
        calendarView = (CustomCalendarView) attendanceRootView.findViewById(R.id.attendance_calendar);
        currentCalendar = Calendar.getInstance(Locale.US);
        // Weeks start on Sunday and days from the neighbouring months are shown. Date selection is
        // off, so only month changes reach the listener.
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarView.setShowOverflowDate(true);
        calendarView.setDateSelection(false);
        // The first draw has no decorators; colours arrive with the attendance reply.
        calendarView.refreshCalendar(currentCalendar);
        callAccessTokenService();
    }

    private void callAccessTokenService() {
        // A new token is requested when the stored one has expired or none was ever stored;
        // otherwise the attendance call goes out at once.
        boolean isTokenExpired = OpenAuthTokens.getSharedInstance(getActivityContext).isTokenExpired();
        String accessToken = OpenAuthTokens.getSharedInstance(getActivityContext).getAccessToken();
        if (isTokenExpired || accessToken == null) {
            // Runs asynchronously, and its reply comes back through postMethodListener with
            // GET_TOKEN.
            postAsyncThread = new POSTMethod(getActivity(), "https://api.example/oauth2/Passwordcredentials", OpenAuthTokens.getSharedInstance(getActivityContext).getlnvpPair(), postMethodListener, GET_TOKEN, false);
            postAsyncThread.execute();
        } else {
            callAttendanceService(accessToken);
        }
    }

    private View.OnClickListener attendanceBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_email_report:
                    startActivity(new Intent(getActivity(), AttendanceReportActivity.class));
                    break;
                case R.id.btn_home:
                    ((MainActivity) getActivity()).navigateTo(0);
                    break;
            }
        }
    };

    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< POST LISTENER <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< //
    Listeners.POSTMethodListener postMethodListener = new Listeners.POSTMethodListener() {
        @Override
        public void onPostCompleted(JSONObject result, int code) {
            // A reply that arrives after the user has left the screen has no views to fill.
            if (!isAdded()) {
                return;
            }
            switch (code) {
                case GET_TOKEN:
                    try {
                        if (result != null) {
                            // getString throws JSONException if any field is missing; the catch
                            // then skips storing the token and making the attendance request.
                            accessToken = result.getString("access_token");
                            expiresIn = result.getString("expires_in");
                            tokenType = result.getString("token_type");
                            scopStr = result.getString("scope");
                            uID = result.getString("uid");
                            userName = result.getString("user_name");
                            refreshToken = result.getString("refresh_token");
                            // expires_in is in seconds and is stored in milliseconds, for example
                            // "3600" becomes 3600000. A non-numeric value raises
                            // NumberFormatException, which falls outside the JSONException catch.
                            OpenAuthTokens.getSharedInstance(getActivityContext).updateTokens(accessToken, refreshToken, (Long.parseLong(expiresIn) * 1000));
                            AppLog.d("Access Token Result", "Token received");
                            // The attendance request only starts once the new token has been
                            // stored.
                            callAttendanceService(accessToken);
                        } else {
                            AppLog.e("SERVER", "ERROR");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_ATTENDANCE:
                    try {
                        if (result != null) {
                            AppLog.d("Result", result.getString("status").toString());
                            // status is compared as the string "true"; any other value leaves the
                            // counts and the calendar as they were.
                            if(result.getString("status").equals("true")) {
                                // The counts are shown exactly as the server sends them.
                                txtTotalDays.setText(result.getJSONObject("response").getString("workingdays"));
                                txtAbsentDays.setText(result.getJSONObject("response").getString("absentdays"));
                                txtPresentDays.setText(result.getJSONObject("response").getString("presentdays"));
                                AppLog.d("Result", result.getJSONObject("response").getJSONArray("absent").toString());
                                AppLog.d("Result", result.getJSONObject("response").getJSONArray("holiday").toString());
                                JSONArray holidayJSONArray = result.getJSONObject("response").getJSONArray("holiday");
                                JSONArray absentJSONArray = result.getJSONObject("response").getJSONArray("absent");
                                applyColorsInCalendar(holidayJSONArray, absentJSONArray);
                            }
                        } else {
                            AppLog.e("SERVER", "ERROR");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void callAttendanceService(String accessToken) {
        try {
            // Calendar.MONTH is zero-based, so March logs as 2 here.
            AppLog.e("JSON", calendarView.getCurrentCalendar().get(Calendar.MONTH) + ":" + calendarView.getCurrentCalendar().get(Calendar.YEAR));
            JSONObject attendanceJSONObject = new JSONObject();
            attendanceJSONObject.putOpt("stucode", Owner.getInstance(getActivityContext).getStudentCode());
            // Adds one to the zero-based month, so March is sent as "3". The values are read from
            // the calendar's displayed month, not from today's date.
            attendanceJSONObject.putOpt("month", "" + (calendarView.getCurrentCalendar().get(Calendar.MONTH)+1));
            attendanceJSONObject.putOpt("year", "" + calendarView.getCurrentCalendar().get(Calendar.YEAR));
            AppLog.e("JSON", attendanceJSONObject.toString());
            // This constructor takes the token as its second argument; the reply is routed back
            // with GET_ATTENDANCE.
            postAsyncThread = new POSTMethod(getActivity(), accessToken, "https://api.example/oauth2/Mobilecontroller/monthlyattendance", attendanceJSONObject.toString(), postMethodListener, GET_ATTENDANCE, false);
            postAsyncThread.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyColorsInCalendar(JSONArray holidayJSONArray, JSONArray absentJSONArray) {
        // The arrays are sized from the JSON lengths, and each entry is a day-of-month string
        // parsed to an int, for example ["5","12"] gives {5,12}. If parsing stops part-way, the
        // remaining slots stay 0, and 0 never matches a day of the month (1 to 31).
        int holidays[] = new int[holidayJSONArray.length()];
        int absents[] = new int[absentJSONArray.length()];
        try {
            for (int j = 0; j < holidayJSONArray.length(); j++) {
                holidays[j] = Integer.parseInt(holidayJSONArray.getString(j).toString());
                System.out.println(holidays[j]);
            }
            for (int k = 0; k < absentJSONArray.length(); k++) {
                absents[k] = Integer.parseInt(absentJSONArray.getString(k).toString());
                System.out.println(absents[k]);
            }
            AppLog.v("Holidays", "" + holidays);
            AppLog.v("Absents", "" + absents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A single decorator is installed and the current month is redrawn so that it takes
        // effect.
        List<DayDecorator> decorators = new ArrayList<>();
        decorators.add(new ColorDecorator(holidays, absents));
        calendarView.setDecorators(decorators);
        calendarView.refreshCalendar(calendarView.getCurrentCalendar());
        // The listener is set again on every attendance reply.
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
            }

            @Override
            public void onMonthChanged(Date date) {
                // Fetches data for the newly shown month, because callAttendanceService reads the
                // month and year from the calendar itself.
                callAccessTokenService();
            }
        });
    }

    /**
     * Colours each calendar cell from the day numbers of the displayed month, checked one cell at
     * a time.
     */
    private class ColorDecorator implements DayDecorator {
        int[] holidays, absents;

        public ColorDecorator(int[] holidays, int[] absents) {
            this.holidays = holidays;
            this.absents = absents;
        }

        @Override
        public void decorate(DayView cell) {
            // Date.getDay() returns 0 for Sunday, so getDay() + 1 is Calendar.SUNDAY on a Sunday.
            if (cell.getDate().getDay() + 1 == Calendar.SUNDAY) {
                cell.setBackgroundColor(getResources().getColor(R.color.color_sunday));
                // Sundays in the displayed month get white text, and overflow Sundays get light
                // grey.
                if (cell.getDate().getMonth() == calendarView.getCurrentCalendar().get(Calendar.MONTH)) {
                    cell.setTextColor(Color.parseColor("#ffFFFFFF"));
                } else {
                    cell.setTextColor(Color.parseColor("#ffCCCCCC"));
                }
            }
            // Absent days colour only cells in the displayed month, and Sundays keep their Sunday
            // background. For example, with absents {5}, a Tuesday the 5th turns to the absent
            // colour.
            for (int i = 0; i < absents.length; i++) {
                if (cell.getDate().getDate() == absents[i] && cell.getDate().getMonth() == calendarView.getCurrentCalendar().get(Calendar.MONTH)) {
                    if (!(cell.getDate().getDay() + 1 == Calendar.SUNDAY)) {
                        cell.setBackgroundColor(getResources().getColor(R.color.color_absentday));
                        cell.setTextColor(Color.parseColor("#ffFFFFFF"));
                    }
                }
            }
            // Holidays are applied after absents, so a non-Sunday day in both arrays ends with the
            // holiday background.
            for (int j = 0; j < holidays.length; j++) {
                if (cell.getDate().getDate() == holidays[j]) {
                    if (cell.getDate().getMonth() == calendarView.getCurrentCalendar().get(Calendar.MONTH)) {
                        if (!(cell.getDate().getDay() + 1 == Calendar.SUNDAY)) {
                            cell.setBackgroundColor(getResources().getColor(R.color.color_holiday));
                        }
                        // Only current-month cells turn white; overflow cells keep their text
                        // colour on their light background.
                        cell.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            }
        }
    }

}
