/*
 * Checks the attendance and performance report screens reached from MainActivity. The tests cover
 * the rows the screens build from the server data, their summary lines, the mail requests their
 * buttons send and their empty states. open clicks a home section and then its report button, and
 * builds the recorded intent into a real activity. row reads one table child's texts, joined by
 * newlines, and lastSent reads the newest outbox entry.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevia.android.activities.AttendanceReportActivity;
import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.activities.PerformanceReportActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Rule
    public TestSupport support = new TestSupport();

    private MainActivity main;
    private Activity report;

    @Before
    public void logIn() {
        main = TestSupport.openMain();
    }

    /**
     * Asserts which screen the button started before building it, so a wrong target fails here and
     * not on a missing view.
     */
    private void open(int section, int button, Class<? extends Activity> screen) {
        click(main, section);
        click(main, button);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        report = Robolectric.buildActivity(screen, started).setup().get();
        TestSupport.settle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.settle();
    }

    private String row(int table, int index) {
        // The index counts every child of the table, heading rows included.
        return TestSupport.texts(((ViewGroup) report.findViewById(table)).getChildAt(index));
    }

    private String lastSent() {
        List<String> sent = support.server.outbox();
        // Throws IndexOutOfBoundsException when nothing has been sent yet.
        return sent.get(sent.size() - 1);
    }

    private String text(int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void attendanceReportShowsTheMonthsAndMailsIt() {
        open(R.id.home_btn_attendance, R.id.btn_email_report, AttendanceReportActivity.class);
        assertEquals(12, ((ViewGroup) report.findViewById(R.id.attendance_test_table)).getChildCount());
        // Row 1 carries the two column headings, and row 3 a month with two day counts and two
        // percentages.
        assertEquals("\n\n\nDratevia\nBoard\n", row(R.id.attendance_test_table, 1));
        assertEquals("July 2026\n26\n24\n92%\n93%\n", row(R.id.attendance_test_table, 3));
        assertEquals("Attendance summary as on date \nDratevia  94.67%   Board  94.75%", text(R.id.tv_consolidate_value));
        click(report, R.id.btn_student_attendance_details);
        assertEquals("The Attendance Report has been sent to the registered email id", ShadowToast.getTextOfLatestToast());
        assertEquals("Mail to asha.rao@example.com: attendance report", lastSent());
    }

    @Test
    public void attendanceReportWithoutMonthsSaysSoAndSendsNoMail() throws Exception {
        // The first student's attendance is emptied in the server data before the screen loads it.
        support.server.data().getJSONArray("students").getJSONObject(0).put("attendance", new JSONObject());
        // The outbox size is noted so the test can show that the failed mail added nothing.
        int sent = support.server.outbox().size();
        open(R.id.home_btn_attendance, R.id.btn_email_report, AttendanceReportActivity.class);
        assertEquals("No Records Found!!\n", row(R.id.attendance_test_table, 0));
        // With no months, both summary percentages fall to 0%.
        assertEquals("Attendance summary as on date \nDratevia  0%   Board  0%", text(R.id.tv_consolidate_value));
        click(report, R.id.btn_student_attendance_details);
        assertEquals("Error, Mail doesn't not send", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, support.server.outbox().size());
    }

    @Test
    public void performanceReportShowsTheWeeklyTestsAndMailsThem() {
        open(R.id.home_btn_performance, R.id.btn_viewperformancedetails, PerformanceReportActivity.class);
        assertEquals("Weekly Test PU/HSC", text(R.id.report_table_heading));
        assertEquals(5, ((ViewGroup) report.findViewById(R.id.performance_test_table)).getChildCount());
        // A test row lists date, subject, the student's mark and two further figures.
        assertEquals("2026-07-04\nPhysics\n72\n72.3\n80\n", row(R.id.performance_test_table, 1));
        assertEquals("2026-08-08\nChemistry\n75\n73\n75\n", row(R.id.performance_test_table, 4));
        assertEquals("Subject\nYour Average\nCampus Average\nPhysics\n76.5\n72.5\nChemistry\n71.5\n71.8\n",
                TestSupport.texts(report.findViewById(R.id.performance_test_table_cons)));
        click(report, R.id.btn_student_performance_summary);
        assertEquals("The Performance Report has been sent to the registered email id", ShadowToast.getTextOfLatestToast());
        // The server records the mail with the test type number and the row count it was asked
        // for.
        assertEquals("Mail to asha.rao@example.com: performance report, test type 5, 6 rows", lastSent());
    }

    @Test
    public void performanceReportReloadsForTheSelectionAndSaysWhenEmpty() {
        open(R.id.home_btn_performance, R.id.btn_viewperformancedetails, PerformanceReportActivity.class);
        // a mail request that gets no reply does not turn the next selection into a mail
        String server = System.getProperty("dratevia.server");
        // The server address is unreachable only for this one mail click and is restored right
        // after, so that request gets no reply.
        System.setProperty("dratevia.server", "http://127.0.0.1:1");
        click(report, R.id.btn_student_performance_summary);
        System.setProperty("dratevia.server", server);
        int sent = support.server.outbox().size();
        // Choosing another test type reloads the table and heading for it.
        click(report, R.id.radio_term_pu_test);
        // An unchanged outbox shows the pending mail was not sent when the selection changed.
        assertEquals(sent, support.server.outbox().size());
        assertEquals("Term Test PU/HSC", text(R.id.report_table_heading));
        assertEquals("2026-09-21\nPhysics\n78\n77.7\n85\n", row(R.id.performance_test_table, 1));
        // Changing the class keeps the test type and reloads its rows.
        click(report, R.id.radio_puc2hsc2);
        assertEquals("2026-11-23\nMathematics\n91\n86.7\n91\n", row(R.id.performance_test_table, 1));
        click(report, R.id.radio_term_compet_test);
        assertEquals("No Records Found !!\n", row(R.id.performance_test_table, 0));
        // The summary block is hidden when the selection has no rows.
        assertEquals(View.GONE, report.findViewById(R.id.ll_consolidate_marks).getVisibility());
        click(report, R.id.btn_student_performance_summary);
        // Mailing an empty selection shows the No Records toast.
        assertEquals("No Records Found", ShadowToast.getTextOfLatestToast());
    }
}
