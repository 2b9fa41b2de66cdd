/*
 * Shows an information or error dialog with a title, an HTML message and an OK button that can run
 * an action before closing. Setters only store values, and show() builds a new Dialog around the
 * one view inflated from dialog_info, reading those values at that moment. showError() first
 * replaces the title and adds an icon, then shows the dialog the same way. The static helpers drop
 * the action when bit 0 of their mask is set.
 */
package com.belveren.enotes.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveren.enotes.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * A simple dialog showing a title and a message, closed with an OK button.
 */
public final class InfoDialog {

    private final Activity activity;
    /**
     * Null until show() is first called, then replaced by each show.
     */
    public Dialog dialog;
    private final View root;
    private String title;
    private String message;
    private boolean cancelable;

    public InfoDialog(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;

        this.root = LayoutInflater.from(this.activity).inflate(R.layout.dialog_info, null, false);

        this.title = "";
        this.message = "";
    }

    public final void setCancelable(boolean value) {
        cancelable = value;
    }

    public final void setMessage(String value) {
        Intrinsics.checkNotNullParameter(value, "value");

        // Newlines become <BR> because the message is rendered through Html.fromHtml.
        message = value.replace("\n", "<BR>");
    }

    public final void setTitle(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        title = value;
    }

    /**
     * When bit 0 of mask is set, the given action is discarded and the dialog shows with no
     * action. The last parameter is not read.
     */
    public static void showInfo(InfoDialog infoDialog, Function0 action, int mask, Object unused) {
        if ((mask & 1) != 0) {
            action = null;
        }

        infoDialog.show(action);
    }

    /**
     * Builds a new Dialog on every call from the current title, message and cancelable values, so
     * set them first. The root view is taken out of an earlier dialog first.
     */
    public final void show(Function0<Unit> action) {
        dialog = new Dialog(activity, R.style.change_log_dialog);

        if (root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
        dialog.setContentView(root);
        if (cancelable) {
            dialog.setCancelable(true);
        } else {
            dialog.setCancelable(false);
        }

        dialog.show();
        View okButton = root.findViewById(R.id.bt_ok);
        TextView titleView = root.findViewById(R.id.tv_title);
        TextView messageView = root.findViewById(R.id.tv_message);
        View outsideArea = root.findViewById(R.id.ll_outside);
        Intrinsics.checkNotNullExpressionValue(titleView, "tvTitle");
        titleView.setText("# " + this.title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intrinsics.checkNotNullExpressionValue(messageView, "tvMessage");
            messageView.setText(Html.fromHtml(this.message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            Intrinsics.checkNotNullExpressionValue(messageView, "tvMessage");
            messageView.setText(Html.fromHtml(this.message));
        }

        ViewUtilsKt.setDialogNavBarColor(this.dialog, ViewUtilsKt.getColorResource(this.activity, R.color.base01));
        // The action runs before the dismiss, so it still sees the dialog open. A null action just
        // closes it.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (action != null) {
                    action.invoke();
                }

                InfoDialog.this.getDialog().dismiss();
            }
        });
        // Only a cancelable dialog closes on back or on a tap on ll_outside. The OK button always
        // closes it.
        if (cancelable) {
            outsideArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    InfoDialog.this.getDialog().dismiss();
                }
            });
        }

    }

    /**
     * Same mask rule as showInfo, but shows the error style.
     */
    public static void showError(InfoDialog infoDialog, Function0 action, int mask, Object unused) {
        if ((mask & 1) != 0) {
            action = null;
        }

        infoDialog.showError(action);
    }

    public final void showError(Function0<Unit> action) {
        // This overwrites the stored title, so a later show() on the same object keeps "Woops..."
        // and the icon on the title view.
        title = "Woops...";
        View temp = root.findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(temp, "view.findViewById<TextView>(R.id.tv_title)");
        ViewUtilsKt.setRightIcon((TextView)temp, R.drawable.smiley_surprised);
        show(action);
    }

    public final Dialog getDialog() {
        return dialog;
    }
}
