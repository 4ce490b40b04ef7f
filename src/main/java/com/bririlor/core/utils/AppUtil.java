package com.bririlor.core.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities in creation order (MyApplication adds on create, removes on destroy).
 */
public class AppUtil {

    private static final AppUtil INSTANCE = new AppUtil();

    /**
     * Guarded by this object's lock; every method touching it is synchronized.
     */
    private final List<Activity> activities = new ArrayList<>();

    private AppUtil() {
    }

    public static AppUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null) activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        // Removing an activity that is not in the list does nothing.
        activities.remove(activity);
    }

    /**
     * The most recently created activity that is not finishing, or null.
     */
    public synchronized Activity currentActivity() {
        // The list is walked newest first, so a finishing top activity is skipped in favour of the
        // one below it.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) return activity;
        }
        return null;
    }
}
