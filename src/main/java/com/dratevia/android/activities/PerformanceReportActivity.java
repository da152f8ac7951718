/*
 * Shows a student's test marks as two tables, one row per test and one row per subject average,
 * filtered by a class-year choice and a test-type choice, and can also ask the server to email the
 * report. Each radio change or button press goes through callAccessTokenService, which either
 * reuses the stored OAuth token or fetches a new one first. The report calls then run as
 * POSTMethod tasks whose replies come back to onPostCompleted, keyed by service code.
 * selectedTestHeader and selectedTestType carry the current choice into every request body, and
 * performancereportmail decides whether the next request is the email or the two table loads.
 */
package com.dratevia.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PerformanceReportActivity extends AppCompatActivity implements Listeners.POSTMethodListener{

	/**
	 * Holds this activity so that the token store, the owner lookup and every POSTMethod task get
	 * the same context.
	 */
	private Activity getActivityContext;
	
	//Initialization of views
	private POSTMethod postAsyncThread;
	/**
	 * Test-type group; every checked change here sends a fresh request.
	 */
	private RadioGroup rdo_btn_radiogroup;
	private RadioGroup performance_test_header_group;
	private TextView report_table_heading;
	private TableLayout performance_test_table;
	private TableLayout performance_test_table_cons;
	private TextView btn_home_performance_report;
	private TextView btn_student_performance_report;
	private LinearLayout ll_consolidate_marks;
	/**
	 * Filled from a token reply in onPostCompleted; only the access token, refresh token and
	 * expiry are passed on to the token store.
	 */
	private String accessToken,refreshToken,scopestr,userName,tokenType,uID, expiresIn;
	//Service codes for the POST requests
	final private int GET_TOKEN = 1;
	/**
	 * Each code goes to POSTMethod and comes back in onPostCompleted, whose switch picks the
	 * handler, so the four values must stay distinct.
	 */
	final private int PERFORMANCE_REPORT = 2;
	final private int PERFORMANCE_REPORT_MAIL = 3;
	final private int PERFORMANCE_REPORT_CONSOLIDATE = 4;
	
	/**
	 * Task type sent as pk_test_type_id. It starts at 5, which matches the weekly PUC button that
	 * onCreate clicks, and the radio listener only sets values from 1 to 6.
	 */
	private int selectedTestType = 5;
	/**
	 * Class year sent as pk_primary_id: 11 for the first-year button and 12 for the second.
	 * onCreate reads it to pick which button to click.
	 */
	private int selectedTestHeader = 11;
	/**
	 * Sent as the mail field of the email request; nothing here changes it from 1.
	 */
	private int forperformancejson = 1;
	
	/**
	 * True from the summary-button press until the email reply arrives or a token fetch returns
	 * null. While it is true, callAccessTokenService sends the email request instead of the two
	 * table loads.
	 */
	private boolean performancereportmail = false;
	public static boolean needGoHome = false;
	/**
	 * Keeps the header listener from sending a request during onCreate's first click, so the
	 * starting screen loads once, through the test-type click.
	 */
	private boolean isFirstTime = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_performance_report);
		 
		getActivityContext = PerformanceReportActivity.this;
		Globals.setActionBar(getSupportActionBar(), getActivityContext);
		//Intialization of views
		report_table_heading = (TextView)findViewById(R.id.report_table_heading);
		performance_test_table = (TableLayout)findViewById(R.id.performance_test_table);
		performance_test_table_cons = (TableLayout)findViewById(R.id.performance_test_table_cons);
		btn_home_performance_report = (TextView)findViewById(R.id.btn_home_performance_report);
		btn_student_performance_report = (TextView)findViewById(R.id.btn_student_performance_summary);
		
		RadioButton puc1_hsc1_rb = (RadioButton)findViewById(R.id.radio_puc1hsc1);
		RadioButton puc2_hsc2_rb = (RadioButton)findViewById(R.id.radio_puc2hsc2);
		RadioButton weekly_pu_test_rb = (RadioButton)findViewById(R.id.radio_weekly_pu_test);
		RadioButton term_pu_test_rb = (RadioButton)findViewById(R.id.radio_term_pu_test);
		RadioButton weekly_competitive_test_rb = (RadioButton)findViewById(R.id.radio_weekly_compet_test);
		RadioButton term_competitive_test_rb = (RadioButton)findViewById(R.id.radio_term_compet_test);
		RadioButton revision_pu_test_rb = (RadioButton) findViewById(R.id.radio_revision_pu_test);
		RadioButton revision_competitive_test_rb = (RadioButton) findViewById(R.id.radio_revision_compet_test);
		// Set before the listeners are attached so that the header click further down sees it as
		// true.
		isFirstTime = true;
		ll_consolidate_marks = (LinearLayout) findViewById(R.id.ll_consolidate_marks);
		
		btn_home_performance_report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PerformanceReportActivity.this.finish();
				
			}
		});
		
		// The flag is set before the call, so the email request is the one chosen whether or not a
		// token fetch comes first.
		btn_student_performance_report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performancereportmail = true;
				callAccessTokenService();
			}
		});
		
		//Initialization of header radio group and setting listener
		performance_test_header_group = (RadioGroup)findViewById(R.id.performance_test_header_group);
		performance_test_header_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_puc1hsc1:
					selectedTestHeader = 11;
					break;
				case R.id.radio_puc2hsc2:
					selectedTestHeader = 12;
					break;
				default:
					break;
				}
				// Changing the class year reloads the tables only after setup; the starting load
				// comes from the test-type click.
				if(!isFirstTime){
					callAccessTokenService();
				}
			}
		});
		//Initialization of test type radio group and setting listener
		rdo_btn_radiogroup = (RadioGroup)findViewById(R.id.performance_test_radio_group);
		rdo_btn_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button sets the heading from Globals.typeOfTests and the matching task-type
				// number. An unknown id leaves both unchanged but still reloads.
				switch (checkedId) {
				case R.id.radio_weekly_pu_test:
					//Task_type 1:term puc  2:term competitive  3:revision puc  4:revision competitive  5:weekly puc  6:weekly competitive
					report_table_heading.setText(Globals.typeOfTests(5));
					selectedTestType = 5;
					break;

				case R.id.radio_weekly_compet_test:
					report_table_heading.setText(Globals.typeOfTests(6));
					selectedTestType = 6;
					break;
					
				case R.id.radio_term_pu_test:
					report_table_heading.setText(Globals.typeOfTests(1));
					selectedTestType = 1;
					break;

				case R.id.radio_term_compet_test:
					report_table_heading.setText(Globals.typeOfTests(2));
					selectedTestType = 2;
					break;
				case R.id.radio_revision_pu_test:
					report_table_heading.setText(Globals.typeOfTests(3));
					selectedTestType = 3;
					break;

				case R.id.radio_revision_compet_test:
					report_table_heading.setText(Globals.typeOfTests(4));
					selectedTestType = 4;
					break;
				default:
					break;
				}
				// Runs for every checked change, including the one onCreate triggers, so this is
				// where the first load starts.
				callAccessTokenService();
			}
		});
		
		// performClick on a RadioButton checks it, which fires the group listener above if the
		// checked button changes. isFirstTime is cleared only after that click, so the first
		// header change sends nothing.
		switch (selectedTestHeader) {
		case 11:
			puc1_hsc1_rb.performClick();
			isFirstTime = false;
			break;
		case 12:
			puc2_hsc2_rb.performClick();
			isFirstTime = false;
			break;
		default:
			break;
		}
			
		// The test-type button is clicked last, and that click sends the first requests, with both
		// the header and the type already set.
		switch (selectedTestType) {
		case 1:
			term_pu_test_rb.performClick();
			break;
		case 2:
			term_competitive_test_rb.performClick();
			break;
		case 3:
			revision_pu_test_rb.performClick();
			break;
		case 4:
			revision_competitive_test_rb.performClick();
			break;
		case 5:
			weekly_pu_test_rb.performClick();
			break;
		case 6:
			weekly_competitive_test_rb.performClick();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Used to make the table
	 * @param JSONArray jArray - Contains details of table information
	 * @throws JSONException for any problem in json parsing
	 */
	private void makeTable(JSONArray jArray)throws JSONException{
		// The "#.#" pattern keeps at most one decimal place and drops a trailing zero: 78.46 shows
		// as 78.5 and 80.0 as 80.
		DecimalFormat df = new DecimalFormat("#.#");
    	//If child count is not equal to 0 then remove all view
    	if(performance_test_table.getChildCount() != 0) performance_test_table.removeAllViews();
    	//Header values
    	String[] headerTitle = {"Date","Subject","Your Score","Campus Average","1st Rank Score"};
    	// Keys read from each row object, matched by position to headerTitle, so both arrays must
    	// keep the same length and order.
    	String[] dynamicTitle = {"date","subject","yourscore","classaverage","highscore"};
    	
    	//Row view count is declared
    	int no_rows = jArray.length()+1;
    	
    	//Column view count is declared
    	int no_columns = headerTitle.length;
    		
    	//Condition when there is no details found
    	if(0==jArray.length()){
    		// An empty array, which is also what onPostCompleted passes when the status is not
    		// true, gives a single row with one cell holding the no-records text.
    		TableRow trp = new TableRow(PerformanceReportActivity.this);
			TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			trp.setLayoutParams(lp1);
			View rowview = getLayoutInflater().inflate(R.layout.rowview_report_cell_view,null);
			TextView sno2=(TextView) rowview.findViewById(R.id.tv_cell_view_1);
			sno2.setText("No Records Found !!");
			trp.addView(rowview);
    		performance_test_table.addView(trp);
    	}else{
    	//a loop is used to make cell view
    	for (int i = 0; i < no_rows; i++) {
    		TableRow tr = new TableRow(PerformanceReportActivity.this);
    		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    		tr.setLayoutParams(lp);
    		// Row 0 is the header. Data rows alternate colour by index, so rows 1, 3 and 5 share
    		// one colour and rows 2, 4 and 6 the other.
    		if(i == 0)
    			tr.setBackgroundColor(Color.parseColor("#EEEEEE")); // Table header color
    		else
    			tr.setBackgroundColor((i%2 == 1)?Color.parseColor("#f0e7dd"):Color.parseColor("#efefef")); // Odd/Even row color
    		for (int j = 0; j < no_columns; j++) {
    			View rowView = getLayoutInflater().inflate(R.layout.rowview_report_cell_view,null);
    			TextView tv =(TextView)rowView .findViewById(R.id.tv_cell_view_1);
    			if(i== 0){
    				tv.setText(headerTitle[j]);
    				tv.setTypeface(null,Typeface.BOLD);
    			}else{
    				// Row i shows object i-1 because row 0 is the header; a missing key throws
    				// JSONException, which goes back to onPostCompleted.
    				String finalvalue = jArray.getJSONObject(i-1).getString(dynamicTitle[j]);
    				// The class average is cut to its first five characters before formatting, so
    				// "72.3456" becomes "72.34" and then "72.3".
    				if(j==3)
    				{
    				    if(finalvalue.length() >= 5)
    				    {
    				      finalvalue = finalvalue.substring(0,5);
    				    }
                       
    				}
    				AppLog.v("TAG", finalvalue);
    				// Columns 2 to 4 (your score, class average and top score) are parsed as
    				// floats, so they must hold numeric text; the date and subject are shown as
    				// sent.
    				if (j > 1) {
    					finalvalue = String.valueOf(df.format(Float.parseFloat(finalvalue)));
        			}
    				tv.setText(finalvalue);
    				AppLog.v("ForTempFiles", finalvalue);
        			
    			}
    			tr.addView(rowView);
    		}
    		performance_test_table.addView(tr);
    	}
    	}
	}
	/**
	 * Used for consolidate marks(Sub-review)
	 * @param JSONArray jArray - Contains details of table information
	 * @throws JSONException for any problem in json parsing
	 */
	private void maketableconsolidate(JSONArray jArray)throws JSONException{
		// Fills performance_test_table_cons with one row per subject average. It builds rows the
		// same way as makeTable, but with three columns and its own cell layout.
		DecimalFormat df = new DecimalFormat("#.#");
    	//If child count is not equal to 0 then remove all view
    	if(performance_test_table_cons.getChildCount() != 0) performance_test_table_cons.removeAllViews();
    	//Header values
    	String[] headerTitle = {"Subject","Your Average","Campus Average"};
    	String[] dynamicTitle = {"subject","yourscore","classaverage"};
    	
    	//Row view count is declared
    	int no_rows = jArray.length()+1;
    	
    	//Column view count is declared
    	int no_columns = headerTitle.length;
    		
    	//Condition when there is no details found
    	if(0==jArray.length()){
    		
    		// When there is nothing to show, the whole block is hidden; the old rows were already
    		// removed above.
    		ll_consolidate_marks.setVisibility(View.GONE);
    	}else{
    		ll_consolidate_marks.setVisibility(View.VISIBLE);
    	//a loop is used to make cell view
    	for (int i = 0; i < no_rows; i++) {
    		TableRow tr = new TableRow(PerformanceReportActivity.this);
    		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    		tr.setLayoutParams(lp);
    		if(i == 0)
    			tr.setBackgroundColor(Color.parseColor("#EEEEEE")); // Table header color
    		else
    			tr.setBackgroundColor((i%2 == 1)?Color.parseColor("#f0e7dd"):Color.parseColor("#efefef")); // Odd/Even row color
    		for (int j = 0; j < no_columns; j++) {
    			View rowView = getLayoutInflater().inflate(R.layout.consolidate_rowview_report_cell_view,null);
    			TextView tv =(TextView)rowView .findViewById(R.id.tv_cell_view_3);
    			if(i== 0){
    				tv.setText(headerTitle[j]);
    				tv.setTypeface(null,Typeface.BOLD);
    			}else{
    				// finalvalue and finalvalue1 read the same key, then are trimmed and formatted
    				// under different column rules.
    				String finalvalue = jArray.getJSONObject(i-1).getString(dynamicTitle[j]);
    				// Only this copy of the class average is cut to four characters; your average
    				// is cut on finalvalue1 below.
    				if(j==2)
    				{
    				    if(finalvalue.length() >= 4)
    				    {
    				      finalvalue = finalvalue.substring(0,4);
    				    }
                       
    				}
    				AppLog.v("CONSTAG", finalvalue);
    				String finalvalue1 = jArray.getJSONObject(i-1).getString(dynamicTitle[j]);
    				if(j==1)
    				{
    				    if(finalvalue1.length() >= 4)
    				    {
    				      finalvalue1 = finalvalue1.substring(0,4);
    				    }
                       
    				}
    				AppLog.v("CONSTAGONE", finalvalue1);
    				// Both copies of columns 1 and 2 are parsed as floats, so those fields must
    				// hold numeric text.
    				if (j > 1) {
    					finalvalue = String.valueOf(df.format(Float.parseFloat(finalvalue)));
        			}
    				if (j >= 1) {
    					finalvalue1 = String.valueOf(df.format(Float.parseFloat(finalvalue1)));
        			}
    				tv.setText(finalvalue);
    				// This second setText replaces the first, so the cell shows finalvalue1. The
    				// subject is shown as sent, your average is cut to four characters and then
    				// formatted, and the class average is formatted without the cut. For example,
    				// "85.678" shows as "85.6" in column 1, and "70.16" shows as "70.2" in column
    				// 2.
    				tv.setText(finalvalue1);
    				AppLog.v("CRP", finalvalue);
    		
    			}
    			tr.addView(rowView);
    		}
    		performance_test_table_cons.addView(tr);
    	}
    	}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the action-bar up arrow is handled here, by closing the screen; the superclass call
	    // still runs for every item.
	    switch (item.getItemId()){
	    case android.R.id.home:
	        PerformanceReportActivity.this.finish();
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Used for calling access token fetch service it will depend on the expiry time
	 */
	private void callAccessTokenService(){
		// A token counts as unusable when the store says it has expired or holds none. In that
		// case the token request goes first, and onPostCompleted continues the chain.
		boolean isexpired = OpenAuthTokens.getSharedInstance(getActivityContext).isTokenExpired();
		String savedAccessToken = OpenAuthTokens.getSharedInstance(getActivityContext).getAccessToken();
		if(isexpired == true || savedAccessToken == null){
			// The token request sends the store's name-value pairs rather than a JSON body, and
			// uses the constructor that takes no access token.
			postAsyncThread = new POSTMethod(getActivityContext, "https://portal.example/oauth2/Passwordcredentials", OpenAuthTokens.getSharedInstance(getActivityContext).getlnvpPair(), this, GET_TOKEN, false);
			postAsyncThread.execute();	
		}else{
			// With a usable token the request runs at once, chosen by the email flag in the same
			// way as in the GET_TOKEN branch of onPostCompleted.
			if(performancereportmail) callPerformanceReportMail(savedAccessToken);
			else{
				// The two loads run as separate tasks whose replies may arrive in either order.
				// Each reply fills its own table, and postAsyncThread keeps only the last task
				// started.
				callPerformanceReport(savedAccessToken);
				callPerformanceReportConsolidate(savedAccessToken);
			}
		}
	}
	
	/**
	 * Used for calling performance report details
	 * @param savedAccessToken - Contains access token used in oauth
	 */
	private void callPerformanceReport(String savedAccessToken) {
		
		try {
			// The body carries the student code, class year and test type; the consolidate request
			// sends the same three fields to the aggregate endpoint.
			JSONObject object = new JSONObject();
			object.put("stucode", Owner.getInstance(getActivityContext).getStudentCode());
			object.put("pk_primary_id",selectedTestHeader);
			object.put("pk_test_type_id",selectedTestType);
			AppLog.e("JSON_GT_PERFO_REPT", object.toString());
			postAsyncThread = new POSTMethod(getActivityContext, savedAccessToken, "https://portal.example/oauth2/Mobilecontroller/marksummary", object.toString(), this, PERFORMANCE_REPORT, false);
			postAsyncThread.execute();	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
			
	/**
	 * Used for calling consolidate performance report details
	 * @param savedAccessToken - Contains access token used in oauth
	 */
	private void callPerformanceReportConsolidate(String savedAccessToken) {
		try {
			JSONObject object = new JSONObject();
			object.put("stucode", Owner.getInstance(getActivityContext).getStudentCode());
			object.put("pk_primary_id",selectedTestHeader);
			object.put("pk_test_type_id",selectedTestType);
			AppLog.e("JSON", object.toString());
			postAsyncThread = new POSTMethod(getActivityContext, savedAccessToken, "https://portal.example/oauth2/Mobilecontroller/aggregatemarks", object.toString(), this, PERFORMANCE_REPORT_CONSOLIDATE, false);
			postAsyncThread.execute();	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used for calling performance report mail details
	 * @param savedAccessToken - Contains access token used in oauth
	 */
	private void callPerformanceReportMail(String savedAccessToken) {
		
		try {
			JSONObject object = new JSONObject();
			// The email request has no class-year field, and adds mail to the same mark-summary
			// endpoint that the table load uses.
			object.put("stucode", Owner.getInstance(getActivityContext).getStudentCode());
			object.put("pk_test_type_id",selectedTestType);
			object.put("mail", forperformancejson);
			AppLog.e("JSON", object.toString());
			postAsyncThread = new POSTMethod(getActivityContext, savedAccessToken, "https://portal.example/oauth2/Mobilecontroller/marksummary", object.toString(), this, PERFORMANCE_REPORT_MAIL, false);
			postAsyncThread.execute();	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onPostCompleted(JSONObject object, int serviceCode) {
		
		// Dispatches on the code given when the request was started; an unknown code does nothing.
		switch (serviceCode) {
		case GET_TOKEN:
			try {
				// A null object means there is no usable reply. For the token request this also
				// clears the email flag, so the next action loads the tables again.
				if(object!=null){
					accessToken = object.getString("access_token");
					expiresIn = object.getString("expires_in");
					tokenType = object.getString("token_type");
					scopestr = object.getString("scope");
					uID = object.getString("uid");
					userName = object.getString("user_name");
					refreshToken = object.getString("refresh_token");
					// expires_in arrives in seconds and is stored in milliseconds, so "3600"
					// becomes 3600000. A value that is not a whole number throws
					// NumberFormatException rather than JSONException.
					OpenAuthTokens.getSharedInstance(getActivityContext).updateTokens(accessToken, 
							refreshToken, Long.parseLong(expiresIn)*1000);
					AppLog.d("Access Token Result", "Token received");
					// The new token is passed straight on instead of being read back from the
					// store.
					if(performancereportmail) callPerformanceReportMail(accessToken);
					else{
						callPerformanceReport(accessToken);
						callPerformanceReportConsolidate(accessToken);
					}
					}else{
						AppLog.e("SERVER", "ERROR");
						performancereportmail = false;
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case PERFORMANCE_REPORT:
			try {
				if(object!=null){
					AppLog.d("Result_p", object.toString());
						// Any status other than the text "true" clears the table to the no-records
						// row; a missing status key throws JSONException.
						if(object.getString("status").equals("true")){
							JSONArray dataArray = object.getJSONArray("response");
							makeTable(dataArray);
							AppLog.e("A1_Print", "A1_Print");
				    	}else{
				    		JSONArray emptyArray = new JSONArray();
				    		makeTable(emptyArray);
				    		AppLog.e("A2_Print", "A2_Print");
				    		if(!object.getString("error_message").isEmpty())
				    			object.getString("error_message");
				    	}
				}else{
					AppLog.e("SERVER", "ERROR");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case PERFORMANCE_REPORT_MAIL:
			// Any reply, or none, ends the mail request, so the next selection reloads the tables.
			performancereportmail = false;
			try {
				if(object!=null){
					AppLog.d("Result", object.toString());
						// Success and failure both end in a long toast. On failure, a missing
						// error_message key throws JSONException and no toast is shown.
						if(object.getString("status").equals("true")){
							Toast.makeText(getActivityContext, "The Performance Report has been sent to the registered email id", Toast.LENGTH_LONG).show();
				    	}else{
				    		// The server's error_message is shown as the toast text.
				    		Toast.makeText(getActivityContext, object.getString("error_message"), Toast.LENGTH_LONG).show();
				    	}
				}else{
					AppLog.e("SERVER", "ERROR");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		case PERFORMANCE_REPORT_CONSOLIDATE:
			try {
				if(object!=null){
					AppLog.d("Result", object.toString());
						// Handled like the report reply, except that an empty or failed result
						// hides the consolidate block instead of showing a message row.
						if(object.getString("status").equals("true")){
							JSONArray dataArray = object.getJSONArray("response");
							maketableconsolidate(dataArray);
				    	}else{
				    		JSONArray emptyArray = new JSONArray();
				    		maketableconsolidate(emptyArray);
				    		if(!object.getString("error_message").isEmpty())
				    			object.getString("error_message");
				    	}
				}else{
					AppLog.e("SERVER", "ERROR");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
