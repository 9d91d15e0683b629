package com.obnetia.juer.tool;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimeTool {

    /** Days, hours, minutes and seconds ("day", "hour", "mins", "secs") left of ms; none when past. */
    public static Map<String, Integer> getTimeCount(long ms) {
        long secs = Math.max(ms, 0) / 1000;
        Map<String, Integer> map = new HashMap<>();
        map.put("day", (int) (secs / 86400));
        map.put("hour", (int) (secs % 86400 / 3600));
        map.put("mins", (int) (secs % 3600 / 60));
        map.put("secs", (int) (secs % 60));
        return map;
    }

    /** A chat message's time: "HH:mm" today, else "yyyy-MM-dd HH:mm". */
    public static String getChatStringTime(long ms) {
        return format(DateUtils.isToday(ms) ? "HH:mm" : "yyyy-MM-dd HH:mm", ms);
    }

    /** A conversation's time in the inbox: "HH:mm" today, else "yyyy-MM-dd". */
    public static String getTimeString(long ms, Context context) {
        return format(DateUtils.isToday(ms) ? "HH:mm" : "yyyy-MM-dd", ms);
    }

    /** "mm:ss" (or "h:mm:ss") of a duration in ms. */
    public static String generateTime(long ms) {
        long secs = ms / 1000;
        long hours = secs / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, secs % 3600 / 60, secs % 60)
                : String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60);
    }

    /** A moment with ms, for logs. */
    public static String getFormaTime(long ms) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", ms);
    }

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }
}
