/*
 * Shows the bundled change_log.txt in a cancelable dialog after converting its small tag markup to
 * HTML, and closes it when the OK button or the outer layout is tapped.
 */
package com.belveren.enotes.welcome;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belveren.enotes.R;
import com.belveren.enotes.files.AssetText;

import kotlin.text.StringsKt;

public final class ChangeLogDialog {
    private final Context context;

    public ChangeLogDialog(Context activity) {
        this.context = activity;
    }

    public final void show() {
            View view = LayoutInflater.from(this.context).inflate(R.layout.change_log, null, false);
            final Dialog dialog = new Dialog(this.context, R.style.change_log_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.show();
            // The dialog is already showing; its text is set at the end, once the markup is
            // converted.
            String text = (new AssetText("change_log.txt")).toString();
            // Turn the change log markup into simple HTML
            String html = StringsKt.replace(text, "\\n", "<br>", false);
            html = StringsKt.replace(html, "\\[red]", "<font color=\"red\">", false);
            html = StringsKt.replace(html, "\\[blue]", "<font color=\"#268bd2\">", false);
            html = StringsKt.replace(html, "\\[orange]", "<font color=\"#cb4b16\">", false);
            html = StringsKt.replace(html, "\\[code]", "<font color=\"#ADD8E6\">", false);
            html = StringsKt.replace(html, "\\]", "</font>", false);
            TextView okButton = view.findViewById(R.id.bt_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    dialog.dismiss();
                }
            });
            // Tapping anywhere on the outer layout closes the dialog just as the OK button does.
            view.findViewById(R.id.ll_outer).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    dialog.dismiss();
                }
            });
            int sdk = Build.VERSION.SDK_INT;
            TextView changeLogView = view.findViewById(R.id.tv_change_log);
            // From API 24 the flags overload of fromHtml is used in compact mode, which separates
            // block elements with single newlines; older versions use the one-argument form.
            changeLogView.setText(sdk >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(html));

        }
}
