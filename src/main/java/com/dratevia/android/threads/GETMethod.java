/*
 * Runs a queue of URL bookmarks one at a time on AsyncTasks under a shared progress dialog, and
 * reports the jsonObject field with each finished bookmark's id to a GETMethodListener. A
 * constructor enqueues the first bookmark, and execute builds the dialog and starts a THREAD on
 * the head of the queue. Each THREAD's onPostExecute either starts the next bookmark through
 * comeAgain, reusing that dialog, or sets completed when the queue is empty. updateAndExecute adds
 * a bookmark that is not already pending and starts the chain only while completed is true, so
 * calls made during a run just extend the queue. The work done for each bookmark is logging its
 * url.
 */
package com.dratevia.android.threads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.widget.RelativeLayout;

import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.Globals;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class GETMethod {
	List<NameValuePair> listNameValuePair;
	JSONObject jsonObject;
	String access_token;
	ProgressDialog dialog;
	RelativeLayout rl_Loading;
	/**
	 * Task for the bookmark now running. It is replaced by a new THREAD for each bookmark because
	 * an AsyncTask instance can be executed only once.
	 */
	public THREAD asyncThread;
	/**
	 * True while no task is running. onPreExecute sets it false, and it returns to true after the
	 * last queued bookmark finishes or on cancel; updateAndExecute only calls execute while it is
	 * true.
	 */
	boolean completed = true;
	/**
	 * Holds only pending bookmarks. Polling removes the one being run, so its url can be queued
	 * again while it runs.
	 */
	Queue<BookMark> queueUrl = new LinkedList<BookMark>();
	Activity fromActivity;
	Listeners.GETMethodListener listener;
	boolean hideLoading = false;
	int methodType = -1;

	/**
	 * Every constructor enqueues exactly one bookmark. Those taking no id leave it at -1, and with
	 * a shown dialog only an id of 0 makes the dialog non-cancelable.
	 */
	public GETMethod(Activity fromActivity, String access_token, String url,
			boolean hideLoading, Listeners.GETMethodListener listener) {
		this.fromActivity = fromActivity;
		this.listener = listener;
		this.access_token = access_token;
		this.hideLoading = hideLoading;

		queueUrl.add(new BookMark(url));
	}

	public GETMethod(Activity fromActivity, String url,
			List<NameValuePair> listNameValuePair,
			Listeners.GETMethodListener listener, int Id) {
		this.fromActivity = fromActivity;
		this.listener = listener;
		this.listNameValuePair = listNameValuePair;

		queueUrl.add(new BookMark(url, Id));
	}

	public GETMethod(Activity fromActivity, String access_token, String url,
			boolean hideLoading, Listeners.GETMethodListener listener, int Id) {
		this.fromActivity = fromActivity;
		this.listener = listener;
		this.access_token = access_token;
		this.hideLoading = hideLoading;
		queueUrl.add(new BookMark(url, Id));
	}

	public GETMethod(Activity fromActivity, String access_token, String url,
			List<NameValuePair> listNameValuePair, boolean hideLoading,
			Listeners.GETMethodListener listener, int methodType) {
		this.fromActivity = fromActivity;
		this.listener = listener;
		this.listNameValuePair = listNameValuePair;
		this.access_token = access_token;
		this.hideLoading = hideLoading;
		this.methodType = methodType;
		queueUrl.add(new BookMark(url));
	}

	public GETMethod(Activity fromActivity, String url,
			List<NameValuePair> listNameValuePair,
			Listeners.GETMethodListener listener, int Id, boolean hideLoading) {
		this.fromActivity = fromActivity;
		this.listener = listener;
		this.hideLoading = hideLoading;
		this.listNameValuePair = listNameValuePair;

		queueUrl.add(new BookMark(url, Id));
	}

	public GETMethod(Activity fromActivity, String access_token, String url,
			List<NameValuePair> listNameValuePair,
			Listeners.GETMethodListener listener, boolean hideLoading) {
		this.fromActivity = fromActivity;
		this.listener = listener;
		this.hideLoading = hideLoading;

		this.listNameValuePair = listNameValuePair;
		this.access_token = access_token;
		queueUrl.add(new BookMark(url));
	}

	public GETMethod(Activity fromActivity, String url,
			Listeners.GETMethodListener listener, int Id) {
		this.fromActivity = fromActivity;
		this.listener = listener;

		queueUrl.add(new BookMark(url, Id));
	}

	public GETMethod(Activity fromActivity, String url,
			Listeners.GETMethodListener listener, int Id, boolean hideLoading) {
		this.fromActivity = fromActivity;
		this.listener = listener;
		this.hideLoading = hideLoading;
		queueUrl.add(new BookMark(url, Id));
	}

	public GETMethod(Activity fromActivity, String url, boolean hideLoading,
			Listeners.GETMethodListener listener) {

		this.fromActivity = fromActivity;
		this.listener = listener;

		queueUrl.add(new BookMark(url));
		this.hideLoading = hideLoading;

	}

	/**
	 * Precondition: the queue holds a bookmark, since the new THREAD reads its id in onPreExecute.
	 * The dialog is created here, before the task starts, because onPreExecute and onPostExecute
	 * of this task and of later tasks run through comeAgain use it.
	 */
	public void execute() {
		asyncThread = new THREAD(queueUrl.poll());
		if (Globals.api_level >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog = new ProgressDialog(new ContextThemeWrapper(fromActivity,
					android.R.style.Theme_DeviceDefault));
		} else {
			dialog = new ProgressDialog(fromActivity);
		}
		dialog.setTitle("Accessing...");
		dialog.setMessage("Please wait...");

		// Backing out of the dialog cancels whichever task asyncThread holds at that moment, which
		// then runs onCancelled instead of onPostExecute.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				asyncThread.cancel(true);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		// hideLoading only decides whether the dialog is shown; the dialog object is built either
		// way, and later code uses it.
		if (!hideLoading && !dialog.isShowing()) {
			dialog.show();
		}

		asyncThread.execute();
	}

	/**
	 * Equality covers both url and id, so BookMark("a") with id -1 and BookMark("a", 0) are both
	 * queued, while a bookmark equal to a pending one is dropped. If a task is running, the new
	 * bookmark waits for comeAgain.
	 */
	public void updateAndExecute(String url) {
		if (!queueUrl.contains(new BookMark(url))) {
			queueUrl.add(new BookMark(url));
			if (completed) {
				execute();
			}
		}
	}

	/**
	 * hideLoading is set even when the url is already pending, so it also changes how the running
	 * task's onPostExecute and later bookmarks treat the dialog.
	 */
	public void updateAndExecute(String url, boolean hideLoading) {
		this.hideLoading = hideLoading;
		if (!queueUrl.contains(new BookMark(url))) {
			queueUrl.add(new BookMark(url));
			if (completed) {
				execute();
			}
		}
	}

	public void updateAndExecute(String url, int Id) {
		if (!queueUrl.contains(new BookMark(url, Id))) {
			queueUrl.add(new BookMark(url, Id));
			if (completed) {
				execute();
			}
		}
	}

	public void updateAndExecute(String url, int Id, boolean hideLoading) {
		this.hideLoading = hideLoading;
		if (!queueUrl.contains(new BookMark(url, Id))) {
			queueUrl.add(new BookMark(url, Id));
			if (completed) {
				execute();
			}
		}
	}

	public boolean isOver() {
		return completed;
	}

	/**
	 * Cancels only the current task. Pending bookmarks stay queued, and completed returns to true
	 * through onCancelled.
	 */
	public void cancelRequest() {

		if (asyncThread != null) {
			asyncThread.cancel(true);
		}

	}

	/**
	 * Starts the next bookmark without building or showing a dialog, so it runs with the dialog
	 * that the previous onPostExecute already dismissed.
	 */
	private void comeAgain() {
		asyncThread = new THREAD(queueUrl.poll());
		asyncThread.execute();
	}

	public class THREAD extends AsyncTask<Void, String, Void> implements
			DialogInterface.OnCancelListener {

		public BookMark bookMark;

		public THREAD(BookMark bookMark) {
			this.bookMark = bookMark;
		}

		public void setBookMark(BookMark bookMark) {
			this.bookMark = bookMark;
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			completed = false;
			// An id of 0 with a visible dialog stops the back key from cancelling. Because
			// comeAgain reuses the dialog, it stays non-cancelable for the bookmarks that follow
			// in the same run.
			if (bookMark.getId() == 0) {

				if (!hideLoading)
					dialog.setCancelable(false);
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			completed = true;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			listener.onGetCanceled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!hideLoading)
				publishProgress("Connecting...");
			try {
				AppLog.v("url", bookMark.getUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(Void result) {
			// A dismiss failure is printed and swallowed so the listener is still called.
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
			// The listener runs before the queue check. A bookmark it adds through
			// updateAndExecute is therefore seen here, and because completed is still false,
			// updateAndExecute does not call execute and comeAgain picks the bookmark up.
			listener.onGetCompleted(jsonObject, bookMark.getId());
			if (queueUrl.isEmpty()) {
				if (!hideLoading) {
					dialog.dismiss();
				}
				completed = true;
			} else {
				comeAgain();
			}

		}

		@Override
		public void onCancel(DialogInterface dialog) {
			this.cancel(true);
			dialog.dismiss();
			asyncThread.cancel(true);
		}
	}

	/**
	 * Queue entry of a url and an optional id, -1 when none is given; the id is passed back to the
	 * listener.
	 */
	public class BookMark {
		String url = "";
		int Id = -1;

		public BookMark(String url) {
			this.url = url;
		}

		public BookMark(String url, int Id) {
			this.url = url;
			this.Id = Id;
		}

		public int getId() {
			return Id;
		}

		public String getUrl() {
			return url;
		}

		// Two bookmarks of the same url and id are the same request, so updateAndExecute queues it once.
		@Override
		public boolean equals(Object other) {
			return other instanceof BookMark && ((BookMark) other).url.equals(url) && ((BookMark) other).Id == Id;
		}

		@Override
		public int hashCode() {
			// Consistent with equals: the same url and id give the same hash, as hashed
			// collections require.
			return url.hashCode() * 31 + Id;
		}

	}

}
