package com.eldevan.newscenterlib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static long sLastClick;

    /** The refresh time shown in the lists, e.g. "12-16 18:30". */
    public static String parseDate(Date date) {
        return new SimpleDateFormat("MM-dd HH:mm").format(date);
    }

    /** True for a tap within 500 ms of the last one that counted. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClick < 500) {
            return true;
        }
        sLastClick = now;
        return false;
    }
}
