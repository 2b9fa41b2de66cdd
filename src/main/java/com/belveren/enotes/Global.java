package com.belveren.enotes;

import java.util.HashMap;
import java.util.TreeMap;

public class Global extends EnotesApp {

    public static final Integer DEFAULT_CODE = 205;

    private static boolean pendingFlag = false;

    public static TreeMap<String, String> sortedTexts = null;

    public static String currentFile = "";

    public static int[] counters = {0, 0, 0, 0, 0, 0};

    public static String importPath,backupPath,exportPath,searchQuery,starredName,lastPath;

    public static long lastModified;

    public static byte[] clipboardBytes;

    public static float fontScale;

    public static Boolean enabledFlag = false;

    public static Integer lastIndex = 0;
    public static Integer lastCount = 0;
    public static  boolean isDirty,isLocked;

    private static String pendingKey, pendingValue;

    private static HashMap<String, Integer> intValues;

    public static int getIntValue(String msg){
        // Returns 0 when the map is unset, the key is missing, or the key maps to null.
        if(intValues!=null&&intValues.containsKey(msg)) {
            Integer value = intValues.get(msg);
            return value == null ? 0 : value;
        } else {
            return 0;
        }
    }

    public static void putIntValue(String k, Integer v){
        // The map is created lazily on the first put.
        if(intValues==null){
            intValues=new HashMap<>();
        }
        intValues.put(k,v);
    }

    public static void clearTempState() {
        Global.starredName = null;
        Global.clipboardBytes = null;
        Global.lastPath = null;
    }

    public static void setPendingFlag(boolean state) {
        pendingFlag = state;
    }

    public static void setPendingPair(String key, String value) {
        pendingKey = key;
        pendingValue = value;
    }

    /**
     * Clears both key and value but returns only the key; a second call returns null.
     */
    public static String takePendingKey() {
        pendingValue = null;
        String k = pendingKey;
        pendingKey = null;
        return k;
    }

    public static boolean isPendingFlag() {
        return pendingFlag;
    }

    public static boolean isPendingValueEqual(String value) {
        // A null argument against a set value gives false.
        if (pendingValue == null) return false;
        return pendingValue.equals(value);
    }
}
