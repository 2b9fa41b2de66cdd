package com.belveren.enotes.edit;

/**
 * Joins a list of strings with a separator, skipping nulls. Uses a single StringBuilder.
 */
public class JoinHelper {

    /**
     * Nulls are skipped without a separator, and cutting at end drops the last one: join(", ",
     * "a", null, "b") gives "a, b". With no non-null element the result is empty.
     */
    public static String join(String separator, String... elements) {
        StringBuilder result = new StringBuilder(128);
        int end = 0;
        for (String str : elements) {
            if (str != null) {
                result.append(str);
                end = result.length();
                result.append(separator);
            }
        }
        return result.substring(0, end);
    }

}
