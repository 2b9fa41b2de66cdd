/*
 * Shows the cursor position, character count and word count for the editor in the stats view.
 * schedule is the entry point: it cancels any running count, drops a pending run and reposts this
 * runnable one second later, so counting starts only after a full second with no further calls.
 * run starts a StatsTask that copies the text on the main thread, counts in the background and
 * then refreshes the view, unless the task was cancelled.
 */
package com.belveren.enotes.edit;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belveren.enotes.preferences.AppPreferences;

import java.lang.ref.WeakReference;

/**
 * Computes and displays cursor position, character count and word count for the editor.
 * Recomputation runs asynchronously, debounced via {@link #schedule()}.
 */
public class StatsUpdater implements Runnable {

    private final EditText editText;
    private final TextView statsView;
    private String prefix = "";
    private int wordCount;
    /**
     * A Handler built without a looper argument binds to the looper of the creating thread, so the
     * constructor needs to run on a thread that has one.
     */
    private Handler handler = new Handler();
    private StatsTask currentTask;
    private int charCount;

    public StatsUpdater(EditController controller) {
        // When the unlimited-lines preference is on, the stats line starts with "LE ".
        if (AppPreferences.getInstance().isUnlimitedLines()) {
            prefix = "LE ";
        }
        this.editText = controller.getEditor();
        this.statsView = controller.getStatsView();
    }

    public void schedule() {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        handler.removeCallbacks(this);
        handler.postDelayed(this, 1000);
    }

    public void updateView() {
        if (statsView != null && statsView.getVisibility() == View.VISIBLE) {
            // With the cursor at 12, 340 characters and 57 words, this shows "P: 12/340 W: 57"
            // after the prefix. The position is read live here, while the counts come from the
            // last task that completed.
            statsView.setText(prefix + "P: " + editText.getSelectionStart() + "/" + charCount + " W: " + wordCount);
        }
    }

    @Override
    public void run() {
        currentTask = new StatsTask(this);
        currentTask.execute();
    }

    private static class StatsTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference lets the updater, and the views it holds, be collected even while a
         * task is still pending.
         */
        WeakReference<StatsUpdater> owner;
        /**
         * The editor's text as it was when the task started, taken on the main thread.
         */
        private String text;

        StatsTask(StatsUpdater instance) {
            this.owner = new WeakReference<>(instance);
        }

        /**
         * Counts runs of letters. A word ends at the first non-letter after a letter, or at a
         * letter in the last index. "ab c" counts 2 and "don't" also counts 2, because the
         * apostrophe splits it. If the task is cancelled, the loop stops with a partial count.
         */
        private int countWords(String text) {
            if (text == null || text.length() == 0) return 0;
            int position = 0;
            boolean hasLetter = false;
            int result = 0;
            int finalIndex = text.length() - 1;
            while (position < text.length() && !isCancelled()) {
                if (Character.isLetter(text.charAt(position)) && position != finalIndex) {
                    hasLetter = true;
                } else if (!Character.isLetter(text.charAt(position)) && hasLetter) {
                    result++;
                    hasLetter = false;
                } else if (Character.isLetter(text.charAt(position)) && position == finalIndex) {
                    result++;
                }
                position++;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            StatsUpdater instance = owner.get();
            if (instance != null) text = instance.editText.getText().toString();
        }

        @Override
        @SuppressLint("WrongThread")
        protected Void doInBackground(Void... params) {
            StatsUpdater instance = owner.get();
            if (instance == null) {
                return null;
            }
            // Counts are updated only while the stats view is visible, so a hidden view keeps its
            // last numbers.
            if (instance.statsView.getVisibility() == View.VISIBLE) {
                instance.wordCount = countWords(text);
                instance.charCount = text.length();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void voids) {
            if (owner.get() == null) {
                return;
            }
            // A cancelled task leaves the view as it was; schedule cancels the running task before
            // queuing the next one.
            if (isCancelled()) {
                return;
            }
            owner.get().updateView();
        }
    }
}
