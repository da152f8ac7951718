/*
 * Runs two-step account recovery inside a dialog, with the mode chosen by the "forgetWhat"
 * argument. Each submit validates the fields and records the intended call in pendingCall. It then
 * either sends the call with the stored access token, or fetches a fresh token whose reply sends
 * the same call. Requests go out as JSON wrapped in an encrypted "request" field. Replies carry an
 * encrypted "response" whose message is shown in the dialog. A successful OTP request reveals the
 * OTP and password fields and locks the user-id input, which turns the next submit into the
 * password change.
 */
package com.dratevia.android.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevia.android.R;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.Globals;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.PasswordValidator;
import com.dratevia.android.utility.URLs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen's "forgot" dialog. forgetWhat 2: the registered mobile number and login type,
 * and the server sends the user id. forgetWhat 1: the user id and login type, and the server sends
 * an OTP; then the OTP and the new password change it.
 */
public class AlertDFragment extends DialogFragment implements Listeners.POSTMethodListener, View.OnClickListener {

    /**
     * FORGOT_ID to CHANGE_PWD also serve as pendingCall values. Each comes back to onPostCompleted
     * as the service code of its reply.
     */
    private static final int GET_TOKEN = 0;
    private static final int FORGOT_ID = 1;
    private static final int GEN_OTP = 2;
    private static final int CHANGE_PWD = 3;

    /**
     * 2 selects user-id recovery; any other value takes the password path.
     */
    private int forgetWhat;
    /**
     * The call to make once a token is available. It is set before any token request so that send
     * knows which request to build after the token reply.
     */
    private int pendingCall;
    private EditText input, otp, newPassword, confirmPassword;
    private RadioGroup typeGroup;
    private View otpGroup;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_forgot, container, false);
        // getArguments must be non-null; a dialog created without arguments throws here.
        forgetWhat = getArguments().getInt("forgetWhat");
        input = (EditText) view.findViewById(R.id.forgot_input);
        typeGroup = (RadioGroup) view.findViewById(R.id.forgot_type_group);
        otpGroup = view.findViewById(R.id.forgot_otp_group);
        otp = (EditText) view.findViewById(R.id.forgot_otp);
        newPassword = (EditText) view.findViewById(R.id.forgot_new_pwd);
        confirmPassword = (EditText) view.findViewById(R.id.forgot_confirm_pwd);
        message = (TextView) view.findViewById(R.id.forgot_message);
        view.findViewById(R.id.forgot_submit).setOnClickListener(this);
        input.setHint(forgetWhat == 2 ? "Registered Mobile Number" : "User ID");
        getDialog().setTitle(forgetWhat == 2 ? "Forgot User ID" : "Forgot Password");
        return view;
    }

    @Override
    public void onClick(View v) {
        // The OTP group's visibility marks the step, because it becomes visible only after a
        // successful OTP reply.
        if (otpGroup.getVisibility() == View.VISIBLE) {
            String newPwd = newPassword.getText().toString();
            if (otp.getText().toString().isEmpty() || newPwd.isEmpty() || confirmPassword.getText().toString().isEmpty()) {
                toast("Please fill all the fields.");
            } else if (!PasswordValidator.validate(newPwd)) {
                toast("Password should contains minimum 8 characters, at least one upper case, at least one number, at least one special character");
            } else if (!newPwd.equals(confirmPassword.getText().toString())) {
                toast("Sorry passwords are not same.");
            } else {
                // send puts the new password in "password" and the confirmation in "newpassword",
                // which this branch has already checked are equal.
                callWithToken(CHANGE_PWD);
            }
        } else if (input.getText().toString().isEmpty() || loginType().isEmpty()) {
            toast("Please fill all the fields.");
        } else {
            callWithToken(forgetWhat == 2 ? FORGOT_ID : GEN_OTP);
        }
    }

    /**
     * Maps the checked radio button to the server's type value. An empty string means none is
     * checked, which blocks the first step.
     */
    private String loginType() {
        switch (typeGroup.getCheckedRadioButtonId()) {
            case R.id.forgot_radio_student:
                return "student";
            case R.id.forgot_radio_parent:
                return "parent";
            default:
                return "";
        }
    }

    private void toast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    private void callWithToken(int call) {
        pendingCall = call;
        OpenAuthTokens tokens = OpenAuthTokens.getSharedInstance(getActivity());
        // isTokenExpired returns true when no token is stored, so the else branch always has one
        // to send.
        if (tokens.isTokenExpired()) {
            new POSTMethod(getActivity(), URLs.getInstance().GET_ACCESS_TOKEN_URL, tokens.getlnvpPair(), this, GET_TOKEN, false).execute();
        } else {
            send(tokens.getAccessToken());
        }
    }

    private void send(String token) {
        try {
            JSONObject request = new JSONObject();
            String url;
            // The input goes out as "mobile" or "username" depending on the call. The CHANGE_PWD
            // branch reuses the user id that was locked in the OTP step.
            if (pendingCall == FORGOT_ID) {
                request.put("mobile", input.getText().toString());
                url = URLs.getInstance().FORGOT_ID_REQUEST_URL;
            } else if (pendingCall == GEN_OTP) {
                request.put("username", input.getText().toString());
                url = URLs.getInstance().FORGOT_PWD_GEN_OTP_URL;
            } else {
                request.put("username", input.getText().toString());
                request.put("password", newPassword.getText().toString());
                request.put("newpassword", confirmPassword.getText().toString());
                request.put("otp", otp.getText().toString());
                url = URLs.getInstance().FORGOT_PWD_CHANGE_PWD_URL;
            }
            // The login type is read again at send time, so the radio selection current at that
            // moment is what goes out.
            request.put("type", loginType());
            // The whole request JSON is encrypted by Globals.dataEncryption and sent as
            // {"request": ciphertext}. If encryption fails, an empty string is sent in its place.
            JSONObject body = new JSONObject().put("request", Globals.dataEncryption(getActivity(), request.toString()));
            // pendingCall doubles as the service code, so the reply arrives in onPostCompleted
            // with the same value.
            new POSTMethod(getActivity(), token, url, body.toString(), this, pendingCall, false).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostCompleted(JSONObject result, int code) {
        // A null result means the call failed. getActivity is null once the dialog is detached,
        // and every branch below needs it for tokens, decryption or views.
        if (result == null || getActivity() == null) {
            AppLog.e("SERVER", "ERROR");
            return;
        }
        try {
            if (code == GET_TOKEN) {
                OpenAuthTokens.getSharedInstance(getActivity()).updateTokens(result.getString("access_token"),
                        result.getString("refresh_token"), Long.parseLong(result.getString("expires_in")) * 1000);
                // Sends the call recorded in pendingCall with the new token, and its reply returns
                // with that code.
                send(result.getString("access_token"));
                return;
            }
            // A failed decryption yields "", which makes this constructor throw JSONException, and
            // the catch only logs it.
            JSONObject reply = new JSONObject(Globals.dataDecryption(getActivity(), result.getString("response")));
            // Shows "message" when present, otherwise "error_message", or an empty text when
            // neither exists.
            message.setText(reply.has("message") ? reply.getString("message") : reply.optString("error_message"));
            // status is read from the outer, unencrypted reply. Only a "true" status on the OTP
            // request advances the dialog; FORGOT_ID and CHANGE_PWD replies just show their
            // message.
            if (code == GEN_OTP && result.getString("status").equals("true")) {
                input.setEnabled(false);
                otpGroup.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
