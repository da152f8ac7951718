/*
 * Changes the logged-in user's password. Tapping submit first checks the three fields locally,
 * then gets an access token, either the stored one or a new one from a password-credentials
 * request. It then posts an encrypted change request. The fragment is its own POST listener and
 * tells replies apart by request code: a token reply chains into the change request. A successful
 * change shows the server message and logs the user out; a failure shows the server's
 * error_message or a generic message.
 */
package com.dratevia.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dratevia.android.R;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.Globals;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;
import com.dratevia.android.utility.PasswordValidator;
import com.dratevia.android.utility.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements Listeners.POSTMethodListener, View.OnClickListener {
    /**
     * Request codes passed to POSTMethod and matched in onPostCompleted; the two must stay
     * distinct.
     */
    private static final int GET_TOKEN = 0;
    private static final int FORGOT_PASS_CHANGE_PASS = 1;
    private String accessToken;
    private String tokenType;
    private String scopStr, uID, userName, refreshToken, expiresIn;
    /**
     * Host activity captured in onCreateView and used as the context for toasts, preferences,
     * tokens and encryption.
     */
    private FragmentActivity getActivity;
    private Button inputcppwdsubmit;
    private LinearLayout fgtpwdcontainer;
    private EditText inputcppwdnew, inputcppwdconfirm, inputcpoldpwd;
    private POSTMethod postAsyncThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        getActivity = getActivity();
        fgtpwdcontainer = (LinearLayout) view.findViewById(R.id.fgt_pwd_container);
        inputcppwdsubmit = (Button) view.findViewById(R.id.input_cp_pwd_submit);
        inputcppwdsubmit.setOnClickListener(this);
        inputcppwdconfirm = (EditText) view.findViewById(R.id.input_cp_pwd_confirm);
        inputcppwdnew = (EditText) view.findViewById(R.id.input_cp_pwd_new);
        inputcpoldpwd = (EditText) view.findViewById(R.id.input_cp_old_pwd);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_cp_pwd_submit:
                // The network chain starts only when every local check passes.
                if(validatePasswords()) {
                        callAccessTokenService();
                }
                break;
            default:
                break;
        }

    }

    private boolean validatePasswords() {
        // The typed old password goes through Globals.convertPassword and must equal the value
        // stored under "login_key"; a missing preference defaults to "".
        if(!Globals.convertPassword(inputcpoldpwd.getText().toString()).equals(PrefsUtils.getParam(getActivity, "login_key", "").toString())){
            Toast.makeText(getActivity, "Please verify your old password.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The checks run in order and stop at the first failure with one toast; the strength rule
        // is checked before the emptiness checks.
        if(!PasswordValidator.validate(inputcppwdnew.getText().toString()) || !PasswordValidator.validate(inputcppwdconfirm.getText().toString())){
            Toast.makeText(getActivity, "Password should contains minimum 8 characters, at least one upper case, at least one number, at least one special character", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(inputcppwdnew.getText().toString().isEmpty()){
            Toast.makeText(getActivity, "Please enter your new password.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(inputcppwdconfirm.getText().toString().isEmpty()){
            Toast.makeText(getActivity, "Please enter confirm password.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The match check runs last, so both fields have already passed the strength rule.
        if(!inputcppwdnew.getText().toString().equals(inputcppwdconfirm.getText().toString())){
            Toast.makeText(getActivity, "Sorry passwords are not same.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onPostCompleted(JSONObject result, int code) {
        switch (code) {
            case GET_TOKEN:
                try {
                    if (result != null) {
                        accessToken = result.getString("access_token");
                        expiresIn = result.getString("expires_in");
                        tokenType = result.getString("token_type");
                        scopStr = result.getString("scope");
                        uID = result.getString("uid");
                        userName = result.getString("user_name");
                        refreshToken = result.getString("refresh_token");
                        // Converts expires_in from seconds to milliseconds before storing, for
                        // example 3600 becomes 3600000.
                        OpenAuthTokens.getSharedInstance(getActivity).updateTokens(accessToken, refreshToken, (Long.parseLong(expiresIn) * 1000));
                        AppLog.d("Access Token Result", "Token received");
                        // The change request goes out only after the new token has been stored.
                        changePasswordAPI(accessToken);
                    } else {
                        AppLog.e("SERVER", "ERROR");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FORGOT_PASS_CHANGE_PASS:
                try {
                    if (result != null) {
                        // The response field is decrypted before status is read, so both branches
                        // parse the decrypted text as JSON. A missing or unparsable response
                        // throws JSONException and leads to the generic toast.
                        String responseStr = Globals.dataDecryption(getActivity, result.getString("response"));
                        AppLog.e("Resonse", responseStr);
                        if (result.getString("status").equals("true")) {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            Toast.makeText(getActivity, jsonObject.getString("message") + " Please login with new password.", Toast.LENGTH_SHORT).show();
                            // The toast is shown before logging out, and the user then has to sign
                            // in with the new password.
                            Globals.logOut(getActivity);

                        } else {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String msgStr = jsonObject.optString("error_message");
                            // optString returns "" when error_message is absent, which selects the
                            // generic text.
                            msgStr = msgStr.isEmpty() ? "Server Error, Please try again later." : jsonObject.optString("error_message");
                            Toast.makeText(getActivity, msgStr, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a readable response gets the same generic message.
                    Toast.makeText(getActivity, "Server Error, Please try again later.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void callAccessTokenService() {
        boolean isTokenExpired = OpenAuthTokens.getSharedInstance(getActivity).isTokenExpired();
        String accessToken = OpenAuthTokens.getSharedInstance(getActivity).getAccessToken();
        // Same rule as the attendance screen: fetch a token only when the stored one has expired
        // or is absent.
        if (isTokenExpired || accessToken == null) {
            postAsyncThread = new POSTMethod(getActivity, "https://api.example/oauth2/Passwordcredentials", OpenAuthTokens.getSharedInstance(getActivity).getlnvpPair(), this, GET_TOKEN, false);
            postAsyncThread.execute();
        } else {
            changePasswordAPI(accessToken);
        }
    }

    private void changePasswordAPI(String accessToken) {
        try {
            JSONObject finalJsonObj = new JSONObject();
            JSONObject changePasswordJSONObject = new JSONObject();
            // The student code is sent as the username. The inner object is encrypted whole and
            // placed under "request" in the outer object.
            changePasswordJSONObject.putOpt("username", Owner.getInstance(getActivity).getStudentCode());// uName studentCode
            changePasswordJSONObject.putOpt("password", inputcppwdnew.getText().toString());
            changePasswordJSONObject.putOpt("newpassword", inputcppwdconfirm.getText().toString());
            // The login type comes from preferences and defaults to "".
            changePasswordJSONObject.putOpt("type", PrefsUtils.getParam(getActivity, "loginType", "").toString());
            finalJsonObj.put("request", Globals.dataEncryption(getActivity, changePasswordJSONObject.toString()));
            // The reply returns to onPostCompleted with FORGOT_PASS_CHANGE_PASS.
            postAsyncThread = new POSTMethod(getActivity, accessToken, "https://api.example/oauth2/Appcontroller/changepassword", finalJsonObj.toString(), this, FORGOT_PASS_CHANGE_PASS, false);
            postAsyncThread.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
