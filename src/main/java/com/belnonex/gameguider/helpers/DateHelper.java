/*
 * Converts between epoch time and the server's time text, and turns server times into relative
 * labels for lists. Both methods make a new SimpleDateFormat on each call, because that class
 * keeps mutable parsing state and is not thread-safe.
 */
package com.belnonex.gameguider.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the server writes them ("yyyy-MM-dd HH:mm:ss") and as the lists show them. */
public class DateHelper {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in local time. */
    public static String formatDate(long millis) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(millis));
    }

    /**
     * How long ago a server time was: "刚刚" under a minute, then "n分钟前", "n小时前" and
     * "n天前". A text that is not in the server's format is returned as it is.
     */
    public static String dayToNow(String time) {
        if (time == null) {
            return "";
        }
        Date date;
        try {
            // Parses in the device's time zone, so server times are read as local times.
            date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        // Whole minutes elapsed, truncated. A time in the future gives zero or a negative count
        // and falls to the first label.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        // Example: 150 minutes gives 2 hours; 3000 minutes gives 50 hours, which becomes 2 days.
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        return hours / 24 + "天前";
    }
}
