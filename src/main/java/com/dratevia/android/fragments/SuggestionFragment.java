/*
 * Lets a student send a free-text suggestion to a web service. onViewCreated finds the input box,
 * the character counter and the submit button. Submitting non-blank text saves it in storedtext
 * and runs the token check: with a stored, unexpired token the suggestion is posted at once;
 * otherwise a token is requested first. The fragment itself is the POSTMethod listener, and it
 * uses the request code to handle each reply. A token reply is stored and leads to the suggestion
 * post. A suggestion reply with status "true" shows a thank-you toast and clears the box.
 */
package com.dratevia.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevia.android.R;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionFragment extends Fragment implements Listeners.POSTMethodListener {
	
	private POSTMethod postAsyncThread;
	/**
	 * Copied from the token reply. accessToken, refreshToken and expiresIn are passed to
	 * updateTokens.
	 */
	private String accessToken, expiresIn, tokenType, scopStr, uID, userName,
	refreshToken;
	/**
	 * The text captured at submit time. callwebservice sends this value rather than the box's
	 * current contents, because a token request may come first.
	 */
	private String storedtext;
	private TextView charCountText;
	/**
	 * Request codes passed to POSTMethod and returned as serviceType in onPostCompleted.
	 */
	private final int GET_TOKEN=1,GET_SUGGESTION=2;
	EditText suggestion_user_input;
	public static boolean needGoHome;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout suggestionView=(RelativeLayout)inflater.inflate(R.layout.fragment_suggestion_layout, null);
		return suggestionView;
	}
	
	private void callAccessTokenService( ) {

		
		boolean _tokenExpired = OpenAuthTokens.getSharedInstance(getActivity())
				.isTokenExpired();
		String _token = OpenAuthTokens.getSharedInstance(getActivity())
				.getAccessToken();

		if (!_tokenExpired && _token != null) {
			callwebservice(_token);
		} else {
			postAsyncThread = new POSTMethod(getActivity(),
					"https://cloud.example/oauth2/Passwordcredentials",  OpenAuthTokens
					.getSharedInstance(getActivity()).getlnvpPair(),
					SuggestionFragment.this,
					GET_TOKEN,false);
			postAsyncThread.execute();

		}
		
	}
	
	private void callwebservice(String token) {

		AppLog.v("storedtext",storedtext);
		
		try {
			JSONObject jsonObject=new JSONObject();
			// The body carries the student code and the saved suggestion text, e.g.
			// {"stucode":…,"suggestion":"more labs"}.
			jsonObject.put("stucode",Owner.getInstance(getActivity()).getStudentCode());
			jsonObject.put("suggestion",storedtext);
			
			postAsyncThread = new POSTMethod(getActivity(),token,
					"https://cloud.example/oauth2/Mobilecontroller/suggestion",jsonObject.toString(), SuggestionFragment.this,
					GET_SUGGESTION,false);
			postAsyncThread.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	@Override
	public void onPostCompleted(JSONObject object, int serviceType) {

		// A reply that arrives after the user has left the screen has no activity to use.
		if (!isAdded()) {
			return;
		}
		switch (serviceType) {

		case GET_TOKEN:
			try {
				if (object != null) {
					
					accessToken = object.getString("access_token");
					// Kept as a string and parsed to seconds further down, e.g. "3600" is stored
					// as 3600000 milliseconds.
					expiresIn = object.getString("expires_in");
					tokenType = object.getString("token_type");
					scopStr = object.getString("scope");
					uID = object.getString("uid");
					userName = object.getString("user_name");
					refreshToken = object.getString("refresh_token");
					
					// update/store access token, refresh token and expires
					// time.
					OpenAuthTokens.getSharedInstance(getActivity())
					.updateTokens(
							accessToken,
							refreshToken,
							Long.parseLong(expiresIn) * 1000);
					
					
					
					AppLog.d("Access Token Result", "received");
					
					// The suggestion goes out with the token just received, not with the one read
					// earlier from storage.
					callwebservice(accessToken);

				} else {
					AppLog.e("SERVER", "ERROR");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
			
			
		case GET_SUGGESTION:
			
			try{
				if (object != null) {
					AppLog.d("Result", object.getString("status").toString());

					// Only a "true" status clears the box. Any other status leaves the text in
					// place, so the user can send it again.
					if (object.getString("status").equals("true")) {
						Toast.makeText(getActivity(), "Your suggestion has been sent. Thank you.", Toast.LENGTH_LONG).show();
						suggestion_user_input.setText("");
			}

				} else {
					AppLog.e("SERVER", "ERROR");
				}
				
				
			}catch (JSONException e) {
				e.printStackTrace();
				
			}
			break;

		}
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		suggestion_user_input = (EditText)view.findViewById(R.id.suggestion_user_input);
		charCountText = (TextView)view.findViewById(R.id.suggestion_char_count);
		
		Button submitBtn = (Button)view.findViewById(R.id.suggestion_user_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String inputText = suggestion_user_input.getText().toString();
				// Whitespace-only input is rejected, but text such as " a " passes and is stored
				// untrimmed.
				if (inputText.trim().length() >= 1) {

					storedtext = suggestion_user_input.getText().toString();
					callAccessTokenService();
					

				} else {
					Toast.makeText(getActivity(), "Please fill your suggestion", Toast.LENGTH_LONG).show();
				}
				
				
				
			}
		});
		
		suggestion_user_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the raw length, spaces included, e.g. 12 typed characters read "12 /
				// 1500". The limit is only displayed here, not enforced.
				charCountText.setText(s.length()+" / 1500");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}



	
}
