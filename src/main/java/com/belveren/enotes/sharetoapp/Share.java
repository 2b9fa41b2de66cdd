/*
 * Receives plain text shared into the app through ACTION_SEND and saves it as a timestamped text
 * file in the buffer directory. onAttachedToWindow reads the text, builds a non-cancelable dialog
 * with a comment field, and wires its buttons to the click handlers. For plain text, the positive
 * button saves the text directly. For a URL, it hands off to TitleTask, which fetches the page
 * title and saves a Markdown link; the neutral button hands the URL to MarkdownTask, which saves
 * the text returned by a conversion service. The fields sharedText, comment and saveDir are shared
 * between the UI thread and these background tasks.
 */
package com.belveren.enotes.sharetoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.s.GetDate;
import com.belveren.enotes.util.CacheDirs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Share extends Activity
{

    LinearLayout emptyLayout;
    AlertDialog.Builder dialogBuilder;
    EditText commentField;

    /**
     * Tapping the empty backdrop layout behind the dialog closes the activity.
     */
    private void onEmptyViewClick(View v)
    {
        finish();
    }

    private void onPositiveClick(DialogInterface dialog, int id)
    {
        comment=commentField.getText().toString();
        if(sharedText.matches("^(?i)(https?|ftp)://.*$"))
        {
            // The title lookup needs the network, so it runs in TitleTask, which also adds the
            // comment, saves and finishes.
            new TitleTask().execute((Void) null);
        } else {
            if(!TextUtils.isEmpty(comment))
            {
                sharedText=comment + "\n\n" + sharedText;
            }

            String fileName= GetDate.fnFileStampDotText();

            File dst=new File(saveDir,fileName);
            FileSaver.saveText(Share.this, dst , sharedText);
            finish();
        }
    }

    /**
     * The comment is read here on the UI thread so that MarkdownTask can prepend it later from its
     * background thread.
     */
    private void onNeutralClick(DialogInterface dialog, int id)
    {
        comment=commentField.getText().toString();
        new MarkdownTask().execute((Void) null);
        finish();
    }

    /**
     * Cancel only shows a toast and closes; nothing is written.
     */
    private void onNegativeClick(DialogInterface dialog, int id)
    {
        ToastHelper.showToast(Share.this, "Sharing canceled");
        Share.this.finish();
    }

    private void showError(String message)
    {
        ToastHelper.showToast(Share.this, "Woops!\n\n" + message);
    }

    /**
     * MarkdownTask runs off the UI thread, and toasts are shown on it, so errors are posted
     * through runOnUiThread.
     */
    private void showErrorOnUiThread(String message)
    {
        runOnUiThread(() -> Share.this.showError(message));
    }

    /**
     * Directory for saved files; it is set only once a text/plain share has been read.
     */
    String saveDir;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    String sharedText;

    String comment;

    /**
     * All setup runs here, after the window is attached; onCreate only calls through to the
     * superclass.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Preference "fym" is true when unset and decides whether a URL share offers the
        // Markdownify button.
        boolean markdownifyEnabled = PreferenceManager.getDefaultSharedPreferences(Share.this).getBoolean("fym", true);

        setContentView(R.layout.emptyview);
        emptyLayout = findViewById(R.id.llemptyview);
        emptyLayout.setOnClickListener(Share.this::onEmptyViewClick);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Any action other than ACTION_SEND, or a missing MIME type, closes the activity at once.
        // A SEND with another type leaves only the empty layout, whose tap handler closes it.
        if (Intent.ACTION_SEND.equals(action) && type != null)
        {
            if ("text/plain".equalsIgnoreCase(type))
            {
                // A failure reading the extra is treated like an absent extra, so no dialog is
                // shown.
                try
                {
                    sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                } catch (Throwable e)
                {
                    sharedText = null;
                }

                boolean quickNote = false;
                if (sharedText != null)
                {
                    // A fixed trailing signature is stripped and the rest trimmed. Text equal to
                    // the app package string instead opens the dialog as an empty quick note.
                    if (sharedText.endsWith("Sent via Hermit"))
                    {
                        sharedText=sharedText.replace("Sent via Hermit","").trim();
                    }
                    else if (sharedText.equals("com.belveren.enotes"))
                    {
                        quickNote = true;
                        sharedText = "";
                    }

                    saveDir= CacheDirs.INSTANCE.getEpsilonDir().toString();

                    dialogBuilder = new AlertDialog.Builder(this);

                    commentField = new EditText(Share.this);

                    String actionSend = "Share";

                    // Quick-note mode relabels the dialog. Because sharedText is empty, saving
                    // writes just the comment followed by a blank line, or nothing if the comment
                    // is empty.
                    if(quickNote)
                    {
                        sharedText="";

                        actionSend = "Add";
                        dialogBuilder.setTitle("Add a quick note to buffer");
                        dialogBuilder.setMessage("Write a quick note");
                    } else {
                        dialogBuilder.setTitle("Share to Epsilon Notes buffer");
                        dialogBuilder.setMessage("Add comment (optional).");
                    }

                    dialogBuilder.setView(commentField);

                    dialogBuilder.setPositiveButton(actionSend,  Share.this::onPositiveClick);

                    // The neutral button is added only for URLs, so an empty quick note never gets
                    // it.
                    if (markdownifyEnabled && sharedText.matches("^(?i)(https?|ftp)://.*$")) {
                        dialogBuilder.setNeutralButton("Markdownify", Share.this::onNeutralClick);
                    }

                    dialogBuilder.setNegativeButton("Cancel", Share.this::onNegativeClick);
                    // Not cancelable, so the dialog closes only through one of its buttons.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();

                    // The field is styled after show(), and any styling failure is ignored so that
                    // the dialog still works.
                    try
                    {
                        commentField.setGravity(Gravity.TOP);
                        commentField.setHeight(EnotesApp.toPixels(100));
                        commentField.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        commentField.requestFocus();
                        commentField.setBackgroundColor(Color.WHITE);
                        commentField.setTextColor(Color.BLACK);
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }
        }
        else
        {
            finish();
        }
    }

    /**
     * Runs on a background thread. On this path sharedText is still the bare URL, because the
     * positive handler skipped the comment step.
     */
    private class TitleTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... urls)
        {
            String title = null;

            // Any fetch failure leaves title null, so the URL is saved without a link title.
            try
             {
                title=TitleFetcher.fetchTitle(sharedText);
              } catch (Exception e) {
              }

            if (title != null)
            {
                sharedText = "[" + title + "](" + sharedText + ")";
            }

            if (!comment.isEmpty())
            {
                sharedText = comment + " - " + sharedText;
            }

            String fileName= GetDate.fnFileStampDotText();

            File dst=new File(saveDir,fileName);
            FileSaver.saveText(Share.this, dst , sharedText);

            finish();

            return null;
        }
    }

    private class MarkdownTask extends AsyncTask<Void, Void, Void>
    {
        URL url;
        URLConnection conn;
        String fileName;
        String content;

        @Override
        protected Void doInBackground(Void... urls)
        {
            try
            {
                // The service address comes from the preference "markdownify_url", falling back to
                // a built-in default. The URL-encoded shared text and "&read=1" are appended to
                // it.
                url = new URL(PreferenceManager.getDefaultSharedPreferences(Share.this).getString("markdownify_url", "https://fuckyeahmarkdown.com/go/?u=") + URLEncoder.encode(sharedText, "UTF-8") + "&read=1");
                conn = url.openConnection();
                conn.setDoOutput(true);
                conn.connect();

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);

                wr.flush();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                content = "";

                String line;
                // Each response line is appended with a trailing newline, so a non-empty response
                // is saved ending in one.
                while ((line = rd.readLine()) != null)
                {
                    content += line + "\n";
                }
                rd.close();
                wr.close();

                // The comment goes above the converted text, separated by a blank line.
                if (!comment.isEmpty())
                {
                    content = comment + "\n\n" + content;
                }

                fileName = GetDate.fnFileStampDotText();

                File dst=new File(saveDir,fileName);
                FileSaver.saveText(Share.this, dst , content);

                return null;

            }
            catch (Exception e)
            {
                // A failure while building the URL or reading the response is shown on the UI
                // thread and no file is written; save failures are handled inside FileSaver
                // instead.
                showErrorOnUiThread(e.toString());
            }
            return null;
        }

    }
}
