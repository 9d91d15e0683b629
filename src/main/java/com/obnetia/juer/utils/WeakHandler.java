package com.obnetia.juer.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its Activity weakly. Messages are dropped once that Activity
 * is finishing or destroyed; a handler built with no Activity always dispatches.
 */
public abstract class WeakHandler extends Handler {
    private final WeakReference<Activity> mActivity;

    public WeakHandler(Activity activity) {
        super(Looper.getMainLooper());
        mActivity = activity == null ? null : new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mActivity != null) {
            Activity activity = mActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        conventHandleMessage(msg);
    }

    public abstract void conventHandleMessage(Message msg);
}
