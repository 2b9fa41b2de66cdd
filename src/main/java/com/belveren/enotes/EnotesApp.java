/*
 * Application subclass whose onCreate stores the application context, resources, cache path and
 * screen density in static fields. Static helpers built on these handle toasts, the clipboard,
 * opening URLs, the keyboard, network state, window flags, hashing and percent-escaping of file
 * paths. The helpers that use context or resources therefore only work after onCreate has run.
 */
package com.belveren.enotes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.belveren.enotes.console.TooltipPopup;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.enotes.util.ViewUtilsKt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EnotesApp extends Application {
    /**
     * Pairs of a character and its percent escape, read two entries at a time. "%" comes first so
     * that escapes added by later pairs are not escaped again.
     */
    private static String [] escapeTable = {"%", "%25",  " ", "%20", "!", "%21", "\"", "%22", "#", "%23", "$", "%24", "&", "%26", "(", "%28", ")", "%29", "*", "%2A", "+", "%2B", ",", "%2C", ":", "%3A" };
    public static Context context;
    public static Application app;
    public static String cacheDir;
    private static Resources resources;
    public static float density;

    public static void setNavigationBarBlack(Activity activity) {
        setNavigationBarColor(activity, 0xff000000);
    }

    public static String sha1Hex(String input) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.reset();
        byte[] buffer = input.getBytes(StandardCharsets.UTF_8);
        md.update(buffer);
        byte[] digest = md.digest();

        String hexStr = "";
        for (byte b : digest) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading zero:
            // byte 0x0a gives "10a", then "0a".
            hexStr += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
        }
        return hexStr;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        app = this;
        cacheDir = CacheDirs.INSTANCE.getExternalDir().getAbsolutePath();
        resources = getResources();
        density =  Resources.getSystem().getDisplayMetrics().density;
    }

    public static String encodeUrlPath(String path) {
        int startPosition = 0; //necessary if there is only path without protocol. If protocol exists we need to skip it.
        if (path.startsWith("file://")) startPosition = 7;

        for (int i = 0; i < escapeTable.length; i += 2) {
            // Each pass rebuilds the string from the untouched prefix and the escaped remainder.
            // With "%" first, "a b%" becomes "a b%25" and then "a%20b%25".
            path = path.substring(0, startPosition) + path.substring(startPosition).replace(escapeTable[i], escapeTable[i + 1]);
        }
        return path;
    }

    public static String decodeUrlPath(String path) {
        for (int i = 0; i < escapeTable.length; i += 2) {
            // Escapes are turned back in the same table order, and no prefix is skipped.
            path = path.replace(escapeTable[i+1], escapeTable[i]);
        }
        return path;
    }

    public static int toPixels(int dp){
        // The result is truncated, not rounded: 10 dp at density 2.75 gives 27 pixels.
        return (int)(dp * density);
    }

    public static int tryParseInt(String value, int defaultVal) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static void hideView(View v) {
        if (v != null) v.setVisibility(View.GONE);
    }

    public static void toggleKeyboard() {
        // Failures are swallowed, so the call silently does nothing if the input service is
        // unavailable.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
        } catch (Exception e) {
        }
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        }
        return isConnected;
    }

    public static void setKeepScreenOn(Activity activity, boolean isOn) {
        if (isOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because the activity is started from the application context
            // rather than an Activity. Any failure, such as no app handling the URL, is shown as a
            // toast.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e){
            EnotesApp.showError(e.toString());
        }
    }

    public static boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public static Resources getAppResources() { return resources; }
    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText(null, text);
        if (cm != null) cm.setPrimaryClip(myClip);
    }
    public static void setNavigationBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.setNavigationBarColor(color);
    }
    public static String getStringRes(int id) {
        return resources.getString(id);
    }

    public static void showError(String msg) {
        // A short toast, unlike showMessage, which shows a long one.
        ViewUtilsKt.showShortToast(context, msg);
    }
    public static void showMessage(String msg) {
        ViewUtilsKt.showLongToast(context, msg);
    }

    public static void showSnackbar(Activity activity, View anchor, String text){
        // Despite its name, this shows a tooltip popup anchored to the given view, not a snackbar.
        new TooltipPopup(activity).showTooltip(anchor, text);
    }
}
