/*
 * Static helpers: premium-limit text, and first-launch setup that writes and opens a bundled index
 * note. The others decode Base64 to a string, split resource array entries, strip file extensions
 * and read raw resources as text.
 */
package com.belveren.enotes.util;

import android.util.Base64;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {

    public Utils() {
    }

    public static String getPremiumHtml(){
        return "<p style=\"text-align:center;\">In the free version there is a limit of 3600 symbols. " +
                "<br>Please, get your premium version if you like the app!</p>";
    }

    public static void showPremiumNotice(){
        EnotesApp.showError("Available in Premium version");
    }

    public static void openIndexFile(MainScreen mainScreen){

        // On first launch the bundled index is written to the cache only if it is missing. It is
        // opened after one second, then navigation history is cleared.
        if(AppPreferences.getInstance().isFirstTimeLaunch()){
            String html = Utils.readRawResource(R.raw.index);
            NoteFile file = new NoteFile(EnotesApp.cacheDir, "index.cm");
            if(!file.isFile()) {
                file.save(mainScreen.getMain(), html);
            }
            new android.os.Handler().postDelayed(()->{
                mainScreen.getMain().openFile(file, true);
                if(mainScreen.getMain().history !=null){
                    mainScreen.getMain().history.clear();
                }
            },1000);
        }
        // The flag is marked on every call, so the index opens at most once.
        AppPreferences.getInstance().markFirstLaunchDone();

    }

    public static String decodeBase64(String data){
        // The decoded bytes become text using the platform default charset.
        return new String(Base64.decode(data, Base64.DEFAULT));
    }

    public static String[][] getResourcePairs(int arrayId) {
        String[] entries = EnotesApp.context.getResources().getStringArray(arrayId);
        // Row 0 gets the text before the first '|' and row 1 the rest, so "a|b|c" gives "a" and
        // "b|c". Every entry must contain a '|', because parts[1] is read.
        String[][] pairs = new String[2][entries.length];

        for (int index = 0; index < entries.length; ++index) {
            String[] parts = entries[index].split("\\|", 2);
            pairs[0][index] = parts[0];
            pairs[1][index] = parts[1];
        }

        return pairs;
    }

    public static String stripExtension(String str) {
        int pos = str.lastIndexOf('.');
        // pos > 0 keeps names whose only dot leads: ".notes" stays whole, while "a.b.cm" becomes
        // "a.b".
        if (pos > 0)
            return str.substring(0, pos);
        else
            return str;
    }

    public static String readRawResource(int id) {
        InputStream inputStream = EnotesApp.context.getResources().openRawResource(id);
        StringBuilder textBuilder = new StringBuilder();
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets the platform line separator appended.
                textBuilder.append(line).append(System.lineSeparator());
            }
        } catch (IOException e){
            // on a read error, return what was read so far
        }
        return textBuilder.toString();
    }

}
