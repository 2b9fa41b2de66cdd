package com.belveren.enotes.edit;

/**
 * Joins a list of strings with a separator, skipping nulls. Uses a single StringBuilder.
 */
public class JoinHelper {

    /**
     * Nulls are skipped without adding a separator, and last_r drops the trailing one: join(", ",
     * "a", null, "b") gives "a, b". With no non-null element the result is empty.
     */
    public static String join(String separator, String... elements) {
        StringBuilder result = new StringBuilder(128);
        int last_r = 0;
        for (String str : elements) {
            if (str != null) {
                result.append(str);
                last_r = result.length();
                result.append(separator);
            }
        }
        return result.substring(0, last_r);
    }

}
