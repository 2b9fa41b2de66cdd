/*
 * Process-wide static state for the app: path, password and editor fields, a string-keyed int map,
 * and a one-shot pending text and path pair. setPendingText stores the pair, isPendingPath
 * compares a path against it, and takePendingText consumes it. Call isPendingPath before
 * takePendingText, because take clears the path as well.
 */
package com.belveren.enotes;

import java.util.HashMap;
import java.util.TreeMap;

public class Global extends EnotesApp {

    public static final Integer DEFAULT_CODE = 205;

    private static boolean editorSaved = false;

    public static TreeMap<String, String> sortedTexts = null;

    public static String downloadedFile = "";

    public static int[] counters = {0, 0, 0, 0, 0, 0};

    public static String savedCurrentPath,savedName,savedPath,startFolder,passwordKey,password;

    public static long finishTime;

    public static byte[] passwordHash;

    public static float scrollRatio;

    public static Boolean wasStopped = false;

    public static Integer lastIndex = 0;
    public static Integer lastCount = 0;
    public static  boolean isDirty,notificationShown;

    private static String pendingText, pendingPath;

    private static HashMap<String, Integer> intValues;

    /**
     * A null map, a missing key and a null value all return 0, so 0 cannot be told apart from
     * absent.
     */
    public static int getIntValue(String msg){
        if(intValues!=null&&intValues.containsKey(msg)) {
            Integer value = intValues.get(msg);
            return value == null ? 0 : value;
        } else {
            return 0;
        }
    }

    /**
     * The map is created on the first put; a later put on the same key replaces the value.
     */
    public static void putIntValue(String k, Integer v){
        if(intValues==null){
            intValues=new HashMap<>();
        }
        intValues.put(k,v);
    }

    /**
     * MAToolbar.setTitle adds its star prefix only while passwordKey is non-null.
     */
    public static void clearPassword() {
        Global.passwordKey = null;
        Global.passwordHash = null;
        Global.password = null;
    }

    public static void setEditorSaved(boolean state) {
        editorSaved = state;
    }

    public static void setPendingText(String text, String path) {
        pendingText = text;
        pendingPath = path;
    }

    /**
     * Clears both text and path but returns only the text; a second call returns null.
     */
    public static String takePendingText() {
        pendingPath = null;
        String text = pendingText;
        pendingText = null;
        return text;
    }

    public static boolean isEditorSaved() {
        return editorSaved;
    }

    public static boolean isPendingPath(String path) {
        // A null argument against a set path gives false.
        if (pendingPath == null) return false;
        return pendingPath.equals(path);
    }
}
