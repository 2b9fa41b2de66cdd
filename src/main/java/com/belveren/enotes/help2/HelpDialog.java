/*
 * Shows a list of help topics and opens the chosen one as a page in a dialog. Each list position
 * maps to a page number, and showPage builds the dialog for that page. Pages 1, 3 and 4, and any
 * unknown number, render bundled markdown in a web view, with a toggle to the raw source. Pages 2
 * and 100 load a web URL and add back navigation. Page 5 opens a link outside the app and page 6
 * shows the change log, neither using the help dialog. The webView field is reassigned on each
 * showPage and used by the back and cancel handlers.
 */
package com.belveren.enotes.help2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belveren.enotes.R;
import com.belveren.enotes.compat.RenderContext;
import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.ListDialog;
import com.belveren.enotes.util.Utils;
import com.belveren.enotes.webviews.MainWebView;
import com.belveren.enotes.welcome.ChangeLogDialog;

public class HelpDialog {
    private Context context;
    /**
     * Kept between calls; pages 2 and 100 neither set nor read it.
     */
    private String content = null;
    private MainWebView webView;

    public HelpDialog(Context context) {
        this.context = context;
    }

    private void onOptionSelected(int position) {
        // List positions start at 0 and pages at 1, so "Help" at 0 opens page 1 and "Change log"
        // at 5 opens page 6.
        openPage(position + 1);
    }

    private void onBackClicked(Dialog dialog, View v) {
        // Back steps through the web view's history first and closes the dialog only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            dialog.dismiss();
        }
    }

    private void onCancelClicked(Dialog dialog, View v) {
        dialog.dismiss();
        webView.setOnKeyListener(null);
    }

    public void showHelpMenu(Activity activity) {

        String version;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = " - Epsilon Notes " + pInfo.versionName;
        } catch (Throwable t) {
            version = "";
        }

        String[] hlplist = {"Help", "Help 2", "For advanced users", "Tips and tricks", "Online group", "Change log"};

        ListDialog hlp = new ListDialog(activity);
        hlp.setTitle("Help " + version);

        hlp.showList(hlplist, this::onOptionSelected);
    }

    public void openPage(int page) {
        // The page is built with the constructor's context, not the activity given to
        // showHelpMenu.
        showPage(context, page);
    }

    public void showPage(Context context, int page) {

        final Dialog dialog = new Dialog(context, R.style.my_dialog);

        String header;
        switch (page) {
            case 1:
                header = context.getString(R.string.hlp_ttl);
                content = Utils.readRawResource(R.raw.help);
                EnotesApp.showError("Rendering help!");
                break;
            case 2:
                header = "Help";
                break;
            case 3:
                content = Utils.readRawResource(R.raw.advanced);
                header = "For advanced users";
                break;
            case 4:
                // Which tips resource is read depends on whether preferences report being
                // available.
                content = Utils.readRawResource(AppPreferences.getInstance().isAvailable() ? R.raw.tips : R.raw.freetips);
                header = "Tips and tricks";
                break;
            case 5:
                // Failures to start the viewer are ignored. The method returns before the dialog
                // is set up, so the dialog created above is never shown.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://groups.google.com/forum/m/#!forum/epsilon-notes"));
                    context.startActivity(intent);
                } catch (Throwable t) {

                }
                return;
            case 6:
                new ChangeLogDialog(context).show();
                return;
            // Page 100 is not in the menu and is reached only by calling openPage or showPage with
            // it directly.
            case 100:
                header = "DropBox Online";
                break;
            // Any other number, for example 0 or 7, shows the same content as page 1.
            default:
                header = context.getString(R.string.hlp_ttl);
                content = Utils.readRawResource(R.raw.help);
                break;
        }

        // Help Dialog
        dialog.setContentView(R.layout.help);
        dialog.setCancelable(true);

        webView = dialog.findViewById(R.id.help_view);
        webView.configureZoomAndLinks();

        final TextView tv = dialog.findViewById(R.id.help_code);
        tv.setMovementMethod(new ScrollingMovementMethod());

        final ViewSwitcher vs = dialog.findViewById(R.id.help_switcher);
        // The rendered view and the source view cross-fade over 600 ms each way.
        Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(600);
        Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(600);

        vs.setInAnimation(in);
        vs.setOutAnimation(out);

        if (page == 2 || page == 100) {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (EnotesApp.isNetworkConnected()) {
                        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    } else {
                        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    }

                    if (url.startsWith("https://www.youtu")) {
                        EnotesApp.openUrl(url);
                        return true;
                    }
                    return false;
                }
            });

            // The same cache choice is applied before the first load, since the client only runs
            // on later navigations.
            if (EnotesApp.isNetworkConnected()) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            // On key down, the hardware back key goes back in the web history when it can.
            // Otherwise false lets the cancelable dialog handle back and close.
            webView.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack() == true) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            });

            // Page 100 opens the Dropbox site and page 2 opens the bundled welcome.html asset.
            webView.loadUrl(page == 100 ? "https://dropbox.com" : "file:///android_asset/welcome.html");
            tv.setText("");
        } else {
            // The same markdown is rendered in the web view and shown as raw text in the source
            // view, for the toggle to switch between.
            RenderContext renderContext = new RenderContext();
            renderContext.setCommonmarkText(content);
            webView.openPageDefault(renderContext);
            tv.setText(content);
        }

        final TextView tog = dialog.findViewById(R.id.help_view_cm);

        ((TextView) dialog.findViewById(R.id.help_view_header)).setText(header);

        // For web pages the toggle becomes a Back button instead of a source switch.
        if (page == 2 || page == 100) {
            tog.setText("Back");
            tog.setOnClickListener(view -> onBackClicked(dialog, view));
        } else {
            tog.setOnClickListener(view -> {
                // The label is read before switching. If it matched the hlp_v_src string it
                // becomes hlp_v_hlp, and otherwise hlp_v_src.
                boolean isSrcNow = tog.getText().toString().equalsIgnoreCase(context.getString(R.string.hlp_v_src));
                vs.showNext();
                tog.setText(isSrcNow ? context.getString(R.string.hlp_v_hlp) : context.getString(R.string.hlp_v_src));
            });
        }

        dialog.findViewById(R.id.help_cancel).setOnClickListener(view -> onCancelClicked(dialog, view));

        dialog.show();
    }
}
