/*
 * Process-wide singleton keeping activities in push order; screens push themselves when they open
 * and remove themselves when they close.
 */
package com.obnetia.juer.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens.
 */
public class DavikActivityManager {
    private static final DavikActivityManager instance = new DavikActivityManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static DavikActivityManager getScreenManager() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        // Removes the given activity wherever it sits, not only the top; an unknown activity
        // leaves the stack unchanged.
        activityStack.remove(activity);
    }
}
