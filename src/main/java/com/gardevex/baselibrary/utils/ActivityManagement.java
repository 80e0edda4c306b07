/*
 * Keeps a list of the app's activities ordered by creation, and moves each resumed one to the end,
 * so the last unfinished entry is the most recent foreground candidate. The instance does nothing
 * until it is registered as lifecycle callbacks: onActivityCreated adds, onActivityResumed
 * reorders and onActivityDestroyed removes. Every read or change of the list is synchronized on
 * the instance. finishExceptMyClass copies the list under the lock and calls finish() outside it,
 * so the loop never walks the live list while callbacks change it.
 */
package com.gardevex.baselibrary.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities in start order (registered by PoorApplication as lifecycle callbacks).
 */
public class ActivityManagement implements Application.ActivityLifecycleCallbacks {

    private static ActivityManagement instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityManagement getInstance() {
        if (instance == null) {
            instance = new ActivityManagement();
        }
        return instance;
    }

    /**
     * 最上层的Activity; null when none is open.
     */
    public synchronized Activity getTopActivity() {
        // Walks from the end, so the most recently created or resumed activity wins and finishing
        // ones are skipped. For example, with [A, B] where B is finishing, it returns A; with an
        // empty list it returns null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public synchronized boolean activityIsDestroyed(Activity activity) {
        // True for null, for an activity the list no longer holds (already destroyed, or created
        // before registration), or for one that is finishing or destroyed.
        return activity == null || !activities.contains(activity)
                || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 关闭除cls以外的所有Activity
     */
    public void finishExceptMyClass(Class<?> cls) {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<>(activities);
        }
        for (Activity activity : copy) {
            // Compares exact classes, so subclasses of cls are finished too, while every instance
            // of cls itself is kept.
            if (activity.getClass() != cls && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // The resumed one goes to the top.
        if (activities.remove(activity)) {
            // Only an activity that was already tracked is re-added, so one created before
            // registration never enters the list.
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
