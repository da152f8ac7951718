/*
 * Presents a login form where the user enters an id and password and picks student or parent,
 * posts these to a remote login service and, on success, stores the returned profile and opens the
 * main screen. Login is a two-step chain: callAccessTokenService reuses a cached, unexpired OAuth
 * access token or first requests a new one, and onPostCompleted routes each asynchronous reply by
 * its request id, so a fresh token reply resumes the pending login through currentCall. A
 * notification bundle passed in at launch is carried forward to the main screen. Separate helpers
 * read a hand-off intent from another app, either decrypting a shared code or clearing stored
 * tokens, and steer the user to install or open that app.
 */
package com.dratevia.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevia.android.R;
import com.dratevia.android.dialogs.AlertDFragment;
import com.dratevia.android.threads.Listeners;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.CryptoModel;
import com.dratevia.android.utility.CryptoWithPassword;
import com.dratevia.android.utility.Globals;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;
import com.dratevia.android.utility.PrefsUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own POSTMethod listener: each POSTMethod it starts receives this activity and a
 * request id, and onPostCompleted switches on that id.
 */
public class EducatorLoginActivity extends AppCompatActivity implements Listeners.POSTMethodListener {

    private static final String TAG = "EducatorLoginActivity";

    private EditText edtUserId, edtPaswrd;
    private CheckBox showhideChk;
    private TextView forgetUserId, forgetPassword;
    /**
     * Request ids handed to POSTMethod and echoed back in onPostCompleted; DO_LOGIN is also stored
     * in currentCall to mark the step to resume after a token fetch.
     */
    private static final int GET_TOKEN = 0;
    private static final int DO_LOGIN = 1;


    /**
     * Stays -1 until the login button sets it to DO_LOGIN; a token reply only continues into
     * sendLoginDetails when it equals DO_LOGIN.
     */
    private int currentCall = -1;
    FragmentManager fm = getSupportFragmentManager();

    /**
     * Holds the forgot-details dialog last shown, so a new request dismisses the previous one
     * first.
     */
    private AlertDFragment alertDFragment;
    private boolean isShowing = false;
    private RadioGroup loginRadioGroup;
    private POSTMethod postAsyncThread;
    /**
     * Empty until a radio button is chosen; validateFields rejects the login while it is empty,
     * and after that it is sent as the request type and saved after success.
     */
    private String loginType = "";

    private EditText usernameText, passwordText;
    /**
     * Notification payload from the launch intent, or null; forwarded to MainActivity after a
     * successful login.
     */
    private Bundle bundle;

    private static final int REQUEST_RECV_SMS    = 888;
    private static final int REQUEST_READ_SMS    = 999;
    private static final int REQUEST_CODE_BOTH   = 777;
    /**
     * Password given to CryptoWithPassword when decrypting the code shared by the other app in
     * callLoginViaEducator.
     */
    private final String DECPASS = "<DECRYPTION_PASSWORD>";

    /*Educator Package Name*/
    private final String EDUCATOR_PACKAGE_NAME = "com.acedigilearn.android";
    private EducatorLoginActivity getActivityContext;
    /**
     * Fixed values that are only printed to the log after a successful login.
     */
    private int oldAppVersion = 17, currentAppVersion = 13;
    private String isProfileSeen = "false";
    /**
     * Filled from a token reply in onPostCompleted; accessToken, refreshToken and expiresIn are
     * passed on to OpenAuthTokens.
     */
    private String accessToken;

    private String expiresIn;
    private String tokenType;
    private String scopStr;
    private String uID;
    private String userName;
    private String refreshToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educator_login);

        getActivityContext = EducatorLoginActivity.this;

        getSupportActionBar().setTitle("Login");

        // When started from a notification, keep its detail bundle and make sure a Firebase
        // messaging token is stored, since the login request sends it as gcmid.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("pushDetail")) {
            bundle = getIntent().getExtras().getBundle("pushDetail");
            // A token is fetched only when none is stored; getToken can return null before one has
            // been generated, and then nothing is stored.
            if (Owner.getInstance(this).getGCMId().isEmpty()) {
                String token = FirebaseInstanceId.getInstance().getToken();
                if (token != null)
                    Owner.getInstance(this).setGCMId(token);
            }
        }

        startUpMethod();

        // On API 26 and above, asks the autofill framework to disable autofill services; the
        // manager can be null on devices without autofill, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AutofillManager autofillManager = getSystemService(AutofillManager.class);
            if (autofillManager != null) {
                autofillManager.disableAutofillServices();
            }
        }
    }

    private void startUpMethod() {

        edtUserId = (EditText) findViewById(R.id.educator_user_id);
        edtPaswrd = (EditText) findViewById(R.id.educator_password);
        showhideChk = (CheckBox) findViewById(R.id.check_show_hide_pwd);

        forgetUserId = (TextView) findViewById(R.id.forget_user_id);
        forgetPassword = (TextView) findViewById(R.id.forget_user_password);

        loginRadioGroup = (RadioGroup) findViewById(R.id.login_type_group);

        // Checked shows the password in plain text by removing the transformation; the choice is
        // saved under show_password so the next visit restores it.
        showhideChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtPaswrd.setTransformationMethod(null);
                    PrefsUtils.setParam(getActivityContext, "show_password", "true");
                } else {
                    edtPaswrd.setTransformationMethod(new PasswordTransformationMethod());
                    PrefsUtils.setParam(getActivityContext, "show_password", "false");
                }
            }
        });

        // Defaults to true when nothing is saved; setChecked runs the listener above only when it
        // changes the box's state, which then applies the matching transformation and writes the
        // pref back.
        boolean condition = PrefsUtils.getParam(getActivityContext, "show_password", "true").toString().equalsIgnoreCase("true");
        showhideChk.setChecked(condition);

        // permissionReq only calls initApp, so the remaining listeners are wired here.
        permissionReq();
    }

    private void permissionReq() {
        initApp();
    }

    private void initApp() {
        loginRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves loginType unchanged.
                switch (checkedId) {
                    case R.id.radio_student:
                        loginType = "student";
                        break;
                    case R.id.radio_parent:
                        loginType = "parent";
                        break;
                }
            }
        });

        findViewById(R.id.login_goto_mydeeksha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentCall is set before the call so that, if a token must be fetched first,
                // the token reply knows to continue with the login.
                if (validateFields()) {
                    currentCall = DO_LOGIN;
                    callAccessTokenService(DO_LOGIN);
                }
            }
        });

        forgetUserId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 is passed as the forgetWhat argument from the user id link, code 1 from
                // the password link below.
                showAlertFragment(2);
            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertFragment(1);
            }
        });
    }

    /**
     * Only defers to the superclass; no request code is handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showAlertFragment(int flagForgetWhat) {
        AppLog.e("Alert","flagForgetWhat "+ flagForgetWhat);
        // Dismiss any earlier dialog so only one is tracked; the tag includes the code, for
        // example forgetSomething:->1 from the password link.
        if (alertDFragment != null)
            alertDFragment.dismiss();
        alertDFragment = new AlertDFragment();
        Bundle b = new Bundle();
        b.putInt("forgetWhat", flagForgetWhat);
        alertDFragment.setArguments(b);
        alertDFragment.show(fm, "forgetSomething:->" + flagForgetWhat);
    }

    //**************************************** Custom methods *******************************************//
    private boolean validateFields() {
        // Checks user id, then password, then login type, and toasts about the first one missing;
        // only length is tested, so whitespace-only input passes. The final return is true exactly
        // when all three are non-empty.
        if(edtUserId.getText().toString().length()==0){
            Toast.makeText(getActivityContext, "Please enter your User Id", Toast.LENGTH_SHORT).show();
            return false;
        }else if(edtPaswrd.getText().toString().length()==0){
            Toast.makeText(getActivityContext, "Please enter your Password", Toast.LENGTH_SHORT).show();
            return false;
        }else if (this.loginType.length() == 0){
            Toast.makeText(getActivityContext, "Please select login type.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return (edtUserId.getText().toString().length() > 0 && edtPaswrd.getText().toString().length() > 0 && this.loginType.length() > 0);
    }

    private void callAccessTokenService(int doLogin) {

        // A cached token is reused only when it is not expired and not null; otherwise a
        // password-credentials token request is posted under GET_TOKEN and onPostCompleted resumes
        // the login when it arrives. With any doLogin other than DO_LOGIN a valid cached token
        // leads to no call at all.
        boolean isTokenExpired = OpenAuthTokens.getSharedInstance(getActivityContext).isTokenExpired();
        String token = OpenAuthTokens.getSharedInstance(getActivityContext).getAccessToken();

        if (!isTokenExpired && token != null) {
            if (doLogin == DO_LOGIN) {
                sendLoginDetails(token);
            }
        } else {
            // The request body comes from OpenAuthTokens.getlnvpPair; the reply is handled in the
            // GET_TOKEN branch of onPostCompleted.
            postAsyncThread = new POSTMethod(getActivityContext, "https://api.example/oauth2/Passwordcredentials", OpenAuthTokens.getSharedInstance(getActivityContext).getlnvpPair(), EducatorLoginActivity.this, GET_TOKEN, false);
            postAsyncThread.execute();
        }
    }

    private void sendLoginDetails(String token) {
        try {
            // The credentials, Firebase token and login type are serialised, passed through
            // Globals.dataEncryption, and the result is sent as the single field request of the
            // outer object.
            JSONObject main = new JSONObject();
            JSONObject jObj = new JSONObject();
            jObj.putOpt("username", edtUserId.getText().toString());
            jObj.putOpt("password", edtPaswrd.getText().toString());
            jObj.put("gcmid", Owner.getInstance(getActivityContext).getGCMId());
            jObj.putOpt("type", this.loginType);

            main.put("request", Globals.dataEncryption(getActivityContext, jObj.toString()));
            AppLog.e("JSON", main.toString());

            // This POSTMethod constructor takes the bearer token as its second argument; the reply
            // returns to the DO_LOGIN branch of onPostCompleted.
            postAsyncThread = new POSTMethod(getActivityContext, token, "https://api.example/oauth2/Appcontroller/login", main.toString(), EducatorLoginActivity.this, DO_LOGIN, false);
            postAsyncThread.execute();
        } catch (JSONException e) {
            // A JSON error here only prints the trace, so no request is sent and the user sees no
            // message.
            e.printStackTrace();
        }
    }

    /**
     * Chooses from the launch intent: a fragment_id extra goes to doNavigation; an ACTION_SEND
     * intent with a type and extras either logs in with a shared code or logs out; anything else
     * shows the unauthorized-launch alert.
     */
    private void callLoginViaEducator() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("fragment_id")) {
            doNavigation();
        } else if (Intent.ACTION_SEND.equals(action) && type != null && (intent.getExtras() != null)) {
            // getBoolean returns false when IS_FOR_LOGOUT is absent, so a missing flag is treated
            // as a login hand-off.
            boolean isForLogout = intent.getExtras().getBoolean("IS_FOR_LOGOUT");

            if (!isForLogout) {
                isForLogout = intent.getExtras().getBoolean("IS_FOR_LOGOUT");
                String sharedDate = intent.getExtras().getString(Intent.EXTRA_TEXT);
                String salt = intent.getExtras().getString("SALT");
                String ivKey = intent.getExtras().getString("IV");
                AppLog.e("encryptedUserID", sharedDate);
                AppLog.e("saltKey", salt);
                AppLog.e("IVkey", ivKey);
                AppLog.e("isForLogout", "" + isForLogout);
                // The shared text is decrypted with the IV and SALT extras and DECPASS; the
                // resulting student code goes to SplashScreenActivity and this screen closes.
                CryptoModel cryptoModel = new CryptoModel(ivKey, salt);
                cryptoModel.setTextEncrypted(sharedDate);
                String studentCode = CryptoWithPassword.getInstance().decrypt(DECPASS, cryptoModel).getTextPlain();
                startActivity(new Intent(this, SplashScreenActivity.class).putExtra("student_code", studentCode));
                finish();
            } else {
                // Logout: the extra keys are only logged, then stored OAuth tokens and owner data
                // are cleared before finishing.
                Set<String> keys = intent.getExtras().keySet();
                AppLog.e("Intent Key Set" + intent.getExtras().getBoolean("IS_FOR_LOGOUT"), Arrays.asList(keys.toArray()).toString());
                OpenAuthTokens.getSharedInstance(EducatorLoginActivity.this).clearOAuthTokendata();
                Owner.getInstance(EducatorLoginActivity.this).clearOwnerdata();
                finish();
            }
        } else {
            launchEducatorViaAlert();
        }

    }

    // Launches the educator app when installed, otherwise asks the user to install it
    private void doNavigation() {
        // Scans the installed applications for EDUCATOR_PACKAGE_NAME and stops at the first match;
        // with no match the install prompt is shown instead.
        List<ApplicationInfo> list = this.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        boolean isPackageInstalled = false;
        for (ApplicationInfo applicationInfo : list) {
            if (EDUCATOR_PACKAGE_NAME.equals(applicationInfo.packageName)) {
                doLaunchEducatorApp();
                isPackageInstalled = true;
                break;
            }
        }

        if (!isPackageInstalled) {
            doInstallAlert();
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside it; OK first tries the store app's market:
     * link and, if that start throws, the https store page, silently ignoring a second failure.
     */
    private void doInstallAlert() {
        final AlertDialog alertDialog = new AlertDialog.Builder(EducatorLoginActivity.this).create();
        alertDialog.setMessage("Please install & login via Educator Application.");

        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + EDUCATOR_PACKAGE_NAME));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + EDUCATOR_PACKAGE_NAME));
                    try {
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        alertDialog.show();
    }

    private void launchEducatorViaAlert() {
        // Cannot be dismissed by tapping outside; OK leads to doNavigation, which launches the
        // other app or offers to install it.
        AlertDialog alertDialog = new AlertDialog.Builder(EducatorLoginActivity.this).create();
        alertDialog.setTitle("Oops!");
        alertDialog.setMessage("UnAuthorized app lauch! Please login via Educator App.");

        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                doNavigation();
            }
        });
        alertDialog.show();
    }

    private void doLaunchEducatorApp() {
        // Called only after doNavigation finds the package installed; FLAG_ACTIVITY_NEW_TASK
        // starts the other app in its own task.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(EDUCATOR_PACKAGE_NAME);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
    }

    //*****************************Network Services Result Listener ******************************//
    @Override
    public void onPostCompleted(JSONObject result, int rid) {
        // Dispatches on the request id given to POSTMethod: GET_TOKEN stores new tokens and may
        // resume the login, DO_LOGIN saves the session and opens MainActivity.
        switch (rid) {
            case GET_TOKEN:
                try {
                    if (result != null) {
                        // All seven fields are required: getString throws on any missing one,
                        // which lands in the catch and shows the failure toast.
                        accessToken = result.getString("access_token");
                        expiresIn = result.getString("expires_in");
                        tokenType = result.getString("token_type");
                        scopStr = result.getString("scope");
                        uID = result.getString("uid");
                        userName = result.getString("user_name");
                        refreshToken = result.getString("refresh_token");

                        // expires_in is read as seconds and stored in milliseconds, for example
                        // 3600 becomes 3600000.
                        OpenAuthTokens.getSharedInstance(getActivityContext).updateTokens(accessToken, refreshToken, Long.parseLong(expiresIn) * 1000);

                        // The login resumes only if a login click started this token request.
                        switch (currentCall) {
                            case DO_LOGIN:
                                sendLoginDetails(accessToken);
                                break;
                        }
                    } else {
                        // A null token reply is only logged; the user sees no message.
                        AppLog.e("SERVER", "ERROR");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivityContext, "Unable to login. Please try again later.", Toast.LENGTH_LONG).show();
                }
                break;
            case DO_LOGIN:
                try {
                    String decryData;
                    if (result != null) {
                        String status = result.getString("status");
                        // status is compared as the string true; any other value shows the failure
                        // toast.
                        if (status.equals("true")) {
                            // The encrypted response is decrypted into the user JSON, which is
                            // stored whole under user_json before its fields are read.
                            decryData = Globals.dataDecryption(getActivityContext, result.getString("response"));
                            AppLog.d("Next Service Result", "@@" + result.toString());
                            AppLog.d("Next Service Result", "@@" + decryData);

                            PrefsUtils.setParam(getActivityContext, "user_json", decryData);
                            PrefsUtils.setParam(getActivityContext, "loginType", loginType);

                            String password = edtPaswrd.getText().toString();
                            // Only the result of Globals.convertPassword is stored, under
                            // login_key, not the typed password itself.
                            String mCryptoTextPassWord = Globals.convertPassword(password);

                            PrefsUtils.setParam(getActivityContext, "login_key", mCryptoTextPassWord);

                            // Each of student_code, first_name, last_name and campus_name must be
                            // present or getString throws into the catch; prefs saved before that
                            // point stay stored.
                            JSONObject mUserJsonObject = new JSONObject(decryData);
                            Globals.setLoginStudentCode(this,mUserJsonObject.getString("student_code"));
                            Globals.setUserFirstName(this,mUserJsonObject.getString("first_name"));
                            Globals.setUserLastName(this,mUserJsonObject.getString("last_name"));
                            Globals.setUserCampusName(this,mUserJsonObject.getString("campus_name"));
                            Globals.setLoginUserType(this,loginType);
                            Owner.getInstance(getActivityContext).setStudentCode(Globals.getLoginStudentCode(this));
                            Log.e("Old AND NEW", "  " + oldAppVersion + "  " + currentAppVersion);
                            // The notification bundle is forwarded so MainActivity receives it;
                            // this screen then finishes so back does not return to the login form.
                            if (bundle != null) {
                                startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("pushDetail", bundle));
                                AppLog.e(TAG, "sent push Detail");
                            } else
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        } else {
                            Toast.makeText(getActivityContext, "Unable to login. Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // No reply: the call failed or its body was not JSON.
                        Toast.makeText(getActivityContext, "Unable to login. Please try again later.", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivityContext, "Unable to login. Please try again later.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Returns this app's installed versionCode, or -1 if the package lookup fails.
     */
    private int getCurrentAppVersionCode() {
        int code = -1;
        try {
            code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Text transformation that masks each character of the shown text while keeping its length.
     */
    private class HiddenPassTransformationMethod implements TransformationMethod {

        private char DOT = (char) 0x2022;

        @Override
        public CharSequence getTransformation(CharSequence charSequence, View view) {
            return new PassCharSequence(charSequence);
        }

        @Override
        public void onFocusChanged(View view, CharSequence charSequence, boolean b, int i, Rect rect) {

        }

        // Shows every character of the wrapped text as a dot
        private class PassCharSequence implements CharSequence {
            private final CharSequence charSequence;

            public PassCharSequence(CharSequence charSequence) {
                this.charSequence = charSequence;
            }

            @Override
            public char charAt(int index) {
                // Every position reads as DOT regardless of the real character.
                return DOT;
            }

            @Override
            public int length() {
                // Length follows the wrapped text so cursor and selection positions still match
                // the real input.
                return charSequence.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Sub-ranges stay masked by wrapping the matching slice of the underlying text
                // again.
                return new PassCharSequence(this.charSequence.subSequence(start, end));
            }
        }
    }
}
