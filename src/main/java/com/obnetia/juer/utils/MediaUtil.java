package com.obnetia.juer.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaUtil {

    /** A name unique to the moment, for new media files. */
    public static String getFinalString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
