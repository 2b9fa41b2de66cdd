/*
 * A preferences screen for the symbol bar, built from its own XML, with one button that writes the
 * default glyph strings straight into the default shared preferences. Like Pfcs, it inflates
 * AppCompat widgets for five view names on pre-Lollipop devices.
 */
package com.belveren.enotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;

public class SBPfcs extends PreferenceActivity
{


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.symbolbarpreferences);

        Preference button = (android.preference.Preference)findPreference(getString(R.string.glyphs_restore_button));
        // Held for the anonymous listener, where it refers to the same instance as SBPfcs.this.
        final SBPfcs activity = this;
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Unlike the glyph reset in Pfcs, this writes through a SharedPreferences editor
                // and commits synchronously, with no message to the user.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

                editor.putString("glyphs", SBPfcs.this.getString(R.string.default_glyphs));
                editor.putString("glyphs1", SBPfcs.this.getString(R.string.default_glyphs1));


                editor.commit();

                return true;
            }
        });


    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        View v = super.onCreateView(name, context, attrs);
        if (v != null) return v;
        // Falls back only when super returns null before Lollipop. The mapping matches Pfcs:
        // unknown names keep ord -1 and return null, so the inflater handles them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return null;

        int ord = -1;

        switch (name) {

            case "EditText":
                ord = 0;break;
            case "Spinner":
                ord = 1;break;
            case "CheckBox":
                ord =2;break;
            case "RadioButton":
                ord =3;break;
            case "CheckedTextView":
                ord =4;break;

        }

        if (ord == 0) return new AppCompatEditText(this, attrs);
        if (ord == 1) return new AppCompatSpinner(this, attrs);
        if (ord == 2) return new AppCompatCheckBox(this, attrs);
        if (ord == 3) return new AppCompatRadioButton(this, attrs);
        if (ord == 4) return new AppCompatCheckedTextView(this, attrs);

        return null;

    }


}
