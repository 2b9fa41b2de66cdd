/*
 * Shows a non-cancelable loading dialog with an animated indicator and a message. View work is
 * posted through runOnUiThread so callers on other threads can drive it. The message lives in a
 * field: if set before showProgress, it is applied when the layout appears; if set while visible,
 * it also updates the text view. The visible flag, set at the end of the show runnable and cleared
 * by dismissProgress, decides whether updates and dismissal touch the views.
 */
package com.belveren.enotes.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belveren.enotes.R;
import com.belveren.enotes.avi.AVLoadingIndicatorView;
import com.belveren.enotes.avi.indicators.BallGridPulseIndicator;

public final class ProgressDialog extends BaseDialog {

    public ProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private final Activity activity;
    private String message = "";
    private TextView messageView;
    private boolean visible;
    private AVLoadingIndicatorView indicator;

    public String getMessage() {
        return message;
    }

    public void setProgressMessage(final String v) {
        // The views exist only after the show runnable has run, so the text view is updated only
        // while visible. The value is stored in either case.
        if ((visible)) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    getMessageView(ProgressDialog.this).setText(v);
                }
            });
        }
        message = v;
    }

    public final void showProgress() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                setCancelable(false);
                showWithLayout(R.layout.dialog_progress);
                View view = getRoot().findViewById(R.id.tv_progress_message);
                setMessageView(ProgressDialog.this, (TextView) view);
                getMessageView(ProgressDialog.this).setText(message);
                view = getRoot().findViewById(R.id.progress_indicator);
                setIndicator(ProgressDialog.this, (AVLoadingIndicatorView) view);
                getIndicator(ProgressDialog.this).setIndicator(new BallGridPulseIndicator());
                visible = true;
            }
        });
    }

    public final void dismissProgress() {
        if ((visible)) {
            // clearAnimation runs on the calling thread, before the dismissal is posted to the UI
            // thread.
            indicator.clearAnimation();
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    getDialog().dismiss();
                }
            });
        }

        // The flag is cleared even when nothing was showing, so repeated calls dismiss at most
        // once.
        visible = false;
    }

    public static final TextView getMessageView(ProgressDialog dialog) {
        return dialog.messageView;
    }

    public static final void setMessageView(ProgressDialog dialog, TextView v) {
        dialog.messageView = v;
    }

    public static final void setContentView(ProgressDialog dialog, int vId) {
        dialog.showWithLayout(vId);
    }

    public static final AVLoadingIndicatorView getIndicator(ProgressDialog dialog) {
        return dialog.indicator;
    }

    public static final void setIndicator(ProgressDialog dialog, AVLoadingIndicatorView v) {
        dialog.indicator = v;
    }

    public static final void setVisible(ProgressDialog dialog, boolean v) {
        dialog.visible = v;
    }
}
