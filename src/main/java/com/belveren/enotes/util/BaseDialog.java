/*
 * Base for dialogs built on one view inflated from dialog_frame: a title, an HTML message and an
 * optional sub view in a frame. Setters only store the title, message and cancelable values, and
 * showWithLayout() reads them each time it builds a new Dialog around the same root view. The
 * values must therefore be set before showing, and changes made later appear only on the next
 * show.
 */
package com.belveren.enotes.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belveren.enotes.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class BaseDialog {

    private final Activity activity;
    private View subView;
    /**
     * Null until the first show. Each show replaces it with a new Dialog.
     */
    public Dialog dialog;

    private final View root;
    private String title;
    private String message;
    private boolean cancelable;

    private final TextView titleView;
    private final TextView messageView;

    public BaseDialog(Activity activity) {
        title = "";
        message = "";
        cancelable = true;
        this.activity = activity;

        // Inflated once without a parent. Every dialog this object shows reuses this same view
        // tree.
        this.root = LayoutInflater.from(this.activity).inflate(R.layout.dialog_frame, null, false);

        this.titleView = root.findViewById(R.id.tv_title);
        this.messageView = root.findViewById(R.id.tv_message);
    }

    public final void addSubView(View view) {
        FrameLayout frameLayout = root.findViewById(R.id.fl_frame);
        frameLayout.addView(view);
    }

    public final Dialog getDialog() {
        return dialog;
    }

    public final View getRoot() {
        return this.root;
    }

    public final void show() {
        showWithLayout(-1);
    }

    /**
     * A resource of zero or less means no sub view; show() passes -1. Each call creates a new
     * Dialog around the same root view, taken out of the earlier dialog, and a new sub view
     * replaces the one an earlier call added.
     */
    public final void showWithLayout(int resource) {
        if (resource > 0) {
            if (this.subView != null) ((ViewGroup) root.findViewById(R.id.fl_frame)).removeView(this.subView);
            this.subView = LayoutInflater.from(this.activity).inflate(resource, null, false);

            this.addSubView(this.subView);
        }

        this.dialog = new Dialog(this.activity, R.style.change_log_dialog);

        // The root can belong to only one parent, so it is taken out of the previous dialog's
        // window before being set as this dialog's content.
        if (this.root.getParent() != null) ((ViewGroup) this.root.getParent()).removeView(this.root);
        this.dialog.setContentView(this.root);
        if (this.cancelable) {
            this.dialog.setCancelable(true);
        } else {
            this.dialog.setCancelable(false);
        }

        this.dialog.show();
        View llOutside = root.findViewById(R.id.ll_outside);

        // The title is always shown with a "# " prefix.
        this.titleView.setText("# " + this.title);
        // From Android N (API 24) the compact HTML mode is used. Older versions use the
        // one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.messageView.setText(Html.fromHtml(this.message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            this.messageView.setText(Html.fromHtml(this.message));
        }

        ViewUtilsKt.setDialogNavBarColor(this.dialog, ViewUtilsKt.getColorResource(this.activity, R.color.base01));
        // When cancelable, a tap on the ll_outside area also dismisses the dialog. Otherwise
        // neither that tap nor the back key closes it.
        if (this.cancelable) {
            llOutside.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    BaseDialog.this.getDialog().dismiss();
                }
            });
        }

        boolean isEmpty = this.message.length() == 0;
        // Hides the message view when the message is empty, so that an empty line does not take up
        // space.
        if (isEmpty) {
            this.messageView.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the icon shown beside the title.
     */
    public final void setTitleIcon(int iconResId) {
        ViewUtilsKt.setRightIcon(this.titleView, iconResId);
    }

    public final void setCancelable(boolean value) {
        cancelable = value;
    }

    public final void setMessage(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Newlines become <BR> tags because the message is rendered through Html.fromHtml, which
        // would otherwise fold them into spaces.
        message = value.replace("\n", "<BR>");
    }

    public final void setTitle(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        title = value;
    }

}
