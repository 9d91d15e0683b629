package com.obnetia.juer.recycleview.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * 震动（需要 VIBRATE 权限）
 */
public class VibratorUtil {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
