/*
 * Wraps one default SharedPreferences and a single shared Editor, both created in the static
 * initializer. put stages a value chosen by its runtime type and commit writes everything staged
 * synchronously, so one commit also saves values staged by any earlier put.
 */
package com.belveren.enotes.preferences;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.belveren.enotes.EnotesApp;

public final class SharedPrefsKt {
    public static final void commit() {
        SharedPrefsKt.editor.commit();
    }

    /**
     * The default's type picks the typed read; a default of another type, or null, is returned
     * without reading storage.
     */
    public static final Object get(String name, Object defaultValue) {
        if (defaultValue instanceof Boolean)
            return Boolean.valueOf(SharedPrefsKt.prefs.getBoolean(name, ((Boolean) defaultValue).booleanValue()));
        if (defaultValue instanceof Integer)
            return Integer.valueOf(SharedPrefsKt.prefs.getInt(name, ((Number) defaultValue).intValue()));
        if (defaultValue instanceof String) {
            String string = SharedPrefsKt.prefs.getString(name, (String) defaultValue);
            return string != null ? string : defaultValue;
        }
        if (defaultValue instanceof Long)
            return Long.valueOf(SharedPrefsKt.prefs.getLong(name, ((Number) defaultValue).longValue()));
        return defaultValue;
    }

    /**
     * Only Boolean, Integer, String and Long values are staged; any other value, including null,
     * stages nothing and returns the editor unchanged.
     */
    public static final SharedPreferences.Editor put(String name, Object value) {
        return value instanceof Boolean ? SharedPrefsKt.editor.putBoolean(name, ((Boolean) value).booleanValue()) : (value instanceof Integer ? SharedPrefsKt.editor.putInt(name, ((Number) value).intValue()): (value instanceof String ? SharedPrefsKt.editor.putString(name, (String) value) : value instanceof Long ? SharedPrefsKt.editor.putLong(name, ((Number) value).longValue()) : SharedPrefsKt.editor));
    }

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    static {
        // EnotesApp.context must be set before this class is first used, because the preferences
        // are obtained here.
        prefs = PreferenceManager.getDefaultSharedPreferences(EnotesApp.context);
        editor = prefs.edit();
    }
}
