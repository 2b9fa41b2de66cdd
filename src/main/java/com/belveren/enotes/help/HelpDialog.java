/*
 * Shows a full-screen dialog that renders CommonMark text in a MainWebView beside its raw source,
 * with a Print button that passes the rendered view to WebViewPrinter. showHelp configures the web
 * view and attaches a script bridge rooted at the file's directory. It then fills a RenderContext
 * from the text and file path, opens the page, and shows the dialog.
 */
package com.belveren.enotes.help;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.compat.RenderContext;
import com.belveren.enotes.webjs.NoteScriptBridge;
import com.belveren.enotes.webviews.MainWebView;

import java.io.File;

public class HelpDialog {
    Activity activity;

    public HelpDialog(Activity activity) {
        this.activity= activity;
    }

    private void printPdf(MainWebView mainWebView, View v) {
        WebViewPrinter wvp=new WebViewPrinter();
        wvp.printWebView(mainWebView,activity);
    }

    public void showHelp(String text, String baseFilePath) {
        Dialog dialog = new Dialog(activity,android.R.style.Theme_NoTitleBar);

        // Shown through the error path before the dialog appears.
        EnotesApp.showError("Rendering");

        dialog.setContentView(R.layout.help);
        dialog.setCancelable(true);
        MainWebView webView = dialog.findViewById(R.id.help_view);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Keep all navigation inside the preview
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every link navigation, so the page never leaves the
                // rendered content.
                return true;
            }
        });

        // Page scripts reach the bridge as "ENJSI", which is given the directory containing
        // baseFilePath.
        webView.addJavascriptInterface(new NoteScriptBridge(new File(baseFilePath).getParent()), "ENJSI");

        TextView code = dialog.findViewById(R.id.help_code);
        code.setMovementMethod(new ScrollingMovementMethod());

        RenderContext renderContext = new RenderContext();


        renderContext.setCommonmarkText(text);

        // If setting the base paths throws, rendering continues without a base directory or base
        // file.
        try {
            File baseFile=new File(baseFilePath);

            renderContext.setBaseDirectory(baseFile.getParent(),baseFile.getName());
            renderContext.setBaseFile(baseFilePath);
        }catch (Throwable ignored){

        }

        // Called only after the context holds the text and paths, because the page is rendered
        // from it.
        webView.openPageDefault( renderContext);

        code.setText(text);

        TextView button = dialog.findViewById(R.id.help_view_cm);
        // The help layout's views are reused with new labels for the print preview.
        button.setText("Print");
        TextView textView = dialog.findViewById(R.id.help_view_header);
        textView.setText("Preparing for PDF printing");
        button.setOnClickListener(v->printPdf(webView, v));

        TextView cancel = dialog.findViewById(R.id.help_cancel);
        cancel.setOnClickListener(v-> dialog.dismiss());

        dialog.show();

    }


}
