/*
 * Shows the signed-in student's profile by filling text views from a web service reply.
 * onCreateView finds the views, keeps the activity in getActivityContext, and then calls
 * callAccessTokenService. That method either requests the profile at once with a stored, unexpired
 * token, or first asks for a new token. postMethodListener receives both replies and tells them
 * apart by request code: a token reply is stored and followed by the profile request, and a
 * profile reply with status "true" is written into the views. JSON errors are printed and
 * otherwise ignored, so the views keep their layout text.
 */
package com.dratevia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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

public class ProfileFragment extends Fragment {
	
	private Activity getActivityContext;
	private POSTMethod postAsyncThread;
	/**
	 * Request codes passed to POSTMethod and handed back as serviceType, so the shared listener
	 * knows which reply it got.
	 */
	private static final int GET_PROFILE = 1;
	private static final int GET_TOKEN = 2;
	private TextView tv_student_name,tv_student_id,tv_section_class,tv_gender;
	private TextView tv_section_birth_date,tv_section_program,tv_section_campus
	,tv_section_phone,tv_email_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		RelativeLayout profileInfoLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_profile, container, false);
		
		tv_student_name = (TextView) profileInfoLayout.findViewById(R.id.tv_student_name);
		tv_gender = (TextView) profileInfoLayout.findViewById(R.id.tv_gender);
		tv_student_id = (TextView) profileInfoLayout.findViewById(R.id.tv_student_id);
		tv_section_birth_date = (TextView) profileInfoLayout.findViewById(R.id.tv_section_birth_date);
		tv_section_class = (TextView) profileInfoLayout.findViewById(R.id.tv_section_class);
		tv_section_program = (TextView) profileInfoLayout.findViewById(R.id.tv_section_program);
		tv_section_campus = (TextView) profileInfoLayout.findViewById(R.id.tv_section_campus);
		tv_section_phone = (TextView) profileInfoLayout.findViewById(R.id.tv_section_phone);
		tv_email_id = (TextView) profileInfoLayout.findViewById(R.id.tv_section_email);

		// Must be set before callAccessTokenService runs, because that method, callProfileReport
		// and the listener all read it.
		getActivityContext = getActivity();
		
		callAccessTokenService();
		
		return profileInfoLayout;
		
	}

	/**
	 * 
	 * This function authenticate the caller for access
	 * token.
	 */
	private void callAccessTokenService() {
		
		boolean _tokenExpired = OpenAuthTokens.getSharedInstance(getActivityContext)
				.isTokenExpired();
		String _token = OpenAuthTokens.getSharedInstance(getActivityContext)
				.getAccessToken();

		// With a stored, unexpired token the profile is requested with it. Otherwise a token is
		// requested first, and the profile request follows from its GET_TOKEN reply.
		if (!_tokenExpired && _token != null) {
			callProfileReport(_token);
		} else {
			postAsyncThread = new POSTMethod(getActivityContext,
					"https://cloud.example/oauth2/Passwordcredentials",  OpenAuthTokens
					.getSharedInstance(getActivityContext).getlnvpPair(),
					postMethodListener,
					GET_TOKEN,false);
			postAsyncThread.execute();

		}

	}
	
	/**
	 * Based on student code,we fetch the student's profile details
	 * and show them in the text views
	 * @param token
	 */
	private void callProfileReport(String token) {

		try {

			JSONObject profileJSONObject = new JSONObject();
			// The request body is a JSON object with the single key "stucode", taken from the
			// stored owner.
			profileJSONObject.put("stucode", Owner.getInstance(
					getActivityContext).getStudentCode());
			

			AppLog.e("JSON_ATTENDANCE", profileJSONObject.toString());
			postAsyncThread = new POSTMethod(
					getActivityContext,
					token,
					"https://cloud.example/oauth2/Mobilecontroller/student_profile",
					profileJSONObject.toString(), postMethodListener,
					GET_PROFILE,false);
			postAsyncThread.execute();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Listener for handling call back methods
	 */
	private Listeners.POSTMethodListener postMethodListener = new Listeners.POSTMethodListener() {
		
		@Override
		public void onPostCompleted(JSONObject object, int serviceType) {

			try {
				switch (serviceType) {
				
				case GET_TOKEN:
					// The fresh token is stored (expires_in seconds as milliseconds) and the
					// profile is then requested with it.
					if (object != null) {
						OpenAuthTokens.getSharedInstance(getActivityContext).updateTokens(
								object.getString("access_token"), object.getString("refresh_token"),
								Long.parseLong(object.getString("expires_in")) * 1000);
						callProfileReport(object.getString("access_token"));
					}
					break;

				case GET_PROFILE:

					// The status must be the string "true". A missing "status" key throws
					// JSONException, which is caught below, so nothing is shown.
					if (object != null
							&& object.getString("status").equals("true")) {
						AppLog.d("Result", object.getString("status")
								.toString());

						JSONArray json_array = object
								.getJSONArray("response");
						// Every entry writes to the same text views, so with several entries the
						// last one stays on screen. An empty array changes nothing.
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject obj = json_array.getJSONObject(i);
							String str_name = obj.getString("student_first_name");
							String str_last_name = obj
									.getString("student_last_name");
							String str_final_last = "", str_final_first = "";
							// Upper-cases only the first character and keeps the rest as sent,
							// e.g. "abc" becomes "Abc" and "aBC" becomes "ABC". An empty name is
							// skipped and stays "".
							if (str_name.length() != 0) {
								StringBuilder sb = new StringBuilder(
										str_name);
								String s1 = sb.substring(0, 1);
								String s1Cap = s1.toUpperCase();
								String s2 = str_name.substring(1,
										str_name.length());

								str_final_first = s1Cap + s2;

							}
							if (str_last_name.length() != 0) {
								StringBuilder sb_first = new StringBuilder(
										str_last_name);
								String s1 = sb_first.substring(0, 1);
								String s1Cap = s1.toUpperCase();
								String s2 = str_last_name.substring(1,
										str_last_name.length());

								str_final_last = s1Cap + s2;

							}

							// The two parts are always joined with a space, so an empty first name
							// gives a leading space, e.g. "" and "xyz" show " Xyz".
							tv_student_name.setText(str_final_first+ " "	+ str_final_last);
							tv_student_id.setText(obj.getString("student_id"));
							
							
							// Read as an int, so a non-numeric value throws JSONException. Codes
							// 1, 0 and 2 have their own labels, and any other number shows "NA".
							int intValue = obj.getInt("gender");
							if(intValue==1)
							{
								tv_gender.setText("Male");
							}else if(intValue==0)
							{
								tv_gender.setText("Female");
							}else if(intValue==2)
							{
								tv_gender.setText("Trans Gender");
							}else
							{
								tv_gender.setText("NA");
							}

							tv_section_birth_date.setText(obj.getString("student_dob"));
							tv_section_class.setText(obj.getString("class"));
							tv_section_program.setText(obj.getString("program"));

							tv_section_campus.setText(obj.getString("campus_name"));
							tv_section_phone.setText(obj.getString("student_phone_number"));
							tv_email_id.setText(obj.getString("student_email"));
							
							
						}
					}

					break;

				default:
				}
			} catch (JSONException e) {
				// A missing key stops the loop at that field, so views already set keep their new
				// text and the rest keep their old text.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
