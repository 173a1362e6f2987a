package com.solriro.compliance.common;

public class StringsUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    /**
     * True only when every value is non-null and non-empty.
     */
    public static boolean areNotEmpties(String... values) {
        for (String value : values) {
            if (isNullOrEmpty(value)) {
                return false;
            }
        }
        return true;
    }
}
