/*
 * Shows the settings as a preference fragment over android.R.id.content, starting at the screen
 * named by the "screen" extra; opening a nested screen swaps in a new fragment rooted at that
 * screen's key and puts it on the back stack. Any successful result carrying a Uri is taken as a
 * chosen SD card folder, accepted only when it points at the card's root, stored in AppPreferences
 * and given a persistable read/write grant.
 */
package com.belveren.enotes.preferences;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.belveren.enotes.R;
import com.belveren.enotes.util.InfoDialog;

import java.util.HashMap;
import java.util.List;

import kotlin.text.Regex;

public final class MyPrefs extends AppCompatActivity {

    /**
     * One class serves every level of the hierarchy; the root key in its arguments decides which
     * screen it shows.
     */
    static public final class PreferencesFragment extends PreferenceFragmentCompat implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback
    {
        @Override
        public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
            FragmentActivity activity = this.requireActivity();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            PreferencesFragment fragment = new PreferencesFragment();
            fragment.screenKey = null;
            Bundle args = new Bundle();
            // PreferenceFragmentCompat reads this argument as the root and passes it to
            // onCreatePreferences, so the new fragment inflates only this screen.
            args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen.getKey());
            fragment.setArguments(args);
            transaction.replace(android.R.id.content, fragment, preferenceScreen.getKey());
            // Tag and back-stack name are the screen key, so Back pops this transaction and the
            // parent screen returns.
            transaction.addToBackStack(preferenceScreen.getKey());
            transaction.commit();
            return true;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Precedence ends up arguments first, then screenKey, then the framework's rootKey. A
            // fragment from onPreferenceStartScreen has a null screenKey and the key in its
            // arguments; one from onCreate holds the same value in both.
            rootKey = this.screenKey != null ? this.screenKey : rootKey;
            Bundle arguments = this.getArguments();
            String argumentRoot = arguments != null ? arguments.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", null) : null;
            String root = argumentRoot;
            if (argumentRoot == null) {
                root = rootKey;
            }

            // A null root inflates the whole preferences XML from its top screen.
            this.setPreferencesFromResource(R.xml.preferences, root);
            FragmentActivity activity = this.requireActivity();
            // Runs on each inflation, so every nested screen gets its own binding with the hosting
            // activity.
            new SettingsPreferences(this, activity).bindPreferences();
        }

        @Override
        public Fragment getCallbackFragment() {
            return this.asFragment();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            this.clearCache();
        }

        public void clearCache() {
            if (this.argumentCache != null) {
                this.argumentCache.clear();
            }

        }

        public PreferenceFragmentCompat asFragment() {
            return this;
        }

        public final void setScreenKey(String screenKey) {
            this.screenKey = screenKey;
            // Kept in the arguments too, so the fragment restored after a recreation opens the
            // same screen.
            Bundle args = new Bundle();
            args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", screenKey);
            this.setArguments(args);
        }

        private HashMap argumentCache;
        private String screenKey;

    }

    @Override
    public void finish() {
        // Runs on every path ending in finish, Back from the root screen included, so the shared
        // AppPreferences is reloaded before the activity goes.
        AppPreferences.getInstance().load();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any successful result carrying a Uri is treated as the
        // chosen folder.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri1 = data.getData();
            // Decoding turns encoded colons into real ones so the split below can find them.
            String uriDecoded = Uri.decode(uri1.toString());

            // The SD card's root folder has nothing after the second colon
            List<String> auth = (new Regex(":")).split(uriDecoded, 3);
            if (auth.size()<3)
            {
                showErrorDialog(uriDecoded);
                return;
            }
            String pathAfterAuth = auth.get(2);
            if (pathAfterAuth.length()>0) {
                InfoDialog info = new InfoDialog(this);
                info.setCancelable(true);
                StringBuilder message = new StringBuilder();
                message.append("I think, you have pointed to some folder on your Sd card, which is called:\n\n<font color=\"red\">");
                message.append(auth.get(2));
                message.append("</font>\n\n");
                message.append("Epsilon Notes can compute paths to your files ");
                message.append("if you point to the ROOT folder of your Sd card.\n\n");
                message.append("Please, try again... or contact our online group / developer for more information.");
                info.setMessage(message.toString());
                InfoDialog.showError(info, null, 1, null);
                return;
            }

            InfoDialog info = new InfoDialog(this);
            info.setTitle("Great!!!");
            info.setCancelable(true);
            info.setMessage("You can now edit markdown files on your external Sd card!");
            InfoDialog.showInfo(info, null, 1, null);



            AppPreferences.getInstance().setSdUri(uri1);

            // Only the read and write grant bits returned with the intent are kept, since
            // takePersistableUriPermission accepts just those flags.
            final int takeFlags = data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            final ContentResolver resolver = getContentResolver();
            if (resolver != null) {

                List<UriPermission> uris = resolver.getPersistedUriPermissions();
                if (uris != null) {
                        uris.clear();
                }
            }
            final ContentResolver permissionResolver = getContentResolver();
            if (permissionResolver != null) {
                permissionResolver.takePersistableUriPermission(uri1, takeFlags);
            }
            return;
        }

    }

    /**
     * Used when the decoded Uri has fewer than two colons; the Uri goes into the message inside a
     * red font tag.
     */
    private void showErrorDialog(String uri) {
        InfoDialog info = new InfoDialog(this);
        info.setCancelable(true);
        StringBuilder message = new StringBuilder();
        message.append("Unexpected Sd card Uri:\n\n<font color=\"red\">");
        message.append(uri);
        message.append("</font>\n\n");
        message.append("This should not have happened. Please, select the Sd card's root folder, ");
        message.append("or contact the developer, if this doesn't help.");
        info.setMessage(message.toString());
        InfoDialog.showError(info, null, 1, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the screens the fragment manager restored, back stack
        // included.
        if (savedInstanceState != null) return;
        // With no "screen" extra the key is null and the fragment shows the full hierarchy.
        String screenKey = getIntent().getStringExtra("screen");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PreferencesFragment fragment = new PreferencesFragment();
        fragment.setScreenKey(screenKey);
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();
        // Runs the commit at once, so the fragment is attached when onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }
}
