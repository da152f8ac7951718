/*
 * Keeps one instance per application context and stores the access token, the refresh token and an
 * absolute expiry time in preferences, so every screen sees the same token. Callers check
 * isTokenExpired and, when it is true, request a token with the form fields from getlnvpPair. They
 * then save the reply with updateTokens. clearOAuthTokendata removes all three keys.
 */
package com.dratevia.android.utility;

import android.content.Context;

import com.dratevia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The OAuth tokens of the app's API account, kept in preferences with their expiry time.
 */
public class OpenAuthTokens {

    private static OpenAuthTokens instance;
    private final Context context;

    private OpenAuthTokens(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OpenAuthTokens getSharedInstance(Context context) {
        // Rebuilds the instance when called with a different application context; otherwise every
        // caller shares the existing one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new OpenAuthTokens(context);
        }
        return instance;
    }

    /**
     * The form fields of the password grant for the app's API account.
     */
    public List<NameValuePair> getlnvpPair() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("grant_type", "password"));
        // These form values come from string resources.
        pairs.add(new BasicNameValuePair("client_id", context.getString(R.string.oauth_client_id)));
        pairs.add(new BasicNameValuePair("client_secret", context.getString(R.string.oauth_client_secret)));
        pairs.add(new BasicNameValuePair("username", context.getString(R.string.oauth_username)));
        pairs.add(new BasicNameValuePair("password", context.getString(R.string.oauth_password)));
        return pairs;
    }

    public void updateTokens(String accessToken, String refreshToken, long expiresInMillis) {
        // Stores the expiry as the current time plus the lifetime, so a lifetime of 3600000 ms
        // saved at time T expires at T + 3600000.
        PrefsUtils.prefs(context).edit()
                .putString("access_token", accessToken)
                .putString("refresh_token", refreshToken)
                .putLong("token_expiry", System.currentTimeMillis() + expiresInMillis)
                .apply();
    }

    public String getAccessToken() {
        return PrefsUtils.prefs(context).getString("access_token", null);
    }

    public boolean isTokenExpired() {
        // A token counts as expired when none is stored or the clock has reached the stored
        // expiry. A missing expiry reads as 0 and so also counts as expired.
        return getAccessToken() == null
                || System.currentTimeMillis() >= PrefsUtils.prefs(context).getLong("token_expiry", 0);
    }

    public void clearOAuthTokendata() {
        PrefsUtils.prefs(context).edit().remove("access_token").remove("refresh_token")
                .remove("token_expiry").apply();
    }
}
