/*
 * Shows the Font Awesome reference as a cancelable full-screen dialog without a title bar, reusing
 * the help layout. The page is a bundled asset shown in a restricted MyWebView, and the
 * source-toggle view is hidden. The header is set to a fixed title, and the close view dismisses
 * the dialog.
 */
package com.belveren.enotes.Commons;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belveren.enotes.MyWebView;
import com.belveren.enotes.R;

public class FaDialog {
    /**
     * Holds the WebView of the most recent dialog; each call to show replaces it.
     */
    private static MyWebView webView;

    public static void show(Context ctx){

        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_NoTitleBar);
        dialog.setContentView(R.layout.help);
        dialog.setCancelable(true);

        webView = (MyWebView) dialog.findViewById(R.id.help_view);
        webView.setRestricted();
        TextView toggleButton = (TextView) dialog.findViewById(R.id.help_view_cm);

        // GONE also removes the view from layout, so the header row has no toggle slot.
        toggleButton.setVisibility(View.GONE);

        webView.setWebViewClient(new NoNavigationWebViewClient());

        webView.loadUrl("file:///android_asset/fadialog.html");

        TextView header = (TextView) dialog.findViewById(R.id.help_view_header);
        header.setText("Font Awesome");

        TextView closeButton = (TextView) dialog.findViewById(R.id.help_cancel);

        closeButton.setOnClickListener(new DismissOnClickListener(dialog));

        dialog.show();

    }

    /**
     * Returning false makes the WebView load each clicked link itself, so links never open another
     * app.
     */
    static class NoNavigationWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;

        }

    }

    /**
     * Holds the dialog it was built with, so each dialog's close view dismisses only that dialog.
     */
    static class DismissOnClickListener implements View.OnClickListener {
        private final Dialog dialog;


        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }

        DismissOnClickListener(Dialog dialog) {
            this.dialog = dialog;
        }
    }

}
