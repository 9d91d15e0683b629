package com.obnetia.juer.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.utils.PreferencesUtils;

/**
 * The logged-in user, kept as JSON in the preferences so the login survives restarts. The user id
 * is also kept under "U-I", which the web pages are given.
 */
public class UserService {
    public static final String ACTION_LOGIN_CHANGE = "ACTION_LOGIN_CHANGE";
    private static final String KEY_USER = "user";
    private static final String KEY_USER_ID = "U-I";
    private static final UserService instance = new UserService();

    public static UserService getInstance() {
        return instance;
    }

    /** The logged-in user, or null. */
    public UserEntity getUserBean(Context context) {
        String json = PreferencesUtils.getPreferences(KEY_USER);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserEntity.class);
    }

    public boolean isNeedLogin(Context context) {
        return getUserBean(context) == null;
    }

    /** Stores the user (null: logs out) and tells the screens that the login changed. */
    public void setUserBean(UserEntity user, Context context) {
        PreferencesUtils.savePreferences(KEY_USER, user == null ? "" : new Gson().toJson(user));
        PreferencesUtils.savePreferences(KEY_USER_ID, user == null ? "" : user.getId());
        context.sendBroadcast(new Intent(ACTION_LOGIN_CHANGE));
    }
}
