package com.mideno.jiaoyu.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open screens, and the one way screens open each other: the screen in front starts
 * the next, for a result when the request code is not negative, and finishes itself when asked.
 */
public class ContextHandler {
    /**
     * Screens in opening order; the last one still alive is the front.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // Each onCreate adds one entry, and duplicates are not checked.
        activities.add(activity);
    }

    /** The screen in front; finished and destroyed screens are dropped on the way. */
    public static Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // isDestroyed needs API level 17 or later.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
            // Removing while walking down from the end keeps the indices still to be visited
            // valid.
            activities.remove(i);
        }
        // This is null when no screen is alive.
        return null;
    }

    public static void finish() {
        Activity activity = currentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public static void finishAllActivity() {
        // Every listed screen is finished, even those already finishing, and the list is then
        // emptied.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public static void toActivity(Class<?> cls) {
        toActivity(cls, -1, null, false);
    }

    public static void toActivity(Class<?> cls, Bundle bundle) {
        toActivity(cls, -1, bundle, false);
    }

    public static void toActivity(Class<?> cls, int requestCode) {
        toActivity(cls, requestCode, null, false);
    }

    public static void toActivity(Class<?> cls, boolean finish) {
        toActivity(cls, -1, null, finish);
    }

    public static void toActivity(Class<?> cls, int requestCode, Bundle bundle) {
        toActivity(cls, requestCode, bundle, false);
    }

    public static void toActivity(Class<?> cls, int requestCode, Bundle bundle, boolean finish) {
        Activity activity = currentActivity();
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The shorter overloads pass -1, which means a plain start with no result expected.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        // The front screen finishes after the start, so the new screen takes its place.
        if (finish) {
            activity.finish();
        }
    }
}
