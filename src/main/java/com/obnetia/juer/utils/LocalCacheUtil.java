package com.obnetia.juer.utils;

import android.os.Environment;

import com.obnetia.juer.manager.BaseApplication;

import java.io.File;

/**
 * 本地缓存目录. Each directory is created on first use of this class.
 */
public class LocalCacheUtil {
    private static final File ROOT = BaseApplication.getContext().getExternalFilesDir(null);

    /** Downloaded lyrics (<audioId>_<name>.txt). */
    public static final File musicTextPath = dir(new File(ROOT, "musicText"));
    /** Downloaded accompaniments. */
    public static final File surroundMusicPath = dir(new File(ROOT, "surroundMusic"));
    /** One empty file per search word. */
    public static final File searchHistoryPath = dir(new File(ROOT, "searchHistory"));
    /** Decode and mix work files. */
    public static final File cacheFilePath = dir(new File(ROOT, "cache"));
    /** Takes, beside the saved copies that PreViewRecordVoiceActivity writes there. */
    public static final File recordVoiceFilePath = dir(new File(Environment.getExternalStorageDirectory(), "recordVoiceFilePath"));

    private static File dir(File f) {
        f.mkdirs();
        return f;
    }
}
