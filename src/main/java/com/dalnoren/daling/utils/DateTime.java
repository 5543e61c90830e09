package com.dalnoren.daling.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTime {

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDateTime() {
        return getDateFormated("yyyy-MM-dd", System.currentTimeMillis());
    }

    /** millis (since 1970) in the given SimpleDateFormat pattern, in the device's time zone. */
    public static String getDateFormated(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
