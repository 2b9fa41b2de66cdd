/*
 * Runs a caller's work off the main thread and reports back when it ends, showing a non-cancelable
 * indeterminate progress dialog only if the work is slow. run() starts the task and schedules the
 * dialog; onPostExecute closes the dialog if it is showing, drops the pending dialog post and then
 * calls onTaskFinished.
 */
package com.belveren.enotes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

public class AsyncManager {
	public interface Interface {
		public void run ();
		void onTaskFinished();
	}
	
	private final Interface mInterface;
	private final ProgressDialog dialog;
	private final Activity mActivity;
	private final String mMessage;
	/**
	 * A Handler built this way uses the looper of the thread that constructs the manager, so the
	 * delayed dialog post runs on that thread.
	 */
	private final Handler mHandler = new Handler();

	public AsyncManager(Activity activity, String message, Interface iface) {
		mInterface = iface;
		mMessage = message;
		mActivity = activity;
		dialog = new ProgressDialog(mActivity);
	}
	public void run() {
		new Task().execute();
		// The progress dialog appears only if the task runs longer than a second
		mHandler.postDelayed(new Dlg(), 1000);
	}
	private class Dlg implements Runnable
	{
		@Override
		public void run() {
			dialog.setMessage(mMessage);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}		
	}
	private class Task extends AsyncTask <Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs on the AsyncTask background thread, so this callback must not touch views;
			// onTaskFinished runs on the main thread afterwards.
			mInterface.run();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null && dialog.isShowing()) dialog.cancel();
			// Removes the delayed dialog post when the task finishes inside the one-second delay,
			// so the dialog never appears after the work is done.
			mHandler.removeCallbacksAndMessages(null);
			mInterface.onTaskFinished();
		}
	}
}
