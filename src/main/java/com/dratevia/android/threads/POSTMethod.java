/*
 * Sends one POST on an AsyncTask and hands the parsed JSON reply and msgId to a POSTMethodListener
 * on the UI thread. The body comes from the first source the task finds set: a multipart entity, a
 * name-value list, or a string entity. A string entity is sent plainly or, with isAESapplied,
 * through the AES call, whose reply is decrypted with Globals.dataDecryption before parsing.
 * onPreExecute builds a non-cancelable progress dialog, shown unless hideLoading is set, and
 * completed reads false from then until onPostExecute or onCancelled.
 */
package com.dratevia.android.threads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.Globals;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class POSTMethod {
	String urlToPost = "", stringEntity, access_token;
	Listeners.POSTMethodListener listener;
	List<NameValuePair> listnNameValuePairs;
	JSONObject jsonObject;
	ProgressDialog dialog;
	boolean completed = true;
	Activity fromActivity;
	/**
	 * Passed back to the listener so callers can tell replies apart; it is 0 for constructors
	 * without an id.
	 */
	int msgId = 0;
	long totalSize;
	boolean hideLoading = false;
	/**
	 * Selects the AES string-entity path; only one constructor sets it.
	 */
	boolean isAESapplied=false;
	MultipartEntity reqEntity;
	boolean isAccessTokenAvail=false;
	

	

	/**
	 * Besides storing fields, this constructor and the next only write a log line; nothing is sent
	 * until execute.
	 */
	public POSTMethod(Activity fromActivity, String urlToPost,
			List<NameValuePair> listnNameValuePairs,
			Listeners.POSTMethodListener listener, int msgId, boolean hideLoading) {

		this.fromActivity = fromActivity;
		this.urlToPost = urlToPost;
		this.listener = listener;
		this.listnNameValuePairs = listnNameValuePairs;
		this.msgId = msgId;
		this.hideLoading = hideLoading;

		AppLog.v("thread....", "executing get token thread....");
	}
	
	public POSTMethod(Activity fromActivity,String urlToPost, 
			List<NameValuePair> listnNameValuePairs,
			Listeners.POSTMethodListener listener, boolean hideLoading) {

		this.fromActivity = fromActivity;
		this.urlToPost = urlToPost;
		this.listener = listener;
		this.listnNameValuePairs = listnNameValuePairs;
		this.hideLoading = hideLoading;

		AppLog.v("thread....", "executing get token thread....");
	}

	public POSTMethod(Activity fromActivity, String access_token,
			String urlToPost, List<NameValuePair> listnNameValuePairs,
			Listeners.POSTMethodListener listener, boolean hideLoading) {
		this.fromActivity = fromActivity;
		this.urlToPost = urlToPost;
		this.listener = listener;
		this.listnNameValuePairs = listnNameValuePairs;
		this.access_token = access_token;
		this.hideLoading = hideLoading;


	}

	public POSTMethod(Activity fromActivity, String access_token,
			String urlToPost, String stringEntity,
			Listeners.POSTMethodListener listener, boolean hideLoading) {
		this.fromActivity = fromActivity;
		this.urlToPost = urlToPost;
		this.listener = listener;
		this.stringEntity = stringEntity;
		this.access_token = access_token;
		this.hideLoading = hideLoading;
	}

	public POSTMethod(Activity fromActivity, String access_token,
			String urlToPost, String stringEntity,
			Listeners.POSTMethodListener listener, int msgId, boolean hideLoading) {
		this.fromActivity = fromActivity;
		this.urlToPost = urlToPost;
		this.listener = listener;
		this.msgId = msgId;
		this.stringEntity = stringEntity;
		this.access_token = access_token;
		this.hideLoading = hideLoading;
	}
	
	public POSTMethod(Activity fromActivity, String access_token,
			String urlToPost, String stringEntity,
			Listeners.POSTMethodListener listener, int msgId, boolean hideLoading, boolean isAESapplied) {
		this.fromActivity = fromActivity;
		this.urlToPost = urlToPost;
		this.listener = listener;
		this.msgId = msgId;
		this.stringEntity = stringEntity;
		this.access_token = access_token;
		this.hideLoading = hideLoading;
		this.isAESapplied = isAESapplied;
	}
	public POSTMethod(Activity fromActivity, String access_token,
			String urlToPost, MultipartEntity reqEntity,
			Listeners.POSTMethodListener listener, int msgId, boolean hideLoading) {
		this.fromActivity = fromActivity;
		this.urlToPost = urlToPost;
		this.listener = listener;
		this.msgId = msgId;
		this.reqEntity = reqEntity;
		this.access_token = access_token;
		this.hideLoading = hideLoading;
	}

	/**
	 * Each call makes a new THREAD because an AsyncTask instance runs once. Two calls in a row run
	 * two requests that share jsonObject, dialog and completed.
	 */
	public void execute() {
		THREAD thread = new THREAD();
		
		thread.execute();
	}

	/**
	 * Affects only a task that has not yet reached onPreExecute and doInBackground, because the
	 * url is logged in the first and read in the second.
	 */
	public void updateUrl(String urlToPost) {
		this.urlToPost = urlToPost;
	}

	public boolean isOver() {
		return completed;
	}

	class THREAD extends AsyncTask<Void, Integer, Void> {

		@SuppressLint("InlinedApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			completed = false;
			if (Globals.api_level >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				dialog = new ProgressDialog(new ContextThemeWrapper(
						fromActivity, android.R.style.Theme_DeviceDefault));
			} else {
				dialog = new ProgressDialog(fromActivity);
			}

			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Please wait...");
			// Since the dialog is not cancelable by back or by touch outside, the user cannot
			// reach this empty listener.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			if (!hideLoading)
				dialog.show();

			AppLog.v("url", urlToPost);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			completed = true;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The branches are checked in order, so a multipart entity takes precedence over pairs
			// and pairs over a string entity. With none set, only a log line is written.
			if (reqEntity != null) {
				jsonObject = HttpRequest.postMethodbyMultipartEntity(
						 urlToPost,  access_token, reqEntity);
				
			} else if (listnNameValuePairs != null) {
				// The access token, when one was given, goes with the pairs. A reply that is not
				// JSON reaches the listener as null.
				try {
					jsonObject = new JSONObject(
							HttpRequest.postMethodByListNameValuePair(
									urlToPost, access_token, listnNameValuePairs));
				} catch (JSONException e) {
					e.printStackTrace();
					jsonObject = null;
				}
			} else if (stringEntity != null && !isAESapplied) {
				AppLog.e("stringEntity",stringEntity);
				jsonObject = HttpRequest.postMethodbyStringEntity(
						urlToPost, access_token, stringEntity);
			} 
			else if(stringEntity != null && isAESapplied) {
				try {
					AppLog.e("stringEntity",stringEntity);
					String jsonStr = HttpRequest.postMethodbyStringEntity_AES(
							urlToPost, access_token, stringEntity);
					jsonObject = new JSONObject(Globals.dataDecryption(fromActivity, jsonStr));
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					jsonObject = null;
				}
				
			}
			else {
				AppLog.v("listnNameValuePairs :", "Should not be null");
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog exists even with hideLoading, but only a shown one is dismissed here; a
			// dismiss failure is printed so the listener still runs.
			if (!hideLoading) {
				try {
					if (dialog != null)
						dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs on the UI thread; jsonObject is null here when the reply was not JSON, or if no
			// branch assigned it on this or an earlier run.
			listener.onPostCompleted(jsonObject, msgId);
			// Set after the callback, so isOver called inside onPostCompleted still returns false.
			completed = true;

		}

	}

}
