/*
 * Process-wide list of live activities, filled by SimpleActivity's onCreate and emptied by its
 * onDestroy, with one call that finishes them all.
 */
package com.belrovio.ui.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities; the base activities add and remove themselves.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void removeAllActivitys() {
        // Loops over a copy, and clear() then empties the list, so the later onDestroy removals
        // find nothing left to remove.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
