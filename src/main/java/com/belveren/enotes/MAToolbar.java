/*
 * Toolbar that colors the main activity's chrome from a named palette. setUp must run first,
 * because setAutoColor reaches every view through the stored activity. applyColorFromPrefs uses
 * the saved material style if there is one, and otherwise applyDefaultColor maps the current app
 * style to a palette name. setAutoColor then colors the toolbar, drawer panels, floating buttons,
 * navigation bar and status bar.
 */
package com.belveren.enotes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;

import com.belveren.enotes.fonts.ThemeColors;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.Utils;

public class MAToolbar extends androidx.appcompat.widget.Toolbar {

    private androidx.appcompat.app.AppCompatActivity main;

    /**
     * The style is lowercased, so matching ignores case; any unknown style maps to "grey". The
     * "black" case sets the color itself and returns, which has the same effect as falling
     * through.
     */
    public void applyDefaultColor() {

        String style = AppPreferences.getInstance().getCurrentStyle().toLowerCase();

        String paletteName;

        switch (style) {
            case "white":
                paletteName = "lightblue";
                break;
            case "black":
                paletteName = "black";
                setAutoColor(paletteName);
                return;
            case "day":
            case "night":
                paletteName = "solarized";
                break;
            default:
                paletteName = "grey";
        }

        setAutoColor(paletteName);

    }

    public MAToolbar(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public void setAutoColor(String color){

        // The palette needs at least ten entries; parseColor throws IllegalArgumentException on an
        // unparsable string.
        String[] palette = ThemeColors.paletteFor(color);

        // Subtracting 0x01000000 lowers the alpha byte by one: "#112233" parses as 0xFF112233 and
        // becomes 0xFE112233. An alpha of 0 wraps around to 0xFF.
        int colorUpper = android.graphics.Color.parseColor(palette[5])-0x01000000;
        int colorLeft = android.graphics.Color.parseColor(palette[9])-0x01000000;

        main.findViewById(R.id.left_drawer_upper_menu).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        main.findViewById(R.id.llFileManager).setBackgroundColor(colorUpper);
        main.findViewById(R.id.navList).setBackgroundColor(colorLeft);
        main.findViewById(R.id.debug).setBackgroundColor(colorLeft);

        main.findViewById(R.id.llFilesFilter).setBackgroundColor(colorLeft);
        main.findViewById(R.id.llFileSearch).setBackgroundColor(colorLeft);

        EnotesApp.setNavigationBarColor(main, colorUpper);

        ColorStateList csl = ColorStateList.valueOf(colorUpper);

        main.findViewById(R.id.fab).setBackgroundTintList(csl);
        main.findViewById(R.id.fab2).setBackgroundTintList(csl);
        main.findViewById(R.id.fabUp).setBackgroundTintList(csl);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to apply. The status
        // bar gets the left color, while the toolbar and navigation bar get the upper one.
        Window window = main.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setBackground(new ColorDrawable(colorUpper));
        window.setStatusBarColor(colorLeft);

    }

    public void applyColorFromPrefs() {
        if (TextUtils.isEmpty(AppPreferences.getInstance().getMatStyle())){
            applyDefaultColor();
        } else {
            setAutoColor(AppPreferences.getInstance().getMatStyle());
        }
    }

    public void setTitle(String title) {
        // Underscores become spaces, so "my_note" shows as "my note". A star prefix is added while
        // passwordKey is set.
        title = Utils.stripExtension(title).replaceAll("_", " ");
        super.setTitle(Global.passwordKey == null ? title : "☆ " + title);
    }

    /**
     * Stores the activity for setAutoColor and makes this the action bar, with the home button set
     * to the drawer menu icon.
     */
    public void setUp(Main main) {
        this.main = main;
        main.setSupportActionBar(this);
        if(main.getSupportActionBar()!=null) {
            main.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            main.getSupportActionBar().setHomeButtonEnabled(true);
            main.getSupportActionBar().setHomeAsUpIndicator(R.drawable.en_navmenu);
        }
    }
}
