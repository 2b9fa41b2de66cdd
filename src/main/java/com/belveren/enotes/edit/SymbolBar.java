/*
 * Builds the horizontal row of symbol buttons for one of six pages, each a comma-separated list
 * stored under the keys "glyphs" and "glyphs1" to "glyphs5". The shown page index is kept in
 * Global.lastCount and each page's horizontal scroll offset in Global.counters, so both persist
 * across rebuilds. refresh moves forward or stays put and reset moves backward, both through
 * rebuildSymbols. rebuildSymbols picks the page, colours the bar and switch view, then creates one
 * TextView per entry tagged with a ToolbarItem whose click and long-click actions the listeners
 * run.
 */
package com.belveren.enotes.edit;

import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.Global;
import com.belveren.enotes.R;
import com.belveren.enotes.edit.toolbar.ToolbarItem;
import com.belveren.enotes.fa.FontAwesomeText;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.preferences.SharedPrefsKt;

public class SymbolBar {

    private final HorizontalScrollView scrollView;
    private final EditController editor;


    /**
     * Vertical padding of the switch view: large when the tall symbol bar setting is on, small
     * otherwise.
     */
    private static final int smallPadding = EnotesApp.toPixels(3);
    private static final int largePadding = EnotesApp.toPixels(6);

    SymbolBar(EditController editor) {
        this.editor = editor;
        scrollView = editor.getSymbolScroll();
    }

    /**
     * Shows the item's title as a snackbar if it has one, then runs its long-click action.
     * Returning true consumes the long press.
     */
    private boolean handleLongClick(View v) {
        if (v.getTag() instanceof ToolbarItem) {
            String title = ((ToolbarItem) v.getTag()).getTitle();
            if (title != null) showPopup(v, title);
            ((ToolbarItem) v.getTag()).runLongClick();
        }

        return true;
    }


    private void scrollToStart() {
        scrollView.fullScroll(View.FOCUS_LEFT);
    }

    private void scrollToPosition(int x) {
        scrollView.scrollTo(Global.counters[x], 0);
    }


    private void rebuildSymbols(boolean forceSwitch, boolean backwards) {
        TextView tvSwitch = editor.getSwitchSymbolsView();

        int counter = Global.lastCount;
        // the scroll position is remembered for the page that was shown before
        final int previousCounter = counter;


        // Applies the XML preference defaults so the reads below find values; with readAgain false
        // this happens only the first time.
        PreferenceManager.setDefaultValues(EnotesApp.app, R.xml.preferences, false);


        String glyphs;
        int backgroundColor;


        // The current page's glyphs, so a non-forced rebuild stays on that page when it has any.
        glyphs = (String) SharedPrefsKt.get(counter == 0 ? "glyphs" : "glyphs" + counter, "");
        int sb_button_size = Integer.parseInt((String) SharedPrefsKt.get("sb_button_size", "10"));
        // Sizes outside 0 to 40 fall back to 10. The value is the horizontal padding in dp of the
        // switch view and of every button.
        if (sb_button_size > 40 || sb_button_size < 0) {
            sb_button_size = 10;
        }
        if (AppPreferences.getInstance().isSbTall()) {
            tvSwitch.setPadding(
                    EnotesApp.toPixels(sb_button_size),
                    largePadding,
                    EnotesApp.toPixels(sb_button_size),
                    largePadding
            );
        } else {
            tvSwitch.setPadding(
                    EnotesApp.toPixels(sb_button_size),
                    smallPadding,
                    EnotesApp.toPixels(sb_button_size),
                    smallPadding
            );
        }

        int filterButtonIconId;

        // Steps through the pages in a cycle when forced or when the current page is empty. With
        // backwards set it counts down (0 wraps to 5), otherwise up (5 wraps to 0). It stops
        // at the first non-empty page.
        do {
            if (forceSwitch || TextUtils.isEmpty(glyphs)) {
                if (backwards) {
                    if (--counter < 0) counter = 5;
                } else {

                    if (++counter > 5) counter = 0;

                }
            }

            filterButtonIconId = R.drawable.en_1;
            String gKey = "glyphs";

            switch (counter) {
                case 0:

                    backgroundColor = 0xFF586E75;

                    gKey = "glyphs";
                    break;
                case 1:

                    backgroundColor = 0xFF6C71C4;
                    filterButtonIconId = R.drawable.en_2;
                    gKey = "glyphs1";
                    break;
                case 2:

                    backgroundColor = 0xFF268BD2;

                    filterButtonIconId = R.drawable.en_3;
                    gKey = "glyphs2";
                    break;

                case 3:

                    backgroundColor = 0xFF859900;

                    filterButtonIconId = R.drawable.en_4;
                    gKey = "glyphs3";
                    break;


                case 4:

                    backgroundColor = 0xFFB58900;

                    filterButtonIconId = R.drawable.en_5;
                    gKey = "glyphs4";
                    break;


                case 5:

                    backgroundColor = 0xFFDC322F;

                    filterButtonIconId = R.drawable.en_6;
                    gKey = "glyphs5";
                    break;

                default:

                    backgroundColor = 0xFF002B36;

                    // Only reached when counter holds a value outside 0 to 5.
                    gKey = "glyphs6";
            }
            //Background color
            if (AppPreferences.getInstance().getCurrentStyle().equalsIgnoreCase("black"))
                backgroundColor = 0xFF444444;


            glyphs = (String) SharedPrefsKt.get(gKey, "");

            // Page 0 ends the search even when it is empty, so the loop stops even if every page
            // is blank.
            if (counter == 0) break;

        } while (TextUtils.isEmpty(glyphs));


        Global.lastCount = counter;


        // Splits on commas not preceded by a double backslash. The loop below turns an escaped
        // comma back into a comma, an escaped n into two spaces plus a line break, and an escaped
        // r into a bare line break.
        String[] symbolsStr = glyphs.split("(?<!\\\\\\\\),");


        for (int i = 0; i < symbolsStr.length; i++) {
            symbolsStr[i] = symbolsStr[i].replace("\\\\,", ",");
            symbolsStr[i] = symbolsStr[i].replace("\\\\n", "  \n");
            symbolsStr[i] = symbolsStr[i].replace("\\\\r", "\n");

        }


        LinearLayout symbolsLayout = editor.getEditActivity().findViewById(R.id.etbtSymbolLine);


        // Saves the outgoing page's scroll offset before its buttons are removed, so
        // scrollToPosition can restore it when that page is shown again.
        Global.counters[previousCounter] = scrollView.getScrollX();
        symbolsLayout.removeAllViews();


        //set background
        symbolsLayout.setBackgroundColor(backgroundColor);
        scrollView.setBackgroundColor(backgroundColor);
        // Masking keeps the RGB and turns alpha 0xFF into 0x88 for a semi-transparent tint; for
        // example, 0xFF586E75 becomes 0x88586E75.
        tvSwitch.setBackgroundColor(backgroundColor & 0x88FFFFFF);
        tvSwitch.setCompoundDrawablesWithIntrinsicBounds(filterButtonIconId, 0, 0, 0);


        for (int i = 0; i < symbolsStr.length; i++) {
            String text = symbolsStr[i];

            TextView tv = new TextView(editor.getEditActivity());
            tv.setTextColor(0xFFFFFFFF);
            tv.setPadding(
                    EnotesApp.toPixels(sb_button_size),
                    0,
                    EnotesApp.toPixels(sb_button_size),
                    0);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));


            int selectLength = 0;
            int offset = 0;

            // An entry of the form label:offset:text, whose label is a fa- icon name or at most
            // four characters, shows the label and inserts the text. For example, "B:2:****" gives
            // label "B", offset 2 and text "****". If the offset is not a number, the exception
            // leaves the label set with only the first part cut off. Entries without a colon use
            // the same string as label and text.
            try {
                String[] ts = symbolsStr[i].split(":");
                if (ts.length > 1) {

                    if (ts[0].matches("fa-[\\w\\d\\-]+") || ts[0].length() <= 4) {
                        text = ts[0];
                        symbolsStr[i] = symbolsStr[i].substring(symbolsStr[i].indexOf(":") + 1);

                        offset = Integer.parseInt(ts[1]);


                        symbolsStr[i] = symbolsStr[i].substring(symbolsStr[i].indexOf(":") + 1);
                    }

                }
            } catch (Exception ignored) {
            }

            // paired brackets and quotes put the cursor between them unless an offset is given
            if ((symbolsStr[i].equals("[]") || symbolsStr[i].equals("()")
                    || symbolsStr[i].equals("{}") || symbolsStr[i].equals("<>")
                    || symbolsStr[i].equals("\"\"") || symbolsStr[i].equals("\'\'")) && offset == 0) offset = 1;

            final ToolbarItem item = new ToolbarItem(editor, text, symbolsStr[i], offset, selectLength);

            tv.setTag(item);

            // A FontAwesome name takes priority over a drawable resource. An icon name, when
            // present, also replaces the text with bold monospace at 25dip.
            String faIconName = item.getFaIconName();
            if (faIconName != null) {
                FontAwesomeText.setIcon(tv, faIconName);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            } else if (item.getIconRes() != -1) {

                tv.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);

            }

            String iconName = item.getIconName();

            if (!TextUtils.isEmpty(iconName)) {
                tv.setText(iconName);
                tv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            }


            tv.setOnClickListener(v -> {
                Object t = v.getTag();
                if (t instanceof ToolbarItem) ((ToolbarItem) t).runClick();
            });

            tv.setOnLongClickListener((v) -> handleLongClick(v));


            symbolsLayout.addView(tv);
        }


        // With sb_reset the new page opens at its start; otherwise its saved offset is restored.
        // Both are posted to the handler, so they run after this rebuild returns and the new
        // buttons exist.
        if ((Boolean) SharedPrefsKt.get("sb_reset", Boolean.FALSE)) {
            new Handler().post(this::scrollToStart);

        } else {
            final int x = counter;
            new Handler().postDelayed(() -> scrollToPosition(x), 5);

        }

    }

    private void showPopup(final View view, String title) {

        EnotesApp.showSnackbar(editor.getEditActivity(), view, title);

    }


    /**
     * With forceSwitch false the current page is kept if it has glyphs. With true the next
     * non-empty page in the forward cycle is shown.
     */
    public void refresh(boolean forceSwitch) {
        rebuildSymbols(forceSwitch, false);

    }


    /**
     * Steps backward to the previous non-empty page, or to page 0.
     */
    public void reset() {

        rebuildSymbols(true, true);
    }


    /**
     * Runs the click action that a button for this symbol would run, with the symbol as both label
     * and text and no cursor offset.
     */
    public void addSymbol(String symbol) {
        new ToolbarItem(editor, symbol, symbol, 0, 0).runClick();
    }
}
