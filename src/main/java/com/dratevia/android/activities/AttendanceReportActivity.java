/*
 * Loads a student's attendance summary from the server, shows it as a month-by-month table with an
 * overall percentage line, and can ask the server to mail the report. onCreate wires the views and
 * calls callAccessTokenService, which either requests a fresh OAuth token (GET_TOKEN) or goes
 * straight to one of two POSTs to the attendance summary endpoint. The attendancereportmail flag
 * decides which of the two runs, both directly and after a token arrives. All three requests
 * answer through onPostCompleted, which switches on the task code: a token reply stores the tokens
 * and sends the pending request, a report reply feeds makeTable and setOverallPercentage, and a
 * mail reply shows a toast.
 */
package com.dratevia.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevia.android.R;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.Globals;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AttendanceReportActivity extends AppCompatActivity implements Listeners.POSTMethodListener {

	public static boolean needGoHome = false;
	private Activity getActivityContext;
	private POSTMethod postAsyncThread;
	/**
	 * Task codes handed to POSTMethod and passed back to onPostCompleted, whose switch relies on
	 * the three values being distinct.
	 */
	private final int GET_TOKEN = 1;
	private final int GET_ATTENDANCE_REPORT=2;
	private final int GET_ATTENDANCE_REPORT_MAIL=3;
	private TableLayout attendance_test_table;
	private TextView consolidatedValue,btn_student_attendance_report;
	/**
	 * Filled from the GET_TOKEN reply; accessToken, refreshToken and expiresIn are passed to
	 * OpenAuthTokens and the follow-up request.
	 */
	private String uID, tokenType, refreshToken, scopestr, expiresIn,
			accessToken, userName;
	/**
	 * Sent as the "mail" value of the mail request; it stays 1.
	 */
	private int forattendancejson = 1;
	/**
	 * Start at "0" so the summary line reads 0% until the server's overall entry arrives.
	 */
	private String drateviaFinalPercentage = "0", boardFinalPercentage = "0";
	/**
	 * Chooses the request that follows a valid token: false for the report, true for the mail. The
	 * mail button sets it and nothing here resets it.
	 */
	private boolean attendancereportmail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_attendance_report);
		// Context shared by the token store, Owner, POSTMethod and the toasts.
		getActivityContext = AttendanceReportActivity.this;		
		Globals.setActionBar(getSupportActionBar(), getActivityContext);

		attendance_test_table = (TableLayout) findViewById(R.id.attendance_test_table);
		consolidatedValue = (TextView) findViewById(R.id.tv_consolidate_value);
		btn_student_attendance_report = (TextView) findViewById(R.id.btn_student_attendance_details);
		btn_student_attendance_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the call so that a token fetched in between still leads to the mail
				// request rather than the report.
				attendancereportmail = true;
				callAccessTokenService();
			}
		});

		TextView setback = (TextView) findViewById(R.id.btn_home_attendance_back);
		setback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Placeholder summary built from the "0" defaults; setOverallPercentage rewrites it once
		// data arrives.
		consolidatedValue
				.setText("Attendance summary as on date \nDratevia  "
						+ drateviaFinalPercentage + "%   Board  "
						+ boardFinalPercentage + "%");
		// First load runs with attendancereportmail false, so it requests the table data.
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
		boolean isTokenExpired = OpenAuthTokens.getSharedInstance(
				getActivityContext).isTokenExpired();
		String token = OpenAuthTokens.getSharedInstance(getActivityContext)
				.getAccessToken();
		// When a new token is needed, the data request is not sent here; onPostCompleted's
		// GET_TOKEN case sends it once the token is stored.
		if (isTokenExpired || token == null) {
			postAsyncThread = new POSTMethod(getActivityContext,
					"https://api.example/oauth2/Passwordcredentials", OpenAuthTokens
					.getSharedInstance(getActivityContext).getlnvpPair(),
					AttendanceReportActivity.this, GET_TOKEN, false);
			postAsyncThread.execute();
		} else {
			if (attendancereportmail) {
				callAttendanceReportMail(token);
			} else {
				callAttendanceReport(token);
			}
		}
	}

	/**
	 * Posts {"stucode": code}; the reply returns as GET_ATTENDANCE_REPORT. On JSONException
	 * nothing is sent.
	 */
	private void callAttendanceReport(String token) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("stucode", Owner.getInstance(getActivityContext)
					.getStudentCode());
			AppLog.e("JSON_ATTENDANCE", jsonObj.toString());
			postAsyncThread = new POSTMethod(getActivityContext, token,
					"https://api.example/oauth2/Mobilecontroller/attendancesummary", jsonObj
					.toString(), AttendanceReportActivity.this,
					GET_ATTENDANCE_REPORT, false);
			postAsyncThread.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same endpoint as the report, with "mail": 1 added; the different task code makes
	 * onPostCompleted treat the reply as a mail outcome instead of table data.
	 */
	private void callAttendanceReportMail(String token) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("stucode", Owner.getInstance(getActivityContext)
					.getStudentCode());
			jsonObj.put("mail", forattendancejson);
			AppLog.e("JSON_ATTENDANCE_MAIL", jsonObj.toString());
			postAsyncThread = new POSTMethod(getActivityContext, token,
					"https://api.example/oauth2/Mobilecontroller/attendancesummary", jsonObj
					.toString(), AttendanceReportActivity.this,
					GET_ATTENDANCE_REPORT_MAIL, false);
			postAsyncThread.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostCompleted(JSONObject jsonObj, int task) {
		switch (task) {
		case GET_TOKEN:
			try {
				if (jsonObj != null) {
					// getString throws JSONException for any missing key, so a partial reply
					// stores no tokens and sends no follow-up request.
					accessToken = jsonObj.getString("access_token");
					expiresIn = jsonObj.getString("expires_in");
					tokenType = jsonObj.getString("token_type");
					scopestr = jsonObj.getString("scope");
					uID = jsonObj.getString("uid");
					userName = jsonObj.getString("user_name");
					refreshToken = jsonObj.getString("refresh_token");
					// expires_in is multiplied by 1000, e.g. "3600" becomes 3600000, before being
					// handed to updateTokens.
					OpenAuthTokens.getSharedInstance(getActivityContext)
							.updateTokens(accessToken, refreshToken,
									Long.parseLong(expiresIn) * 1000);
					AppLog.d("Access Token Result", "received");
					if (attendancereportmail) {
						callAttendanceReportMail(accessToken);
					} else {
						callAttendanceReport(accessToken);
					}
				} else {
					AppLog.e("SERVER", "ERROR");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case GET_ATTENDANCE_REPORT:
			try {
				if (jsonObj != null) {
					String val = jsonObj.getString("status");
					// Only the exact string "true" counts as success; anything else takes the
					// empty-table branch.
					if (val.equals("true")) {
						AppLog.d("Result", jsonObj.getString("status")
								.toString());
						// For example a response of two month entries and one entry carrying the
						// final percentages yields two data rows and an updated summary line.
						JSONArray validAttendance = new JSONArray();
						// Entries with a month go into the table, the others carry the overall percentages
						for (int i = 0; i < jsonObj.getJSONArray("response")
								.length(); i++) {
							if (jsonObj.getJSONArray("response").getJSONObject(
									i).has("month")) {
								validAttendance.put(jsonObj.getJSONArray(
										"response").getJSONObject(i));
							} else {
								// If a non-month entry lacks either percentage key, the
								// JSONException ends the loop before makeTable, so the old table
								// stays.
								setOverallPercentage(jsonObj.getJSONArray(
										"response").getJSONObject(i));
							}
						}
						makeTable(validAttendance);
					} else {
						// On failure the table is rebuilt empty, showing the "No Records Found!!"
						// row and the headers; a missing error_message key then throws into the
						// catch after the table is already rebuilt.
						JSONArray jsonArray = new JSONArray();
						makeTable(jsonArray);
						String errorMessage = jsonObj.getString("error_message");
						if (errorMessage.isEmpty()) {
						} else {
							String errorMessageString = jsonObj
									.getString("error_message");
						}
					}
				} else {
					AppLog.e("SERVER", "ERROR");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case GET_ATTENDANCE_REPORT_MAIL:
			// A null reply shows nothing.
			if (jsonObj != null) {
				try {
					AppLog.d("Result_Attendance_Mail", jsonObj.getString(
							"status").toString());
					if (jsonObj.getString("status").equals("true")) {
						Toast.makeText(getActivityContext,
								"The Attendance Report has been sent to the registered email id", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(getActivityContext,
									   "Error, Mail doesn't not send", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Either key missing throws to the caller before the text is updated; if only the second is
	 * missing, drateviaFinalPercentage has already changed.
	 */
	private void setOverallPercentage(JSONObject jsonObject)
			throws JSONException {
		drateviaFinalPercentage = jsonObject.getString("deekshafinalpercentage");
		boardFinalPercentage = jsonObject.getString("boardfinalpercentage");
		consolidatedValue
				.setText("Attendance summary as on date \nDratevia  "
						+ drateviaFinalPercentage + "%   Board  "
						+ boardFinalPercentage + "%");
	}

	/**
	 * Rebuilds the table from scratch: row 0 holds the titles, row 1 the Dratevia/Board sub-header,
	 * then one row per month. Any earlier rows are removed first so a repeated response does not
	 * stack tables.
	 */
	private void makeTable(JSONArray validAttendance) throws JSONException {
		if (attendance_test_table.getChildCount() != 0) {
			attendance_test_table.removeAllViews();
		}
		// Titles give four columns while jsonRecords has five keys, because column 3 reads two of
		// them (indexes 3 and 4).
		String[] jsonTitles = { "Month", "Working Days", "Present Days",
				"% of Attendance" };
		String[] jsonRecords = { "month", "noofworkingdays", "presentdays",
				"deekshapercentage", "boardpercentage" };
		// Two header rows precede the data rows
		int rowstoNeed = validAttendance.length() + 2;
		AppLog.e("rowsneed", "" + rowstoNeed);
		int columntoNeed = jsonTitles.length;
		// With no entries the message row is added first and the loop below still adds both header
		// rows, giving three rows in that order.
		if (validAttendance.length() == 0) {
			TableRow row = new TableRow(AttendanceReportActivity.this);
			TableRow.LayoutParams rowLayoutParam = new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(rowLayoutParam);
			LayoutInflater inflater = getLayoutInflater();
			View convertView = inflater.inflate(
					R.layout.rowview_report_cell_view, null);
			TextView cellTitleView = (TextView) convertView
					.findViewById(R.id.tv_cell_view_1);

			cellTitleView.setText("No Records Found!!");
			row.addView(convertView);
			attendance_test_table.addView(row);
		}
		for (int rowCount = 0; rowCount < rowstoNeed; rowCount++) {

			TableRow row = new TableRow(AttendanceReportActivity.this);
			TableRow.LayoutParams rowLayoutParam = new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(rowLayoutParam);
			// Rows alternate colours by index, odd rows one shade and even rows the other, header
			// rows included.
			if (rowCount % 2 == 1) {
				row.setBackgroundColor(Color.parseColor("#f0e7dd"));
			} else {
				row.setBackgroundColor(Color.parseColor("#efefef"));
			}
			for (int colCount = 0; colCount < columntoNeed; colCount++) {
				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(
						R.layout.rowview_report_cell_view, null);
				TextView cellTitleView = (TextView) convertView
						.findViewById(R.id.tv_cell_view_1);
				TextView cellDubTitleView = (TextView) convertView
						.findViewById(R.id.tv_cell_view_2);

				if (rowCount == 0) {

					cellTitleView.setText(jsonTitles[colCount]);
					cellTitleView.setTypeface(null, Typeface.BOLD);
				} else {
					// The sub-header row has text only in column 3; the other three cells stay
					// blank.
					if (rowCount == 1) {
						if (colCount == 3) {
							cellTitleView.setText("Dratevia");
							cellDubTitleView.setVisibility(View.VISIBLE);
							cellDubTitleView.setText("Board");
						}
					} else {
						// rowCount - 2 maps table rows to array entries, so row 2 shows entry 0.
						if (colCount == 3) {
							// Both percentages are rounded to whole numbers, e.g. "87.6" shows as
							// "88%". When one is empty or not a number, both are shown as sent.
							cellDubTitleView.setVisibility(View.VISIBLE);
							try {
								cellTitleView.setText((Math.round(Float
										.parseFloat(validAttendance.getJSONObject(
												rowCount - 2).getString(
												jsonRecords[colCount]))) + "%"));
								cellDubTitleView.setText((Math
										.round(Float.parseFloat(validAttendance
												.getJSONObject(rowCount - 2)
												.getString(
														jsonRecords[colCount + 1])))
										+ "%"));
							} catch (NumberFormatException e) {
								cellTitleView.setText(validAttendance.getJSONObject(
										rowCount - 2).getString(jsonRecords[colCount]));
								cellDubTitleView.setText(validAttendance.getJSONObject(
										rowCount - 2).getString(jsonRecords[colCount + 1]));
							}
						} else {
							// Columns 0 to 2 show month, noofworkingdays and presentdays as sent;
							// a missing key throws out of makeTable and leaves the table partly
							// built.
							cellTitleView.setText(validAttendance
									.getJSONObject(rowCount - 2).getString(
											jsonRecords[colCount]));
						}
					}
				}
				row.addView(convertView);
			}
			attendance_test_table.addView(row);
		}
	}
}
