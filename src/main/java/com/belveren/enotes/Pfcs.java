/*
 * The main preferences screen. It loads the preference XML, disables a group of preferences unless
 * full access is set, and wires buttons. These reset glyphs, styles and lessons, back up or
 * restore the default shared preferences through a file under the storage root, and request
 * storage access. A backup is a Java-serialized HashMap whose string values are XORed one char at
 * a time. Restore reads that file through a class allow-list, clears the current preferences and
 * writes the entries back. Before Lollipop, it also inflates AppCompat widgets for five view
 * names.
 */
package com.belveren.enotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.Toast;

import com.belveren.enotes.util.AppInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Pfcs extends PreferenceActivity

{

    /**
     * Only these class names can be resolved while reading a backup. Java serialization also
     * resolves superclass descriptors, which is why java.lang.Number must be listed for the boxed
     * number types. Any other class makes resolveClass throw InvalidClassException, an
     * IOException, so restore returns false.
     */
    private static final Set<String> BACKUP_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.util.LinkedHashSet",
            "java.lang.Number",
            "java.lang.Boolean",
            "java.lang.Float",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.String"
    ));

    @SuppressWarnings({"unchecked", "SameParameterValue"})
    private boolean restorePreferences() {

        boolean result = true;

        // Same path that backupPreferences writes to.
        File file = new File(AppLog.storageRoot + "/Epsilon/Preferences.backup");
        ObjectInputStream fis = null;


        try {
            fis = new ObjectInputStream(new FileInputStream(file)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!BACKUP_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in preferences backup");
                    }
                    return super.resolveClass(desc);
                }
            };
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // The clear and the puts below apply only at commit. If reading fails first, commit is
            // never reached and the current preferences stay as they were.
            editor.clear();

            Map<String, ?> entries = (Map<String, ?>) fis.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {

                Object v = entry.getValue();
                String     key   = entry.getKey();

                // Only Boolean, Float, Integer, Long, String and string-set values are written back;
                // any other value type is dropped. Strings are XORed again, which undoes the XOR done
                // in backupPreferences; string sets were stored as they are.
                if (v instanceof Boolean)
                    editor.putBoolean(key, ((Boolean) v).booleanValue());
                else if (v instanceof Float)
                    editor.putFloat(key, ((Float) v).floatValue());
                else if (v instanceof Integer)
                    editor.putInt(key, ((Integer) v).intValue());
                else if (v instanceof Long)
                    editor.putLong(key, ((Long) v).longValue());
                else if (v instanceof String)
                    editor.putString(key, xorChars((String) v));
                else if (v instanceof Set)
                    editor.putStringSet(key, (Set<String>) v);
            }
            // commit writes synchronously, applying the clear first and then every put.
            editor.commit();
        } catch (FileNotFoundException e) {
            result = false;
            AppLog.logError(e.toString());
        } catch (IOException e) {
            result = false;
            AppLog.logError(e.toString());
        } catch (ClassNotFoundException e) {
            result = false;
            AppLog.logError(e.toString());
        }
        finally {
            // Runs after success or failure; a close error is only logged and does not change the
            // result.
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (Exception ex) {
                    AppLog.logError(ex.toString());
                }
            }
        }
        return result;
    }



    private boolean backupPreferences( ) {
        AppInitializer.init();
        boolean result = true;

        File file = new File(AppLog.storageRoot + "/Epsilon/Preferences.backup");
        ObjectOutputStream fos = null;

        try {
            // Creates or truncates the file. If the Epsilon folder is missing, this throws
            // FileNotFoundException and the method returns false.
            fos = new ObjectOutputStream(new FileOutputStream(file));
            final Map<String, ?> entries = PreferenceManager.
                    getDefaultSharedPreferences(this).getAll();
            // Entries are copied into a HashMap, a class on the restore allow-list.
            Map<String, Object> prefs = new HashMap<>();

            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String     key   = entry.getKey();
                // Only single strings are XORed; string sets are written as they are, matching
                // restore.
                if (v instanceof String) v = xorChars((String)v);
                prefs.put(key,v);
            }

            fos.writeObject(prefs);
        } catch (FileNotFoundException e) {
            result = false;
            AppLog.logError(e.toString());
        } catch (IOException e) {
            result = false;
            AppLog.logError(e.toString());
        }
        finally {
            if (fos != null) {
                try {
                    // Flush and close errors are logged as info only, so the result can still be
                    // true.
                    fos.flush();
                    fos.close();
                }
                catch (Exception ex) {
                    AppLog.logInfo(ex.toString());
                }
            }
        }
        return result;

    }

    /**
     * XORs each UTF-16 char with 0xaa, so two passes return the input. For example, 'A' (0x41)
     * becomes 0xEB and then 0x41 again. Only the low eight bits change. A null input throws on
     * in.length().
     */
    public String xorChars(String in){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < in.length(); i++)
            sb.append((char)(in.charAt(i) ^ 0xaa));
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled, and requestCode is not checked. The sole request started
        // here is the tree picker with code 130. The tree URI becomes the storage URI, the granted
        // flags are masked down to read and write, and the permission is made persistent so it
        // survives restarts.
        if (resultCode == Activity.RESULT_OK) {
            final Uri treeUri = data.getData();
            AppSettings.get().setStorageUri(treeUri);
            int takeFlags = data.getFlags();
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every key looked up below must exist in this XML, because findPreference returns null
        // for a missing key and the next call would throw.
        addPreferencesFromResource(R.xml.preferences);

        Preference button = (android.preference.Preference)findPreference(getString(R.string.glyphs_restore_button));

        Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Both listened preferences must hold booleans for this cast. The warning is
                // logged only when the box is ticked, and every change is accepted.
                if ((boolean) newValue) AppLog.logError("ATTENTION! DO NOT TICK THIS BOX if you are not sure!");
                return true;
            }
        };
        findPreference("filenames_allow_spaces").setOnPreferenceChangeListener(changeListener);
        findPreference("md_render_off").setOnPreferenceChangeListener(changeListener);

        // Without full access, these preferences stay visible but disabled, including backup and
        // restore.
        if (!AppSettings.get().isFullAccess()) {
            findPreference("h_pause").setEnabled(false);
            findPreference("cm_header").setEnabled(false);
            findPreference("cm_footer").setEnabled(false);

            findPreference("keep_screen_on").setEnabled(false);

            findPreference("edit_fonts").setEnabled(false);
            findPreference("edit_font_file").setEnabled(false);

            findPreference("editmode_fontsize").setEnabled(false);

            findPreference("backup_prefs").setEnabled(false);
            findPreference("restore_prefs").setEnabled(false);

            findPreference("live_preview_right").setEnabled(false);

            findPreference("accordion_filesearch").setEnabled(false);

        }

        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Writes the default glyph strings through AppLog and then commits them as one
                // step.
                AppLog.saveDefault("glyphs", getString(R.string.default_glyphs));
                AppLog.saveDefault("glyphs1", getString(R.string.default_glyphs1));
                AppLog.commitDefaults();
                AppLog.logError("For keys to be restored, exit the Preferences!");
                return true;
            }
        });

        button = (android.preference.Preference)findPreference(getString(R.string.reset_lessons));
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The constructor runs before the static resetLessons call; the instance itself is
                // not kept.
                new LessonReset(Pfcs.this);
                LessonReset.resetLessons();
                AppLog.logInfo("Ok");
                return true;
            }
        });

        button = (android.preference.Preference)findPreference(getString(R.string.backup_prefs));
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // A failed backup has already logged its error.
                if (backupPreferences()) AppLog.logInfo("Backup finished!");
                return true;
            }
        });

        button = (android.preference.Preference)findPreference(getString(R.string.restore_prefs));
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The result is ignored, so this message appears whether or not the restore
                // worked.
                restorePreferences();
                AppLog.logError("Point to SD card if used and exit Preferences!");
                return true;
            }
        });


        button = (android.preference.Preference)findPreference(getString(R.string.styles_restore_button));

        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppLog.saveDefault("day_style", getString(R.string.day_style));
                AppLog.saveDefault("night_style", getString(R.string.night_style));
                AppLog.saveDefault("science_style", getString(R.string.science_style));
                // The black style comes from StyleDefaults, while the other three come from string
                // resources.
                AppLog.saveDefault("black_style", StyleDefaults.getStyle("black"));

                AppLog.commitDefaults();
                AppLog.logError("For styles to be restored, exit the Preferences!");
                return true;
            }
        });



        button = (android.preference.Preference)findPreference(getString(R.string.get_sd));
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // ACTION_OPEN_DOCUMENT_TREE exists only from Lollipop on, so older devices just
                // get a message. With full access, the picker result arrives in onActivityResult;
                // otherwise StoragePermission.request runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    AppLog.logError("No need for permissions in your device");
                }

                else {
                    if (AppSettings.get().isFullAccess()) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(intent, 130);
                        } catch (Exception e) {
                            // Any failure to start the picker, such as no handling activity, is
                            // shown as a toast.
                            Toast.makeText(Pfcs.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        StoragePermission.request();
                    }
                }

                return true;
            }
        });

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        // The AppCompat fallback runs only when super returns null on a pre-Lollipop device.
        View v = super.onCreateView(name, context, attrs);
        if (v != null) return v;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return null;

        // ord maps the view name to a widget. Unknown names keep -1 and return null, so the
        // inflater creates the view in its usual way.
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

    @Override
    protected void onResume() {
        super.onResume();
    }



}
