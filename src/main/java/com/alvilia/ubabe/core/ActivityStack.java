package com.alvilia.ubabe.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities in creation order, kept by BaseActivity (added in onCreate, removed in
 * onDestroy).
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    static void push(Activity activity) {
        // Removing first keeps each activity in the list once, moved to the end if it is pushed
        // again.
        activities.remove(activity);
        activities.add(activity);
    }

    static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently created activity that is still alive, or null when there is none.
     */
    public static Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; --i) {
            Activity activity = activities.get(i);
            // Activities that are finishing but not yet destroyed are skipped, so a screen being
            // closed is never returned.
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public static void finishAll() {
        // Copied first, because finishing removes entries from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied at once, so later onDestroy calls find nothing left to remove.
        activities.clear();
    }
}
