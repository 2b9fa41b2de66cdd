/*
 * Receives text shared to the app through a send intent, asks the user for an optional comment in
 * a dialog, and saves the result as a new note file under the external storage directory. All
 * setup happens in onAttachedToWindow, which fills the fields sharedText, saveDir and comment that
 * the dialog buttons and the two background tasks later read and rewrite. When the shared text is
 * a URL, the positive button starts FetchTitleTask to turn it into a markdown link. The optional
 * neutral button starts MarkdownifyTask, which saves the page converted by a remote service
 * instead.
 */
package com.belveren.enotes.s;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belveren.enotes.AppLog;
import com.belveren.enotes.R;
import com.belveren.enotes.m.AppInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Share extends Activity {

    LinearLayout emptyView;

    EditText commentInput;

    /**
     * sharedText changes in place: a trailing signature is stripped, it may be blanked for quick
     * notes, and then it is prefixed with the comment or wrapped in a link before it is written.
     */
    String comment, saveDir, sharedText;

    AlertDialog.Builder dialogBuilder;

    /**
     * The background tasks call this from a worker thread, so the toast is posted to the UI
     * thread.
     */
    private void showError(final String m) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toaster.show(Share.this, "Woops!\n\n" + m.toString());
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    private boolean quickNoteMode;

    /**
     * Layout, intent parsing and the dialog are built here rather than in onCreate. quickNoteMode
     * is reset first so each attach starts from the shared text.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        quickNoteMode = false;
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(Share.this);
        // Preference "fym", default true, decides whether the Markdownify button can appear.
        boolean fym = myPrefs.getBoolean("fym", true);
        setContentView(R.layout.emptyview);
        emptyView = (LinearLayout) findViewById(R.id.llemptyview);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppInitializer.init();
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A send action without a type, or any other action, closes at once. A non-text type or a
        // null text leaves only the empty view, and tapping it finishes.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equalsIgnoreCase(type)) {
                try {
                    sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                } catch (Throwable t) {
                    sharedText = null;
                }
                if (sharedText != null) {
                    // Every occurrence of the signature is removed, not just the trailing one, and
                    // the rest is trimmed: "abc Sent via Hermit" becomes "abc".
                    if (sharedText.endsWith("Sent via Hermit")) sharedText = sharedText.replace("Sent via Hermit", "").trim();
                    else if (sharedText.equals("com.example.enotes")) {
                        quickNoteMode = true;
                        sharedText = "";
                    }

                    saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Epsilon";
                    dialogBuilder = new AlertDialog.Builder(this);
                    commentInput = new EditText(this);
                    String posText;
                    if (quickNoteMode) {
                        sharedText = "";
                        dialogBuilder.setTitle("Add a quick note to buffer");
                        dialogBuilder.setMessage("Write a quick note");
                        posText = "Add";
                    } else {
                        dialogBuilder.setTitle("Share to Epsilon Notes buffer");
                        dialogBuilder.setMessage("Add comment (optional).");
                        posText = "Share";
                    }
                    dialogBuilder.setView(commentInput);
                    dialogBuilder.setPositiveButton(posText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            comment = commentInput.getText().toString();
                            if (sharedText.matches("^(?i)(https?|ftp)://.*$")) new FetchTitleTask().execute(null);
                            else {
                                // Comment and text are joined by a blank line. In quick-note mode
                                // sharedText is "", so "note" is saved as "note\n\n".
                                if (!TextUtils.isEmpty(comment)) sharedText = comment + "\n\n" + sharedText;
                                String fileName = NoteFileNames.create();
                                NoteWriter.write(Share.this, new File(saveDir, fileName), sharedText);
                                finish();
                            }
                        }
                    });
                    // The Markdownify button is added only when the preference is on and the text
                    // passes the same URL test as the positive button.
                    if (fym && sharedText.matches("^(?i)(https?|ftp)://.*$")) {
                        dialogBuilder.setNeutralButton("Markdownify", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                comment = commentInput.getText().toString();
                                new MarkdownifyTask().execute(null);
                                finish();
                            }
                        });
                    }
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Toaster.show(Share.this, "Sharing canceled");
                            finish();
                        }
                    });

                    // With the dialog not cancelable, back and outside taps do not dismiss it, so
                    // one of the buttons has to end the flow.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();

                    // The input is styled after show(). Any failure here is swallowed so it cannot
                    // stop the dialog already on screen.
                    try {
                        commentInput.setGravity(Gravity.TOP);
                        commentInput.setHeight(AppLog.dpToPx(100));
                        commentInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        commentInput.requestFocus();
                        commentInput.setBackgroundColor(Color.WHITE);
                        commentInput.setTextColor(Color.BLACK);
                    } catch (Throwable t) {
                    }
                }
            }
        } else finish();
    }

    /**
     * Passes the shared URL to a conversion service, reads the whole response body as the note
     * text, adds the comment and saves a new note. Any exception is reported through showError
     * instead of being rethrown.
     */
    private class MarkdownifyTask extends AsyncTask<Void, Void, Void> {

        String text, fileName;

        URL url;

        URLConnection connection;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                url = new URL("https://fuckyeahmarkdown.com/go/?u=" + URLEncoder.encode(sharedText) + "&read=1");
                connection = url.openConnection();
                // Activates the output stream
                connection.setDoOutput(true);
                // Connect to the server
                connection.connect();
                // Create a stream that will write to the server
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
                // Flush
                out.flush();
                // Create a reader so we can read the connection's content
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                // Prepare a temporary variable to hold each line of the content
                String line;
                // Every line read gets "\n" added back, so the saved text always ends with a
                // newline when the body is not empty.
                text = "";
                // Loop through every line and put it on content
                while ((line = in.readLine()) != null) {
                    // Append the line to the text
                    text += line + "\n";
                }
                // Close streams
                in.close();
                out.close();

                // Here the comment is separated by a blank line, unlike the " - " used by
                // FetchTitleTask.
                if (!comment.isEmpty())
                    text = comment + "\n\n" + text;

                fileName = NoteFileNames.create();

                NoteWriter.write(Share.this, new File(saveDir, fileName), text);

            } catch (Exception ex1) {
                showError(ex1.toString());
            }
            return null;
        }
    }

    /**
     * Tries to fetch the page title for the shared URL, writes either a markdown link or the bare
     * URL, and closes the activity. Fetch errors are ignored, so a note is written even if the
     * lookup fails.
     */
    private class FetchTitleTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String title = null;
            try {
                title = TitleFetcher.fetch(sharedText);
            } catch (Exception ignored) {
            }
            if (title != null) {
                sharedText = "[" + title + "](" + sharedText + ")";
            }
            if (!comment.isEmpty()) sharedText = comment + " - " + sharedText;
            String fileName = NoteFileNames.create();
            NoteWriter.write(Share.this, new File(saveDir, fileName), sharedText);
            finish();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Only calls super; the content view is set later, in onAttachedToWindow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
