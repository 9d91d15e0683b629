package com.obnetia.juer.tool;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache folders (internal and external): their size and clearing them.
 */
public class DataClearTool {

    public static String getTotalCacheSize(Context context) throws Exception {
        return getFormatSize(size(context.getCacheDir()) + size(context.getExternalCacheDir()));
    }

    public static void clearAllCache(Context context) throws Exception {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long size(File f) {
        if (f == null || !f.exists()) return 0;
        if (f.isFile()) return f.length();
        long size = 0;
        File[] files = f.listFiles();
        if (files != null) for (File c : files) size += size(c);
        return size;
    }

    private static void clear(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            clear(f);
            f.delete();
        }
    }

    private static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) return "0K";
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb);
        if (kb < 1024 * 1024) return String.format(Locale.US, "%.2fMB", kb / 1024);
        return String.format(Locale.US, "%.2fGB", kb / 1024 / 1024);
    }
}
