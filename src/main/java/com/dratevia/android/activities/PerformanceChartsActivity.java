/*
 * Plots a student's campus rank over time for one test type as a line chart, or shows a no-records
 * label instead. The work runs as a chain of POSTMethod calls that report back through
 * onPostCompleted with a service code. If the stored access token is expired or absent, a token
 * request comes first and its reply triggers the performance request. Otherwise the performance
 * request goes out directly. Every path that does not end with a drawn chart falls through to
 * showing the no-records label.
 */
package com.dratevia.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dratevia.android.R;
import com.dratevia.android.customviews.SIPMarkerView;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.Globals;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;
import com.dratevia.android.utility.URLs;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceChartsActivity extends AppCompatActivity implements Listeners.POSTMethodListener {

	private Activity getActivityContext;
	private POSTMethod postAsyncThread;
	private LineChart performanceChart;
	private TextView noRecords;
	private String testType;
	/**
	 * Filled from a token reply just before the values are saved through OpenAuthTokens.
	 */
	private String accessToken, refreshToken, expiresIn;
	/**
	 * Service codes passed to POSTMethod and returned to onPostCompleted to tell the two replies
	 * apart.
	 */
	final private int GET_TOKEN = 1;
	final private int PERFORMANCE_DETAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_charts);
		getActivityContext = PerformanceChartsActivity.this;
		Globals.setActionBar(getSupportActionBar(), getActivityContext);
		// test_type must be a numeric string extra, since parseInt throws when it is missing or
		// not a number. It is sent unchanged as pk_test_type_id and titled through typeOfTests,
		// which gives an empty title outside 1 to 6.
		testType = getIntent().getStringExtra("test_type");
		setTitle(Globals.typeOfTests(Integer.parseInt(testType)));
		performanceChart = (LineChart) findViewById(R.id.performance_chart);
		// The marker view is drawn when a chart point is selected.
		performanceChart.setMarkerView(new SIPMarkerView(getActivityContext, R.layout.custom_marker_view));
		noRecords = (TextView) findViewById(R.id.performance_no_records);
		callAccessTokenService();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void callAccessTokenService() {
		boolean isexpired = OpenAuthTokens.getSharedInstance(getActivityContext).isTokenExpired();
		String savedToken = OpenAuthTokens.getSharedInstance(getActivityContext).getAccessToken();
		// Either condition sends a token request first, and the performance call then follows from
		// its reply in onPostCompleted.
		if (isexpired || savedToken == null) {
			postAsyncThread = new POSTMethod(getActivityContext, URLs.getInstance().GET_ACCESS_TOKEN_URL, OpenAuthTokens.getSharedInstance(getActivityContext).getlnvpPair(), this, GET_TOKEN, false);
			postAsyncThread.execute();
		} else {
			callPerformanceDetail(savedToken);
		}
	}

	private void callPerformanceDetail(String token) {
		try {
			JSONObject object = new JSONObject();
			object.put("stucode", Owner.getInstance(getActivityContext).getStudentCode());
			object.put("pk_test_type_id", testType);
			AppLog.e("JSON_PERFO_CHART", object.toString());
			// The reply comes back to onPostCompleted with PERFORMANCE_DETAIL.
			postAsyncThread = new POSTMethod(getActivityContext, token, URLs.getInstance().GET_PERFORMANCE_DETAIL, object.toString(), this, PERFORMANCE_DETAIL, false);
			postAsyncThread.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostCompleted(JSONObject object, int serviceCode) {
		switch (serviceCode) {
		case GET_TOKEN:
			try {
				if (object != null) {
					accessToken = object.getString("access_token");
					expiresIn = object.getString("expires_in");
					refreshToken = object.getString("refresh_token");
					OpenAuthTokens.getSharedInstance(getActivityContext).updateTokens(accessToken,
							refreshToken, Long.parseLong(expiresIn) * 1000);
					AppLog.d("Access Token Result", "Token received");
					callPerformanceDetail(accessToken);
					// Returns so the no-records fallback below is skipped while the second request
					// is pending.
					return;
				}
				AppLog.e("SERVER", "ERROR");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case PERFORMANCE_DETAIL:
			try {
				// status is compared as the string "true". A missing key throws JSONException and
				// lands in the fallback, as do null replies and empty arrays.
				if (object != null && object.getString("status").equals("true") && object.getJSONArray("response").length() > 0) {
					JSONArray rows = object.getJSONArray("response");
					List<String> dates = new ArrayList<>();
					List<Entry> ranks = new ArrayList<>();
					for (int i = 0; i < rows.length(); i++) {
						dates.add(rows.getJSONObject(i).getString("date"));
						// Each row becomes one point, with x as the row index i labelled by its
						// date string and y as campusrank parsed from a string. Rows {date "d1",
						// campusrank "5"} and {date "d2", campusrank "3"} give the points (0, 5)
						// and (1, 3).
						ranks.add(new Entry(Float.parseFloat(rows.getJSONObject(i).getString("campusrank")), i));
					}
					performanceChart.setData(new LineData(dates, new LineDataSet(ranks, "Campus Rank")));
					performanceChart.setVisibility(View.VISIBLE);
					noRecords.setVisibility(View.GONE);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		// Reached on a null or failed token reply, and on any performance reply that is false,
		// empty or malformed.
		performanceChart.setVisibility(View.GONE);
		noRecords.setVisibility(View.VISIBLE);
	}
}
