/*
 * Shows help content in a dialog chosen by an integer type, and offers a chooser list that maps to
 * those types. Types other than 2, 5 and 100 load a raw text resource and render it as markdown. A
 * ViewSwitcher fades between the rendered page and the plain source text. Types 2 and 100 load a
 * web page with in-dialog back navigation instead. Type 5 opens an external forum link and shows
 * no dialog. The inner listeners read the shared webView field when they run, so they act on the
 * WebView from the latest show call on this Help.
 */
package com.belveren.enotes.Commons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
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

import com.belveren.enotes.$;
import com.belveren.enotes.CM.CMObject;
import com.belveren.enotes.MyWebView;
import com.belveren.enotes.O;
import com.belveren.enotes.R;
import com.belveren.enotes.Z;

public class Help {
    private MyWebView webView;
    private Context act;
    /**
     * Set by the markdown types before rendering. Types 2 and 100 leave it as it was and never
     * read it.
     */
    private String text;

    public Help(Context ctx) {
        act=ctx;
    }

    /**
     * Uses the Context given to the constructor.
     */
    public void show(int type){
        show(act, type);
    }

    public void show(Context ctx, int type) {

        String title;

        // Type 1 and any unlisted value both show the main help text. Type 1 also shows a toast
        // first.
        switch (type){
            case 1:
                title = ctx.getString(R.string.hlp_ttl); // Help
                text = Z.getResourceText(R.raw.help);
                $.toast("Rendering help!");
                break;

            case 2:
                title = "Help";
                break;

            case 3:
                title = "For advanced users";
                text = Z.getResourceText(R.raw.advanced);
                break;

            case 4:
                title = "Tips and tricks";
                if (O.i().getP()) {
                    text = Z.getResourceText(R.raw.tips);
                }else{
                    text = Z.getResourceText(R.raw.freetips);
                }
                break;

            case 5:
                // Any failure to start the activity, such as no app that can view the link, is
                // swallowed. The method then returns before building any dialog.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://forum.example/notes-group"));
                    ctx.startActivity(intent);
                }catch(Throwable e){/* */}
                return;

            case 100:
                title = "DropBox Online";
                break;

            default:
                title = ctx.getString(R.string.hlp_ttl); // Help
                text = Z.getResourceText(R.raw.help);
                break;
        }


        final Dialog dialog;

        dialog = new Dialog(ctx, R.style.my_dialog);
        dialog.setContentView(R.layout.help);
        dialog.setCancelable(true);

        webView = (MyWebView) dialog.findViewById(R.id.help_view);

        webView.setRestricted();

        TextView tx=(TextView) dialog.findViewById(R.id.help_code);
        tx.setMovementMethod(new ScrollingMovementMethod());



        final ViewSwitcher switcher = (ViewSwitcher) dialog.findViewById(R.id.help_switcher);
        Animation inAnimation;
        inAnimation = new AlphaAnimation(0, 1);
        inAnimation.setDuration(600);
        Animation outAnimation;
        outAnimation = new AlphaAnimation(1, 0);
        outAnimation.setDuration(600);
        switcher.setInAnimation(inAnimation);
        switcher.setOutAnimation(outAnimation);

        // Web content is only used for types 2 and 100. The source pane is cleared because there
        // is no markdown source to show.
        if (type == 2 || type == 100){
            //web content: the welcome page or Dropbox
            webView.setWebViewClient(new HelpWebViewClient());
            // When offline, the cache is tried first so that pages seen before can still show.
            // HelpWebViewClient repeats this check on each navigation.
            if ($.isNetworkAvailable()) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            webView.setOnKeyListener(new BackKeyListener());
            if (type == 100) {
                webView.loadUrl("https://dropbox.com");
            }else{
                webView.loadUrl("file:///android_asset/welcome.html");
            }
            tx.setText("");
        }else {

            // Wraps the raw text in a CMObject for MyWebView to render. The same text goes into
            // the source pane that the switcher can reveal.
            CMObject cmo = new CMObject();
            cmo.setCmString(text);

            webView.toMarkDown(cmo, 0, true, false);
            tx.setText(text);
        }



        final TextView toggleButton = (TextView) dialog.findViewById(R.id.help_view_cm);
        final TextView header = (TextView) dialog.findViewById(R.id.help_view_header);
        header.setText(title);

        // For web content the toggle becomes a Back control. For the other types it flips between
        // the rendered and source views.
        if (type == 2 || type == 100) {
            toggleButton.setText("Back");
            toggleButton.setOnClickListener(new BackOrDismissClickListener(dialog));
        }else{
            toggleButton.setOnClickListener(new ToggleSourceClickListener(toggleButton, ctx, switcher));
        }


        ((TextView) dialog.findViewById(R.id.help_cancel)).setOnClickListener(new CloseHelpClickListener(dialog));

        dialog.show();
    }

    /**
     * The version suffix is left empty if the package lookup fails, giving a title of just "Help".
     */
    public void helpChooser(Activity act) {
        String version = "", title;
        try {
            PackageInfo pinfo;
            pinfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            version = " - Epsilon Notes " + pinfo.versionName;

        } catch (Throwable e) {/* */}

        title = "Help" + version;



        // Order matters: HelpChooserClickListener maps position to type as index + 1. For example,
        // "Tips and tricks" at index 3 gives type 4, and "Online group" at index 4 gives type 5.
        // Type 100 can't be reached from this list.
        final String[] items = {"Help", "Help 2", "For advanced users", "Tips and tricks", "Online group"};

        final AlertDialog.Builder builder = new AlertDialog.Builder(act);


        builder.setTitle(title).setItems(items, new HelpChooserClickListener());

        builder.create();
        builder.show();
    }

    /**
     * Links starting with the YouTube prefix go to $.launch and are marked handled. Returning
     * false for every other link keeps it loading inside this WebView.
     */
    class HelpWebViewClient extends WebViewClient {
        //YouTube links are handed over to $.launch
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled=false;
            if ($.isNetworkAvailable()) {
                help.webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
            } else {
                help.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            if (url.startsWith("https://www.youtu")) {
                $.launch(url);
                handled = true;
            }
            return handled;
        }

        private final Help help = Help.this;
    }

    /**
     * Only key-down of BACK is consumed, and only when there is history to go back to.
     */
    class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                WebView webView = (WebView) v;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                        break;
                }

            }
            // Returning false passes the key on, so at the first page BACK reaches the dialog,
            // which is cancelable.
            return false;
        }
    }

    /**
     * Steps back through the page history. When none remains, it dismisses the dialog.
     */
    class BackOrDismissClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            //back button
            WebView webView = help.webView;
            if (webView.canGoBack()) {
                webView.goBack();
            }else{
                dialog.dismiss();
                return;
            }
        }

        BackOrDismissClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        private final Help help = Help.this;
        private final Dialog dialog;
    }

    /**
     * Both branches call showNext, which flips between the switcher's two children. Only the label
     * chosen differs.
     */
    class ToggleSourceClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The current label decides which label comes next. Showing "view source" means the
            // source is about to appear, so the label switches to "view help".
            if (toggleButton.getText().toString().equalsIgnoreCase(ctx.getString(R.string.hlp_v_src))) { // view source
                switcher.showNext();
                toggleButton.setText(ctx.getString(R.string.hlp_v_hlp));
            } else {
                switcher.showNext();
                toggleButton.setText(ctx.getString(R.string.hlp_v_src));
            }
        }

        ToggleSourceClickListener(TextView toggleButton, Context ctx, ViewSwitcher switcher) {
            this.toggleButton = toggleButton;
            this.ctx = ctx;
            this.switcher = switcher;
        }

        private final TextView toggleButton;
        private final Context ctx;
        private final ViewSwitcher switcher;
    }

    /**
     * Dismisses the dialog and then detaches the BACK listener from the shared WebView.
     */
    class CloseHelpClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            help.webView.setOnKeyListener(null);
        }

        CloseHelpClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        private final Help help = Help.this;
        private final Dialog dialog;
    }

    class HelpChooserClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int item) {
            // Converts the zero-based list position into the one-based type that show expects.
            show(item + 1);
        }
    }

}
