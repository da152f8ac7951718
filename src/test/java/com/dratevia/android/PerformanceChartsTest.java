/*
 * Opens PerformanceChartsActivity from the performance section of MainActivity. For one test type
 * it checks the rank line chart; for another, the empty state. tap simulates a touch at a computed
 * x position and reads the marker's text through reflection on the chart.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.activities.PerformanceChartsActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceChartsTest {

    @Rule
    public TestSupport support = new TestSupport();

    private static Activity open(int button) {
        MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.home_btn_performance).performClick();
        TestSupport.settle();
        main.findViewById(button).performClick();
        // Robolectric only records the activities MainActivity starts, so the chart screen is
        // built here from the recorded intent.
        Activity charts = Robolectric.buildActivity(PerformanceChartsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        return charts;
    }

    @Test
    public void chartPlotsTheCampusRankOfEachWeeklyTest() throws Exception {
        Activity charts = open(R.id.btn_weeklytest_puhsc);
        assertEquals("Weekly Test PU/HSC", charts.getTitle().toString());
        LineChart chart = charts.findViewById(R.id.performance_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, charts.findViewById(R.id.performance_no_records).getVisibility());
        // DR1001's weekly PU/HSC rows in the Jayanagar campus: two subjects on each of three dates
        assertEquals(Arrays.asList("2026-07-04", "2026-07-04", "2026-08-08", "2026-08-08", "2026-09-05", "2026-09-05"),
                chart.getData().getXVals());
        List<String> points = new ArrayList<>();
        // Each entry is written as x index and value, giving the plotted rank at each position.
        for (Entry e : chart.getData().getDataSets().get(0).getEntries()) points.add(e.getXIndex() + ":" + e.getVal());
        assertEquals(Arrays.asList("0:2.0", "1:3.0", "2:1.0", "3:1.0", "4:2.0", "5:2.0"), points);
        // Point 1 was plotted as 1:3.0, so its marker must report rank 3 and then the platform
        // line separator.
        assertTrue(tap(chart, 1), tap(chart, 1).startsWith("My Campus Rank : 3" + System.lineSeparator()));
        assertTrue(tap(chart, 2), tap(chart, 2).startsWith("My Campus Rank : 1" + System.lineSeparator()));
    }

    /** Taps the chart a little to the right of the point at xIndex (of six) and returns the marker's text. */
    private static String tap(LineChart chart, int xIndex) throws Exception {
        // 32 dp in pixels is taken as the inset of the plotted area on each side of the chart.
        float pad = 32 * chart.getResources().getDisplayMetrics().density;
        // Six points are spread over the width between the insets in five equal gaps; a 1080 px
        // chart at density 2 gives pad 64 and, for xIndex 1, 64 + 952 / 5 + 5 = 259.4.
        float x = pad + xIndex * (chart.getWidth() - 2 * pad) / 5 + 5;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same x and half the height, 50 ms apart, form a tap and not a drag.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        // getDeclaredField finds only fields declared on LineChart itself, not inherited ones, and
        // throws NoSuchFieldException if the name is absent.
        Field marker = LineChart.class.getDeclaredField("markerView");
        marker.setAccessible(true);
        return ((TextView) ((View) marker.get(chart)).findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void typeWithoutTestsShowsTheEmptyMessage() {
        // This test type has no rows, so the chart is hidden and the empty text is shown instead.
        Activity charts = open(R.id.btn_termtest_competitive);
        assertEquals("Term Test Competitive", charts.getTitle().toString());
        assertEquals(View.GONE, charts.findViewById(R.id.performance_chart).getVisibility());
        assertTrue(TestSupport.texts(charts.getWindow().getDecorView()).contains("No Records Found"));
    }
}
