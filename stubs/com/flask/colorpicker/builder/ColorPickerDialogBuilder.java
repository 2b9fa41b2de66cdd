// Stand-in for com.flask.colorpicker.builder.ColorPickerDialogBuilder (QuadFlask colour picker, not
// served by Maven Central), with only the members edit/toolbar/ToolbarItem calls. Instead of a
// colour wheel it offers a list of opaque colours; the positive button hands the chosen one to
// its listener. Wheel type, density and the lightness slider only shape the real wheel, so they
// are accepted and left unused.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private static final Integer[] COLORS = {0xFFFF0000, 0xFFFF8800, 0xFFFFDD00, 0xFF00AA00,
            0xFF00AAAA, 0xFF0000FF, 0xFF8800CC, 0xFFFF00FF, 0xFF888888, 0xFF000000};

    private final AlertDialog.Builder builder;
    private OnColorSelectedListener selectedListener;
    private int selected = 0;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder lightnessSliderOnly() {
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> listener.onClick(dialog, COLORS[selected], COLORS));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Each row is a swatch drawn in the colour, then its hex value.
     */
    public AlertDialog build() {
        CharSequence[] items = new CharSequence[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            SpannableString item = new SpannableString("\u25A0 #" + Integer.toHexString(COLORS[i]).substring(2).toUpperCase());
            item.setSpan(new ForegroundColorSpan(COLORS[i]), 0, 1, 0);
            items[i] = item;
        }
        builder.setSingleChoiceItems(items, selected, (dialog, which) -> {
            selected = which;
            if (selectedListener != null) selectedListener.onColorSelected(COLORS[which]);
        });
        return builder.create();
    }
}
