/*
 * Wires the app's preference screen to behavior: bindPreferences, the only public method, looks up
 * preferences by key in the given fragment, disables a fixed group when AppPreferences reports
 * isAvailable as false, and attaches change, click and text listeners. Backup and restore share
 * one file, preference.backup in CacheDirs' epsilonDir. Backup serializes the default
 * SharedPreferences map with ObjectOutputStream, and restore reads it back through an
 * ObjectInputStream limited to a short class allow-list, then replaces the stored values in one
 * commit. Messages reach the user through showToast, which posts to the activity's UI thread.
 */
package com.belveren.enotes.preferences

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceFragmentCompat
import com.belveren.enotes.EnotesApp
import com.belveren.enotes.R
import com.belveren.enotes.files.NoteFile
import com.belveren.enotes.fonts.ThemeCssKt.buildCss
import com.belveren.enotes.lessons.LessonDialog
import com.belveren.enotes.util.CacheDirs
import com.belveren.enotes.util.Utils
import com.belveren.enotes.util.closeQuietly
import com.belveren.enotes.util.showLongToast
import com.belveren.enotes.util.xorString
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass

class SettingsPreferences(private val prefs: PreferenceFragmentCompat, val activity: Activity) {

    // Disables the given preference
    private fun disablePreference(preference: Preference) {
        preference.setEnabled(false)
    }

    /**
     * Shared by two checkbox preferences; it warns only when the new value is true, and returning
     * true lets the change be saved either way.
     */
    private object ToggleWarningListener : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(p: Preference, newValue: Any): Boolean {
            if (newValue as Boolean)
                EnotesApp.showMessage("ATTENTION! DO NOT ENABLE THIS BOX if you are not sure!")
            return true
        }
    }


    /**
     * Strips newline characters from a preference's edit box as the user types, so the saved value
     * stays on one line.
     */
    private inner class NewlineWatcher(private val editText: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (s.toString().contains("\n")) {
                // setText fires afterTextChanged again, but the cleaned text has no newline, so
                // the second pass does nothing; for example "ab\n" becomes "ab".
                editText.setText(s.toString().replace("\n".toRegex(), ""))
                // setText leaves the cursor at the start, so it is moved back to the end, which is
                // index 2 for "ab".
                editText.setSelection(editText.length())
                showToast("Press Ok")
            }
        }
    }

    /**
     * Valid only for EditTextPreference keys; any other preference type makes this cast throw
     * ClassCastException.
     */
    private fun attachNewlineFilter(preference: Preference) {
        val editTextPref = preference as EditTextPreference

        // The watcher is attached whenever the preference dialog binds its edit box, not when the
        // screen is built.
        editTextPref.setOnBindEditTextListener(object : EditTextPreference.OnBindEditTextListener {
            override fun onBindEditText(editText: EditText) {
                editText.addTextChangedListener(NewlineWatcher(editText))
            }
        })
    }


    private fun restoreBackup() {
        // Uses the same file name as backupPreferences, so restore reads whatever the last backup
        // wrote.
        val file = NoteFile(CacheDirs.INSTANCE.epsilonDir, "preference.backup")
        var inputStream: ObjectInputStream? = null
        // java.lang.Number is listed because deserializing an Integer, Long or Float also resolves
        // their serializable superclass Number; for example, a stream holding a java.util.Date
        // stops with InvalidClassException.
        val backupClasses = setOf(
            "java.util.HashMap", "java.util.HashSet", "java.lang.String",
            "java.lang.Boolean", "java.lang.Integer", "java.lang.Long",
            "java.lang.Float", "java.lang.Number"
        )

        try {
            inputStream = object : ObjectInputStream(FileInputStream(file)) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    if (desc.name !in backupClasses) {
                        throw InvalidClassException(desc.name, "Unexpected class in preference backup")
                    }
                    return super.resolveClass(desc)
                }

                // Dynamic proxy classes are refused whatever interfaces they name.
                override fun resolveProxyClass(interfaces: Array<String>): Class<*> {
                    throw InvalidClassException("Unexpected proxy class in preference backup")
                }
            }
            val prefEdit = PreferenceManager.getDefaultSharedPreferences(activity).edit()
            // clear is only queued in the editor and takes effect on commit, so if reading fails
            // below, the stored preferences are left as they were.
            prefEdit.clear()
            // A top-level object that is not a Map makes this cast throw, and the catch reports
            // it.
            val entries = inputStream.readObject() as Map<String, *>

            // Each string value is passed through xorString again, the same function
            // backupPreferences applied when writing; a set element that is not a String makes its
            // cast throw and aborts the whole restore.
            for ((key, value) in entries) {
                // Only these value types are restored, string sets as they were written. Other
                // values are read but dropped.
                when (value) {
                    is Boolean -> prefEdit.putBoolean(key, value)
                    is Float -> prefEdit.putFloat(key, value)
                    is Int -> prefEdit.putInt(key, value)
                    is Long -> prefEdit.putLong(key, value)
                    is String -> prefEdit.putString(key, xorString(value))
                    is Set<*> -> prefEdit.putStringSet(key, value.map { it as String }.toSet())
                }
            }
            // commit writes synchronously and applies the clear before the puts, so keys missing
            // from the backup end up removed.
            prefEdit.commit()
        } catch (e: Exception) {
            // Catches every failure here, including a missing file, a rejected class or a bad
            // cast, and shows its text as a toast.
            showToast(e.toString())
        } finally {
            // Runs on success and failure alike; inputStream is still null if opening the file
            // threw.
            inputStream.closeQuietly()
        }
    }


    private fun findPreferenceById(resource: Int): Preference? {
        // Turns a string resource ID into its key, then looks that key up in the fragment; returns
        // null when the screen has no such preference.
        return findPreference(getStringResource(resource))
    }

    // Finds and returns a Preference based on its key.
    private fun findPreference(key: String): Preference? {
        return prefs.findPreference(key)
    }


    // Backups all the preferences from the application's SharedPreferences to a file on the storage.
    // Returns false when writing failed; the error is shown as a toast.
    private fun backupPreferences(): Boolean {
        val file = NoteFile(CacheDirs.INSTANCE.epsilonDir, "preference.backup")
        var objectOutputStream: ObjectOutputStream? = null

        try {
            // Opening the stream truncates any earlier backup at this path before anything new is
            // written.
            objectOutputStream = ObjectOutputStream(FileOutputStream(file))
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val allEntries = prefs.all
            val prefsMap = hashMapOf<String, Any?>()

            for ((key, value) in allEntries) {
                // Strings are passed through xorString before writing; booleans, numbers and
                // string sets are stored unchanged.
                val processedValue = if (value is String) {
                    xorString(value)
                } else {
                    value!!
                }
                prefsMap[key] = processedValue
            }

            // The whole preference map is written as one HashMap object, the form restoreBackup
            // reads back and casts to Map.
            objectOutputStream.writeObject(prefsMap)
            // Flushed inside the try, so a write error here is shown like any other.
            objectOutputStream.flush()
        } catch (e: IOException) {
            showToast(e.toString())
            return false
        } finally {
            objectOutputStream.closeQuietly()
        }
        return true
    }


    // Retrieves the string associated with a given resource ID from the application's resources.
    private fun getStringResource(resource: Int): String {
        // Uses the application context from EnotesApp rather than the activity.
        return EnotesApp.context.getString(resource)
    }

    // Shows a message on the UI thread.
    private fun showToast(message: String) {
        // Posted through runOnUiThread so the toast is shown on the UI thread; when already on
        // that thread it runs at once.
        activity.runOnUiThread(object: Runnable {
            override fun run() {
                activity.showLongToast(message)
            }
        })
    }


    fun bindPreferences() {
        // When isAvailable is false these preferences are greyed out, so the click listeners set
        // on them below never fire.
        if (!AppPreferences.getInstance().isAvailable) {
            findPreference("h_pause")?.let { disablePreference(it) }
            findPreference("cm_header")?.let { disablePreference(it) }
            findPreference("cm_footer")?.let { disablePreference(it) }
            findPreference("keep_screen_on")?.let { disablePreference(it) }
            findPreference("edit_fonts")?.let { disablePreference(it) }
            findPreference("edit_font_file")?.let { disablePreference(it) }
            findPreference("editmode_fontsize")?.let { disablePreference(it) }

            findPreference("backup_prefs")?.let { disablePreference(it) }
            findPreference("restore_prefs")?.let { disablePreference(it) }

            findPreference("live_preview_right")?.let { disablePreference(it) }
            findPreference("accordion_filesearch")?.let { disablePreference(it) }
        }

        // ToggleWarning listener
        findPreference("filenames_allow_spaces")?.setOnPreferenceChangeListener(ToggleWarningListener)
        findPreference("md_render_off")?.setOnPreferenceChangeListener(ToggleWarningListener)

        // Assigning stuff to buttons
        findPreferenceById(R.string.glyphs_restore_button)?.setOnPreferenceClickListener(
            Preference.OnPreferenceClickListener {
                // Writes the default symbol strings from resources and commits them; the toast
                // tells the user the bars change only after leaving Preferences.
                SharedPrefsKt.put("glyphs", getStringResource(R.string.default_glyphs))
                SharedPrefsKt.put("glyphs1", getStringResource(R.string.default_glyphs1))
                SharedPrefsKt.commit()
                showToast("The symbol bars will be restored after you exit the Preferences!")
                true
            }
        )

        findPreferenceById(R.string.reset_lessons)?.setOnPreferenceClickListener(
            Preference.OnPreferenceClickListener {
                LessonDialog.Companion.resetLessons(activity)
                true
            }
        )


        // The finished toast is shown after backupPreferences returns, only when it succeeded.
        findPreferenceById(R.string.backup_prefs)?.setOnPreferenceClickListener(
            Preference.OnPreferenceClickListener { preference: Preference ->
                if (backupPreferences()) showToast("Backup process finished!")
                true
            }
        )

        findPreferenceById(R.string.restore_prefs)?.setOnPreferenceClickListener(
            Preference.OnPreferenceClickListener { preference: Preference ->
                restoreBackup()
                // This toast is shown even when restoreBackup failed and has already shown its
                // error.
                showToast("Point to SD card if used and exit the Preferences!")
                true
            }
        )

        findPreferenceById(R.string.styles_restore_button)?.setOnPreferenceClickListener(
            Preference.OnPreferenceClickListener { preference: Preference ->
                SharedPrefsKt.put("day_style", getStringResource(R.string.day_style))
                SharedPrefsKt.put("night_style", getStringResource(R.string.night_style))
                SharedPrefsKt.put("science_style", getStringResource(R.string.science_style))
                // black_style is built by buildCss, while the other three styles are read from
                // string resources.
                SharedPrefsKt.put("black_style", buildCss("black"))
                SharedPrefsKt.commit()

                showToast("For styles to be restored, exit the Preferences!")
                true
            }
        )

        findPreferenceById(R.string.get_sd)?.setOnPreferenceClickListener(
            Preference.OnPreferenceClickListener {
                // A click opens the lesson dialog only when isAvailable is true; otherwise
                // showPremiumNotice is called.
                if (AppPreferences.getInstance().isAvailable) {
                    val onDismiss: Runnable =  object : Runnable {
                        override fun run() {
                            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                            // The folder picker opens only after the lesson dialog is dismissed,
                            // and its result returns to the activity's onActivityResult under
                            // request code 130.
                            activity.startActivityForResult(intent, 130)
                        }
                    }

                    LessonDialog(activity,
                        "lesson_sd_card",
                        onDismiss)
                        .show()
                } else {
                    Utils.showPremiumNotice()
                }
                true
            }
        )

        // Keep these text preferences on a single line
        listOf(
            "files_launch_filter", "glyphs", "glyphs1", "glyphs2", "glyphs3",
            "glyphs4", "glyphs5", "text_files_filter", "edit_font_file", "formatDateButton",
            "formatTimeButton", "index_wallpaper", "home_page_path", "todo_file_regex",
            "files_launch_filter", "text_files_filter", "edit_font_file"
        ).forEach { key ->
            findPreference(key)?.let { pref ->
                attachNewlineFilter(pref)
            }
        }
    }
}
