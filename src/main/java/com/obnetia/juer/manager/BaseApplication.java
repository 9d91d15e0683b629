package com.obnetia.juer.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import io.rong.imlib.RongIMClient;

/**
 * The application: holds its context and version name for the static helpers, and starts the
 * IM client.
 */
public class BaseApplication extends Application {
    private static Context mContext;
    public static String mVersionName = "";

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        try {
            mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RongIMClient.init(this);
    }
}
