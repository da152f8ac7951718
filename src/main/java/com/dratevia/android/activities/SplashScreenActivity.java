/*
 * Stores the Firebase push token when one exists, then runs a version check before anything else
 * happens. If a newer version is reported, the update screen opens; otherwise autoLogin tries to
 * resume the cached session. An unexpired token plus readable cached user JSON copies the profile
 * into Globals and opens the main screen at once; otherwise the login screen opens after a
 * two-second delay. Any "pushDetail" bundle from the launching intent is passed on to whichever of
 * those two screens opens.
 */
package com.dratevia.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratevia.android.R;
import com.dratevia.android.threads.POSTMethod;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.Globals;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;
import com.dratevia.android.utility.PrefsUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

    private static final String TAG = "SplashScreenActivity";
    /**
     * Delay in milliseconds before startUpMethod opens the login screen, so 2000 gives two
     * seconds.
     */
    private static final int SPLASH_TIME_OUT = 2000;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    private Activity getActivityContext;
    private String refreshToken;

    private POSTMethod postThread;
    private final int GET_TOKEN = 1;
    private final int CHECK_CRED = 2;

    private Bundle bundle;
    private String accessToken;
    private String tokenType;
    private long expiresIn;
    private String userName;
    private String uID;
    private String scopStr;

    private ProgressBar mRegistrationProgressBar;
    private TextView mInformationTextView;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Kept as a field so the anonymous callbacks below can use this activity as their Context.
        getActivityContext = this;

        mRegistrationProgressBar = (ProgressBar) findViewById(R.id.splash_progress);

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppLog.e("refreshedToken", "Token:" + refreshedToken);
        // A null token is not stored, so whatever id Owner already holds stays unchanged.
        if(refreshedToken != null) {
            Owner.getInstance(this).setGCMId(refreshedToken);
        }

            // The check runs asynchronously, and autoLogin is reached only from this callback, so
            // no navigation happens until the check completes.
            new AppForceUpdateActivity.CheckNewAppVersion(this).setOnTaskCompleteListener(new AppForceUpdateActivity.CheckNewAppVersion.ITaskComplete() {
                @Override
                public void onTaskComplete(AppForceUpdateActivity.CheckNewAppVersion.Result result) {
                    AppLog.e("onTaskComplete", "NA update for dCLOUD..");
                    // On an update the update screen opens, autoLogin is not called and this
                    // activity is not finished here.
                    if (result.hasNewVersion()) {
                        startActivity(new Intent(getActivityContext, AppForceUpdateActivity.class));
                    } else {
                        AppLog.e("Update", "NA update for dCLOUD..");
                        autoLogin();
                    }
                }
            }).execute();

    }

    /**
     * Chooses between resuming the stored session and falling back to the login flow.
     */
    private void autoLogin() {
        // pick up push details so they can be forwarded to the main screen
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("pushDetail")) {
            bundle = getIntent().getExtras().getBundle("pushDetail");
        }
        boolean isExpiry = OpenAuthTokens.getSharedInstance(
                getActivityContext).isTokenExpired();
        String userDataStr = PrefsUtils.getParam(getActivityContext,
                "user_json", "").toString();
        // An expired token or an empty cached user string is enough on its own to send the user to
        // login.
        if (isExpiry || userDataStr == null || userDataStr.isEmpty()) {
            startUpMethod();
            return;
        }

        try {

            // getString throws JSONException when any of the four keys is missing, so a partial
            // user object also ends in the catch below.
            JSONObject userJsonObj = new JSONObject(userDataStr);

            Globals.setLoginStudentCode(this,
                    userJsonObj.getString("student_code"));
            Globals.setUserFirstName(this, userJsonObj.getString("first_name"));
            Globals.setUserLastName(this, userJsonObj.getString("last_name"));
            Globals.setUserCampusName(this, userJsonObj.getString("campus_name"));

            // The login type comes from a separate preference and becomes an empty string when it
            // was never saved.
            Globals.setLoginUserType(this,
                    PrefsUtils.getParam(getActivityContext, "loginType", "").toString());

            if (bundle != null) {
                startActivity(new Intent(getApplicationContext(),
                        MainActivity.class).putExtra("pushDetail", bundle));
            } else {
                startActivity(new Intent(getApplicationContext(),
                        MainActivity.class));
            }
            // Finishing removes the splash from the back stack, so Back from the main screen does
            // not return here.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            // A cached user that can't be read falls back to the login screen.
            startUpMethod();
        }
    }


    /**
     * Opens the login screen after SPLASH_TIME_OUT, forwarding any push bundle; pushDetail is read
     * again so the bundle is set however this method is reached.
     */
    private void startUpMethod() {
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("pushDetail")) {
            bundle = getIntent().getExtras().getBundle("pushDetail");
        }
        // The Handler posts to the thread that created it, here the main thread, so the runnable
        // runs on the UI thread 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bundle != null) {
                    startActivity(new Intent(getApplicationContext(),
                            EducatorLoginActivity.class).putExtra(
                            "pushDetail", bundle));
                    AppLog.e("SplashScreenActivity", "sent push Detail");
                } else {
                     startActivity(new Intent(getApplicationContext(),
                           EducatorLoginActivity.class));
                }
                // Finishing keeps the splash off the back stack behind the login screen.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

}
