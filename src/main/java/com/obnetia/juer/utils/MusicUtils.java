/*
 * Formats play times and shows a one-button message dialog.
 */
package com.obnetia.juer.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class MusicUtils {

    /** "mm:ss" of a time in ms. */
    public static String formatTime(int ms) {
        // Integer division drops the leftover milliseconds: 125999 ms gives "02:05". Minutes go
        // past 59, so 3600000 ms gives "60:00".
        int secs = ms / 1000;
        return String.format("%02d:%02d", secs / 60, secs % 60);
    }

    public static void showMessageDialog(Activity activity, int messageId) {
        new AlertDialog.Builder(activity).setMessage(messageId).setPositiveButton(android.R.string.ok, null).show();
    }
}
