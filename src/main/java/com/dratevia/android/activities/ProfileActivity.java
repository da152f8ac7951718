/*
 * Shows one student's profile fields, fetched by student code from the server once the screen is
 * created. onCreate binds the text views and calls callAccessTokenService, which either uses the
 * stored OAuth token or first requests a new one. onPostCompleted stores any new token and then
 * asks for the profile. On a profile reply it writes each field into its view.
 */
package com.dratevia.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.dratevia.android.R;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This Activity will Show the Profile Details of a Student
 */

public class ProfileActivity extends AppCompatActivity implements Listeners.POSTMethodListener{
	
	/* Initialization of Variables & Objects */
	private Activity getActivityContext;
	/**
	 * Replaced by each new request, so it refers only to the latest task.
	 */
	private POSTMethod postAsyncThread;
	private TextView tv_student_name;
	private TextView tv_student_id;
	private TextView tv_gender;
	private TextView tv_section_birth_date;
	private TextView tv_section_class;
	private TextView tv_section_program;
	private TextView tv_section_campus;
	private TextView tv_section_phone;
	private TextView tv_email_id;
	/**
	 * onPostCompleted handles GET_TOKEN first and treats every other response as profile data.
	 */
	private final int GET_PROFILE = 1;
	private final int GET_TOKEN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		getActivityContext = ProfileActivity.this;
		tv_student_name = (TextView) findViewById(R.id.tv_student_name);
		tv_student_id = (TextView) findViewById(R.id.tv_student_id);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_section_birth_date = (TextView) findViewById(R.id.tv_section_birth_date);
		tv_section_class = (TextView) findViewById(R.id.tv_section_class);
		tv_section_program = (TextView) findViewById(R.id.tv_section_program);
		tv_section_campus = (TextView) findViewById(R.id.tv_section_campus);
		tv_section_phone = (TextView) findViewById(R.id.tv_section_phone);
		tv_email_id = (TextView) findViewById(R.id.tv_section_email);
		// The only place a request starts; nothing here reloads the profile after the screen is
		// created.
		callAccessTokenService();
	}
	
	/*
	 * Action to be Taken Place When Any Item in the Options Menu is Clicked */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()){
	    case android.R.id.home:
	        ProfileActivity.this.finish();
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}

	/* Used for calling access token fetch service(Common for all service calling) it will depend on the expiry time */
	private void callAccessTokenService(){
		// An expired or absent token sends the token request first; otherwise the profile request
		// runs at once.
		boolean isexpired = OpenAuthTokens.getSharedInstance(getActivityContext).isTokenExpired();
		String savedAccessToken = OpenAuthTokens.getSharedInstance(getActivityContext).getAccessToken();
		if(isexpired == true || savedAccessToken == null){
			postAsyncThread = new POSTMethod(getActivityContext, "https://portal.example/oauth2/Passwordcredentials", OpenAuthTokens.getSharedInstance(getActivityContext).getlnvpPair(), this, GET_TOKEN, false);
			postAsyncThread.execute();	
		}else{
			callProfileReport(savedAccessToken);
		}
	}
	
	/* Used for calling profile info fetch service */
	private void callProfileReport(String savedAccessToken) {
		
			try {
				JSONObject object = new JSONObject();
				// The request body holds only the student code.
				object.put("stucode", Owner.getInstance(getActivityContext).getStudentCode());
				AppLog.e("JSON_ATTENDANCE", object.toString());
				postAsyncThread = new POSTMethod(getActivityContext, savedAccessToken, "https://portal.example/oauth2/Mobilecontroller/student_profile", object.toString(), this, GET_PROFILE, false);
				postAsyncThread.execute();	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	@Override
	public void onPostCompleted(JSONObject object, int serviceCode) {
		
		try {
		if(serviceCode == GET_TOKEN){
			// The fresh token is stored (expires_in seconds as milliseconds) and the profile is
			// then requested with it.
			if(object!=null){
				OpenAuthTokens.getSharedInstance(getActivityContext).updateTokens(object.getString("access_token"),
						object.getString("refresh_token"), Long.parseLong(object.getString("expires_in"))*1000);
				callProfileReport(object.getString("access_token"));
			}
			return;
		}
		// A profile reply that is null, or whose status is not "true", leaves every view as it
		// was.
		if(object!=null){
			if(object.getString("status").equals("true")){
				AppLog.d("Result", object.getString("status").toString());
				JSONArray dataArray = object.getJSONArray("response");
				// Each array element overwrites the same views, so when there are several elements
				// the last one is what stays on screen.
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jObject = dataArray.getJSONObject(i);
					String student_firstname = jObject.getString("student_first_name");
					String student_lastname = jObject.getString("student_last_name");
					// The first letter of each name is upper-cased and the rest kept, so "first"
					// and "last" give "First Last". An empty name makes charAt(0) throw
					// StringIndexOutOfBoundsException, which the JSONException catch does not
					// handle.
					String full_name = Character.toString(student_firstname.charAt(0)).toUpperCase()
							+student_firstname.substring(1,student_firstname.length())+" "+
							Character.toString(student_lastname.charAt(0)).toUpperCase()+
							student_lastname.substring(1,student_lastname.length());
					tv_student_name.setText(full_name);
					tv_student_id.setText(jObject.getString("student_id"));
					int student_gender = jObject.getInt("gender");
					// Gender code 0 shows Male; any other number shows Female.
					if(student_gender == 0){
						tv_gender.setText("Male");
					}else{
						tv_gender.setText("Female");
					}
					tv_section_birth_date.setText(jObject.getString("student_dob"));
					tv_section_class.setText(jObject.getString("class"));
					tv_section_program.setText(jObject.getString("program"));
					tv_section_campus.setText(jObject.getString("campus_name"));
					tv_section_phone.setText(jObject.getString("student_phone_number"));
					tv_email_id.setText(jObject.getString("student_email"));
				}
	    	}
	}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}//End OF onPostCompleted()
}//End OF ProfileActivity.java
