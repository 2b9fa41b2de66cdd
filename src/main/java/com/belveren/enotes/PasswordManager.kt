/*
 * Sets the session password from a dialog. The entered text is hashed two ways and stored in
 * Global together with a derived key, and the toolbar title is then reset. Submitting an empty
 * text clears the password.
 */
package com.belveren.enotes

import android.text.TextUtils
import com.belveren.enotes.appcontext.MainScreen
import com.belveren.enotes.preferences.AppPreferences
import com.belveren.enotes.util.InputDialog
import com.belveren.enotes.util.Utils
import com.belveren.enotes.util.wrapBlueFont

class PasswordManager() {
    /**
     * Two uppercase hex digits per byte, e.g. bytes 0x0A, 0xFF become "0AFF".
     */
    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) sb.append(String.format("%02X", b))
        return sb.toString()
    }

    fun applyPassword(mainScreen: MainScreen, password: String) {
        val toolbar: MAToolbar = mainScreen.toolbar
        val stash: String = mainScreen.name


        try {
            val passwordSha = EnotesApp.sha1Hex(password)
            Global.passwordHash = Sha256.hash(password)
            Global.password = password
            // Takes the first 16 bytes of the UTF-8 encoded SHA-1 hex string, zero-padded if
            // shorter, so toHex always yields a 32-character key.
            Global.passwordKey = toHex(passwordSha.toByteArray(Charsets.UTF_8).copyOf(16))
        } catch (t: Throwable) {
            EnotesApp.showError(t.toString())
            Global.clearPassword()
        }

        // The values are set first and cleared here, so submitting an empty text removes an
        // existing password.
        if (TextUtils.isEmpty(password)) Global.clearPassword()
        toolbar.setTitle(stash)
    }

    fun showPasswordDialog(mainScreen: MainScreen) {
        val appPreferences = AppPreferences.getInstance()

        // Without available preferences only the premium notice is shown and no dialog opens.
        if (!appPreferences.isAvailable) {
            Utils.showPremiumNotice()
            return
        }

        var password = ""
        // The current password is pre-filled only when a key was also derived; selecting all of it
        // lets typing replace it.
        if (Global.password != null && Global.passwordKey != null) {
            password = Global.password ?: ""
        }

        val inputDialog = InputDialog(mainScreen.main)
        inputDialog.setTitle("Password")
        inputDialog.setMessage(
            "Set a password.\n\n" + "Caution: password cannot be restored if you forget it".wrapBlueFont()
        )
        inputDialog.setInputText(password)
        inputDialog.setSelectionStart(0)
        inputDialog.setSelectionEnd(password.length)

        inputDialog.show(object : InputDialog.Callback {
            override fun onSubmit(text: String) {
                applyPassword(mainScreen, text)
            }
        }
        )
    }
}
