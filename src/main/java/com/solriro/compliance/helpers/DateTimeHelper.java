package com.solriro.compliance.helpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeHelper {

    /**
     * A single shared instance with US month names, so the output is the same whatever the device
     * locale.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    /**
     * @param dateObject provide date as long of milliseconds or leave it null
     * @return date as long of milliseconds
     */
    public static long getDateFromObject(Object dateObject) {
        // Null, or any type other than Long, yields the current time in milliseconds.
        Long result = System.currentTimeMillis();

        if (dateObject != null && dateObject instanceof Long) {
            result = (Long) dateObject;
        }

        return result;
    }

    public static SimpleDateFormat getSimpleDateFormat() {
        return simpleDateFormat;
    }
}
