/*
 * Keeps one lazily created, process-wide list of activities that screens add themselves to, and
 * closes them all in a single pass. getInstance is synchronized, so only one instance is ever
 * created.
 */
package com.quamera.ipc.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the app's open screens, so that they can all be closed at once.
 */
public class SysApplication {

    private static SysApplication instance;
    private List<Activity> activities = new ArrayList<Activity>();

    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    /**
     * Duplicates are not checked; on close, finish is skipped for screens already finishing, so a
     * repeated entry is finished only once.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every registered screen that is still open and forgets them all. */
    public void closeAllActivitys() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after finishing, so the list no longer holds references to the closed screens.
        activities.clear();
    }
}
