/*
 * Keeps a map from file path to last-open time in milliseconds, loaded from and saved to the
 * private "RecentsData" preferences file, and renders it newest first as a Markdown page in a
 * MainWebView. Each listing sorts the times descending and maps each back to its path with
 * findPathByTime, which relies on addRecent keeping the times unique. load replaces the whole map,
 * so entries added before it are dropped.
 */
package com.belveren.enotes.recents;

import android.content.Context;
import android.content.SharedPreferences;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.compat.RenderContext;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.ViewUtilsKt;
import com.belveren.enotes.webviews.MainWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RecentFiles {

    private HashMap<String, Long> timestamps = new HashMap<>();

    /**
     * Linear scan returning the first path stored with this time, or "" when none matches; called
     * once per entry, so listing n entries costs about n squared comparisons.
     */
    private String findPathByTime (HashMap<String, Long> map, Object val) {
        for (final Object key : map.keySet()) {
            if (key instanceof String) {
                Object v = map.get(key);
                if ((v != null) && (v.equals(val))) return (String) key;
            }
        }
        return "";
    }

    public void addRecent (String location, Long time) {
        // Each path keeps its own timestamp, since findPathByTime finds a path by it.
        while (timestamps.containsValue(time)) time++;
        // put replaces any earlier time for the same path. Example: with a.md at 1000, adding b.md
        // at 1000 stores 1001.
        timestamps.put(location, time);
    }

    public RecentFiles load () {
        Context context = EnotesApp.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("RecentsData", Context.MODE_PRIVATE);
        try {
            // Takes every entry in the file as the new map; save writes only long values.
            timestamps = (HashMap<String, Long>) sharedPreferences.getAll();
        }
        catch (ClassCastException ignore) {}
        return this;
    }

    public String[] getRecentPaths () {
        ArrayList<String> ret = new ArrayList<>();
        ArrayList<Long> sorted = new ArrayList<>(timestamps.values());
        Collections.sort(sorted, Collections.reverseOrder());
        for (Long timeStamp : sorted) {
            ret.add(findPathByTime(timestamps, timeStamp));
        }
        return ret.toArray(new String[timestamps.size()]);
    }

    public void save() {
        Context context = EnotesApp.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("RecentsData", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // Clearing first drops entries from earlier saves that are no longer among the newest kept
        // here.
        sharedPreferencesEditor.clear();
        int cnt = 0;
        ArrayList<Long> sorted = new ArrayList<>(timestamps.values());
        Collections.sort(sorted, Collections.reverseOrder());
        // Keeps at most the 50 newest entries whose files still exist
        for (Long timeStamp : sorted) {
            String path = findPathByTime(timestamps, timeStamp);
            // Paths whose files are gone are not written and don't count toward the limit, so they
            // disappear after the next load.
            if (new File(path).exists()) {
                sharedPreferencesEditor.putLong(path, timeStamp);
                cnt++;
            }
            if (cnt==50) break;
        }
        // commit writes synchronously before returning.
        sharedPreferencesEditor.commit();
    }

    public void showRecents(MainWebView webView) {
        AppPreferences.getInstance().setSidebarHidden(false);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder md = new StringBuilder();
        ArrayList<Long> sorted = new ArrayList<>(timestamps.values());
        Collections.sort(sorted, Collections.reverseOrder());
       md.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/recents_screen_style.css\">\n");
        md.append("<h1 style=\"text-align:center\">  Recent Files </h1>\n");
        for (Long timeStamp : sorted) {
            String curPath = findPathByTime(timestamps, timeStamp);
            // The encoded path is the link target; the breadcrumb form of the same path is the
            // link text.
            String afterEncoding = EnotesApp.encodeUrlPath(curPath);
            // Missing files are hidden here but stay in the map until the next save.
            if (!(new File(curPath).exists())) continue;

            md.append("\n\n**[");
            md.append(ViewUtilsKt.toBreadcrumbString(curPath));
            md.append("](file://");
            md.append(afterEncoding);
            md.append(")");
            md.append("**");
            md.append("  \n_");
            // Formatted with the pattern above in the device's default time zone.
            md.append(formatter.format(timeStamp));
            md.append("_\n");
        }
        RenderContext context = new RenderContext();
        context.setBaseFile("");
        context.setCommonmarkText(md.toString());
        webView.openPageDefault(context);

    }
}
