/*
 * Wraps one Toast so callers can change its text or duration and show the same toast again; a true
 * showTime means LENGTH_LONG and false means LENGTH_SHORT.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 可复用的提示：同一个 toast 换文字后再次 show，不会排队。showTime 为 true 时显示较长时间
 */
public class UpToast {
    private final Toast mToast;

    private UpToast(Toast toast) {
        this.mToast = toast;
    }

    public static UpToast MakeText(Context context, String text, boolean showTime) {
        return new UpToast(Toast.makeText(context, text, showTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    public void setText(String text) {
        mToast.setText(text);
    }

    public void setmShowTime(boolean showTime) {
        mToast.setDuration(showTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public void show() {
        mToast.show();
    }
}
