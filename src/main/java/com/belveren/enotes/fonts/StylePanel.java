/*
 * Drives the style panel on the main screen. bind looks up the panel layout and wires its close
 * button, five preset-mode buttons and 24 color buttons, so bind must run before show; before
 * bind, hide has no effect. Preset buttons store a mode and clear the color name, while color
 * buttons store a color name from which applyStyle derives a White or Night mode. Each applied
 * style then saves the current file, recolors the toolbar and restarts a six-second timer that
 * hides the panel again.
 */
package com.belveren.enotes.fonts;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.belveren.enotes.R;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.preferences.AppPreferences;

public class StylePanel {

    private MainScreen activity;
    private LinearLayout styleLayout;
    /**
     * The no-argument Handler posts to the looper of the thread that creates this object, so the
     * timed hide runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * One shared Runnable instance is kept so that removeCallbacks in scheduleHide can find and
     * cancel the hide posted earlier.
     */
    private final Runnable hideRunnable = this::hide;

    private void onCloseClicked(View v) {
        hide();
    }

    public void hide() {
        // Every Throwable is swallowed, including the NullPointerException thrown while bind has
        // not yet set styleLayout, so the timer or the close button can call this at any time.
        try {
            styleLayout.setVisibility(View.GONE);
        } catch (Throwable ignore) {}
    }

    public void show() {
        styleLayout.setVisibility(View.VISIBLE);
        scheduleHide();
    }

    private void scheduleHide() {
        // The pending hide is dropped first, so repeated clicks move the deadline to six seconds
        // after the latest click instead of stacking timers.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 6000L);
    }

    public void bind(MainScreen activity) {
        this.activity = activity;
        androidx.appcompat.app.AppCompatActivity main = activity.getMain();
        styleLayout = main.findViewById(R.id.llStyles);
        main.findViewById(R.id.btCloseStyle).setOnClickListener(this::onCloseClicked);

        main.findViewById(R.id.btWhiteStyle).setOnClickListener(modeClickListener("White"));
        main.findViewById(R.id.btDayStyle).setOnClickListener(modeClickListener("Day"));
        main.findViewById(R.id.btNightStyle).setOnClickListener(modeClickListener("Night"));
        main.findViewById(R.id.btBlackStyle).setOnClickListener(modeClickListener("Black"));
        main.findViewById(R.id.btUserStyle).setOnClickListener(modeClickListener("User"));

        main.findViewById(R.id.btBlue).setOnClickListener(colorClickListener("blue"));
        main.findViewById(R.id.btBlueLight).setOnClickListener(colorClickListener("blue-light"));

        main.findViewById(R.id.btTeal).setOnClickListener(colorClickListener("teal"));
        main.findViewById(R.id.btTealLight).setOnClickListener(colorClickListener("teal-light"));

        main.findViewById(R.id.btBrown).setOnClickListener(colorClickListener("brown"));
        main.findViewById(R.id.btBrownLight).setOnClickListener(colorClickListener("brown-light"));

        main.findViewById(R.id.btBluegreyLight).setOnClickListener(colorClickListener("bluegrey-light"));
        main.findViewById(R.id.btBluegrey).setOnClickListener(colorClickListener("bluegrey"));

        main.findViewById(R.id.btIndigo).setOnClickListener(colorClickListener("indigo"));
        main.findViewById(R.id.btIndigoLight).setOnClickListener(colorClickListener("indigo-light"));

        main.findViewById(R.id.btCyan).setOnClickListener(colorClickListener("cyan"));
        main.findViewById(R.id.btCyanLight).setOnClickListener(colorClickListener("cyan-light"));

        main.findViewById(R.id.btLightBlue).setOnClickListener(colorClickListener("lightblue"));
        main.findViewById(R.id.btLightBlueLight).setOnClickListener(colorClickListener("lightblue-light"));

        main.findViewById(R.id.btGreen).setOnClickListener(colorClickListener("green"));
        main.findViewById(R.id.btGreenLight).setOnClickListener(colorClickListener("green-light"));

        main.findViewById(R.id.btGreyLight).setOnClickListener(colorClickListener("grey-light"));
        main.findViewById(R.id.btGrey).setOnClickListener(colorClickListener("grey"));

        main.findViewById(R.id.btRed).setOnClickListener(colorClickListener("red"));
        main.findViewById(R.id.btRedLight).setOnClickListener(colorClickListener("red-light"));

        main.findViewById(R.id.btPink).setOnClickListener(colorClickListener("pink"));
        main.findViewById(R.id.btPinkLight).setOnClickListener(colorClickListener("pink-light"));

        main.findViewById(R.id.btDeeppurple).setOnClickListener(colorClickListener("deeppurple"));
        main.findViewById(R.id.btDeeppurpleLight).setOnClickListener(colorClickListener("deeppurple-light"));
    }

    private View.OnClickListener colorClickListener(String colorName) {
        return v -> applyUserStyle(colorName, v);
    }

    private View.OnClickListener modeClickListener(String mode) {
        return v -> applyPresetStyle(mode, v);
    }

    private void applyUserStyle(String colorName, View v) {
        // When checkAvailable is false the click does nothing: the scroll position is not saved,
        // no preference changes and the timer is not restarted, so the panel still closes at the
        // earlier deadline.
        if (!AppPreferences.getInstance().checkAvailable()) return;

        activity.getWebView().saveScrollPosition();
        AppPreferences.getInstance().setMatStyle(colorName);
        applyStyle(activity);
    }

    private void applyPresetStyle(String mode, View v) {
        // The color name must be cleared first so that applyStyle takes neither branch and keeps
        // the chosen mode; if an earlier "teal" were left in place, it would overwrite this mode
        // with "Night".
        AppPreferences.getInstance().setMatStyle("");
        activity.getWebView().saveScrollPosition();
        AppPreferences.getInstance().setCurrentStyle(activity, mode);
        applyStyle(activity);
    }

    /**
     * Worked cases: "teal-light" ends with the suffix and sets White, "teal" is non-empty and sets
     * Night, and a cleared name leaves the mode the caller stored.
     */
    private void applyStyle(MainScreen activity) {
        // Light color schemes use the "White" style, dark ones the "Night" style
        if (AppPreferences.getInstance().getMatStyle().endsWith("-light")) {
            AppPreferences.getInstance().setCurrentStyle(activity, "White");
        } else if (!TextUtils.isEmpty(AppPreferences.getInstance().getMatStyle())) {
            AppPreferences.getInstance().setCurrentStyle(activity, "Night");
        }
        // These calls come after the preference writes, so the file save and applyColorFromPrefs
        // see the values just stored.
        activity.getMain().saveCurrentFile();
        activity.getToolbar().applyColorFromPrefs();
        scheduleHide();
    }
}
