/*
 * Shows a screen whose one button sends the user to the store listing of the running package, and
 * offers a static helper that compares the installed version code with one fetched over HTTP. The
 * helper reads the installed code and makes the request on an AsyncTask worker thread. It then
 * hands a Result to an optional listener on the main thread. Callers build it with a Context, may
 * chain setOnTaskCompleteListener, then call execute. onPostExecute reads the listener field when
 * it runs, so a listener set after execute but before completion is still used.
 */
package com.dratevia.android.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dratevia.android.R;
import com.dratevia.android.threads.HttpRequest;
import com.dratevia.android.utility.AppLog;

import org.json.JSONObject;

/**
 * Says that a newer version is out; its Update button opens the app's store page.
 */
public class AppForceUpdateActivity extends AppCompatActivity {

    /**
     * Completed with the package name. It is used both as the browser fallback for the Update
     * button and as the URL the version check requests.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_force_update);
        findViewById(R.id.btn_app_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme opens an installed store app directly. When no activity
                    // handles it, startActivity throws ActivityNotFoundException and the catch
                    // retries with the web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + getPackageName())));
                }
            }
        });
    }

    /**
     * Asks the store, in the background, for its version code of this app and reports on the main
     * thread whether it is above the installed one. A failed check counts as no new version.
     */
    public static class CheckNewAppVersion {

        public interface ITaskComplete {
            void onTaskComplete(Result result);
        }

        public static class Result {
            private final boolean newVersion;

            Result(boolean newVersion) {
                this.newVersion = newVersion;
            }

            public boolean hasNewVersion() {
                return newVersion;
            }
        }

        private final Context context;
        private ITaskComplete listener;

        public CheckNewAppVersion(Context context) {
            // Keeps the application context rather than the caller's, so the background task holds
            // no reference to an Activity that may be destroyed before it finishes.
            this.context = context.getApplicationContext();
        }

        public CheckNewAppVersion setOnTaskCompleteListener(ITaskComplete listener) {
            this.listener = listener;
            return this;
        }

        public void execute() {
            new AsyncTask<Void, Void, Result>() {
                @Override
                protected Result doInBackground(Void... params) {
                    try {
                        // Any failure here throws and falls to the catch: missing package info, a
                        // reply that is not JSON, or no integer "version_code". So the caller
                        // always gets a Result. For example, a store code of 42 against an
                        // installed 41 gives true, and equal codes give false.
                        int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        String reply = HttpRequest.getMethod(STORE_PAGE + context.getPackageName());
                        return new Result(new JSONObject(reply).getInt("version_code") > installed);
                    } catch (Exception e) {
                        AppLog.e("CheckNewAppVersion", "version check failed: " + e);
                        return new Result(false);
                    }
                }

                @Override
                protected void onPostExecute(Result result) {
                    // The listener is optional; without one the result is dropped.
                    if (listener != null) {
                        listener.onTaskComplete(result);
                    }
                }
            }.execute();
        }
    }
}
