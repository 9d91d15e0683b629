/*
 * Formats recording durations for display; one stateless static helper.
 */
package com.obnetia.juer.composemusic;

import java.util.Locale;

public class CommonFunction {

    /**
     * 秒数格式化为 mm:ss，例如 95 得到 "01:35"。
     */
    public static String FormatRecordTime(int recordTime) {
        // Minutes are not capped at two digits, so 6000 seconds gives "100:00".
        return String.format(Locale.US, "%02d:%02d", recordTime / 60, recordTime % 60);
    }
}
