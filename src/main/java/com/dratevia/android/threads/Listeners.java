/*
 * Callback interfaces for request results: GETMethod reports each bookmark's reply and id or a
 * cancel, and POSTMethod reports its reply with msgId.
 */
package com.dratevia.android.threads;

import org.json.JSONObject;

public class Listeners {

	public interface GETMethodListener {
		public void onGetCompleted(JSONObject jsonObject, int msgId);

		public void onGetCanceled();
	}

	public interface POSTMethodListener {
		public void onPostCompleted(JSONObject jsonObject, int msgId);
	}

	public interface FileUploadListener {
		public void onFileUploaded(JSONObject jsonObject);
	}

}
