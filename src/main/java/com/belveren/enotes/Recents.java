/*
 * Keeps recently opened file paths mapped to a Long time value, renders them newest first as a
 * markdown page and persists them in SharedPreferences. Every ordering step sorts the values in
 * reverse and maps each one back to its path with getKeyFromValue, which is why add keeps values
 * unique. save stores at most the 50 newest entries, and load replaces the whole map with the
 * stored ones.
 */
package com.belveren.enotes;

import android.content.SharedPreferences;

import com.belveren.enotes.CM.CMObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Recents {

    private HashMap<String,Long> recents;
    private static final String USERDATA = "RecentsData";

    public HashMap<String, Long> getRecents() {
        return recents;
    }

    public Recents() {
        recents = new HashMap<>();
    }

    /**
     * Lookup by value needs one key per timestamp, so a taken value is bumped until it is free. If
     * 1000 is already used, another file added at 1000 is stored at 1001. Adding a path that is
     * already present overwrites its time.
     */
    public void add(String name,Long latest){
        while (recents.containsValue(latest)) latest++;
        recents.put(name,latest);

    }

    public String[] returnSortedRecents(){
        String[] sortedRecents;
        ArrayList<String> array= new ArrayList<>();
        ArrayList<Long> values = new ArrayList<>(recents.values());

        Collections.sort(values, Collections.reverseOrder());

        for(Long value : values){
            String key = getKeyFromValue(recents,value);
            array.add(key);
        }

        // The array follows the descending values, so the newest entry comes first.
        sortedRecents = array.toArray(new String[recents.size()]);

        return sortedRecents;
    }


    public void show(DataAbstract mnu, MyWebView mwv, String currDir){
        Settings.i().setHomePage(false);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder body = new StringBuilder("");
        ArrayList<Long> values = new ArrayList<>(recents.values());
        Collections.sort(values, Collections.reverseOrder());

        body.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/recents_screen_style.css\">\n");
        body.append("<h1 style=\"text-align:center\">  Recent Files </h1>\n");
            for (Long value : values) {
                String key = getKeyFromValue(recents, value);
                // Each entry becomes a bold link to the file followed by its time in italics.
                // SimpleDateFormat formats the Long as milliseconds since the epoch.
                body.append("\n\n**[").append(key)
                        .append("](").append("file://").
                        append(AppUtils.convertToUrlPath(key)).append(")**  \n_").append(sdf.format(value)).append("_\n");
            }

        String markDown = body.toString();
        CMObject cmobj = new CMObject();
        cmobj.setBase(currDir);
        cmobj.setCmString(markDown);

        mwv.toMarkDown(cmobj,0, true,true);

        AppUtils.toast("Recent files");
    }


    /** Returns the first key mapped to the given value, or null if there is none */
    public String getKeyFromValue(Map hm, Object value) {
        for (Object key : hm.keySet()) {
            if (hm.get(key).equals(value)) {
                return (String) key;
            }
        }
        return null;
    }

    public void save() {
        SharedPreferences settings = AppUtils.appContext.getSharedPreferences(USERDATA, 0);
        SharedPreferences.Editor editor = settings.edit();
        // The store is cleared first so entries beyond the 50 newest do not linger from an earlier
        // save.
        editor.clear();
        int num = 0;
        ArrayList<Long> values = new ArrayList<>(recents.values());
        Collections.sort(values, Collections.reverseOrder());
        for (Long value : values) {
            String key = getKeyFromValue(recents, value);
            editor.putLong(key, value);
            num++;
            if (num == 50) {
                break;
            }
        }
        editor.commit();
    }

    public Recents load() {
        SharedPreferences settings = AppUtils.appContext.getSharedPreferences(USERDATA, 0);
        // save writes every entry with putLong, so the map read back holds Long values keyed by
        // path.
        recents = (HashMap<String, Long>) settings.getAll();
        return this;
    }
}
