/*
 * Runs a callback's work on a background thread and then its completion step on the UI thread,
 * showing a progress dialog only when the work takes longer than half a second. start() runs a
 * WorkerTask and posts a delayed ProgressStarter on the same Handler. When the work ends,
 * onPostExecute closes the dialog, removes the pending starter if it has not yet run, and calls
 * onComplete.
 */
package com.belveren.enotes.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

public class BackgroundTask {

    private final ProgressDialog progress;

    /**
     * Made with the no-argument constructor, so it binds to the Looper of the thread that builds
     * this object. That thread must have a Looper, and the delayed dialog and its removal both run
     * there.
     */
    private final Handler handler = new Handler();

    private final TaskCallback callback;
    private final String message;

    public BackgroundTask(Activity activity, String message, TaskCallback callback) {
        this.callback = callback;
        this.message = message;

        this.progress = new ProgressDialog(activity);
    }

    public void start() {
        WorkerTask task = new WorkerTask(callback, progress, handler);

        task.execute();

        // Show the progress dialog after a delay
        handler.postDelayed(new ProgressStarter(), 500);
    }

    private static class WorkerTask extends AsyncTask<Void, Void, Void> {
        TaskCallback callback;
        ProgressDialog progress;
        Handler handler;

        WorkerTask(TaskCallback callback, ProgressDialog progress, Handler handler) {
            this.callback = callback;
            this.progress = progress;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected Void doInBackground(Void... params) {
            // do the real work here and don't care on UI thread.
            callback.run();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onPostExecute(Void result) {
            if (null != progress) {
                progress.dismissProgress();
            }

            // Cancel the delayed progress dialog if it has not been shown yet
            handler.removeCallbacksAndMessages(null);

            // update view on UI thread.
            callback.onComplete();
        }
    }

    private class ProgressStarter implements Runnable {
        @Override
        public void run() {
            progress.setTitle(message);
            progress.setCancelable(false);
            progress.showProgress();
            progress.setProgressMessage("Please wait...");
        }
    }

    /**
     * run() is called on a background thread and onComplete() on the UI thread after run()
     * returns. Data can pass between them through the implementing object.
     */
    public interface TaskCallback {
        void run();

        void onComplete();
    }
}
