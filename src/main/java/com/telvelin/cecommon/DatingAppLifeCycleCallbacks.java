/*
 * Registered by DatingAppApplication to follow every activity. Created activities join a list
 * until destroyed, and the last resumed one is the current activity. A count of
 * started-but-not-stopped activities tells when the app comes to or leaves the foreground, which
 * is reported to an optional listener.
 */
package com.telvelin.cecommon;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the live activities, the one on screen, and whether any of the app is visible.
 */
public class DatingAppLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public interface AppLifecycleListener {
        void onApplicationVisible();

        void onApplicationInVisible();
    }

    private final List<Activity> activities = new ArrayList<>();
    private Activity currentDisplayActivity;
    /**
     * Goes from 0 to 1 on the first start and from 1 to 0 on the last stop. Moving between two
     * activities starts the new one before stopping the old one, so the count stays above zero.
     */
    private int startedCount = 0;
    private AppLifecycleListener appLifecycleListener;

    public void setAppLifecycleListener(AppLifecycleListener listener) {
        appLifecycleListener = listener;
    }

    public Activity getCurrentDisplayActivity() {
        return currentDisplayActivity;
    }

    /**
     * Finishes every live activity that is not an instance of keep (a subclass counts as keep).
     */
    public void finishBackgroundActivity(Class<?> keep) {
        // Loops over a copy, so finishing and the removals onActivityDestroyed makes do not change
        // the list being walked.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!keep.isInstance(activity)) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0 && appLifecycleListener != null) {
            appLifecycleListener.onApplicationVisible();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Left unchanged on pause, so after the app leaves the foreground it still names the last
        // shown activity until that one is destroyed.
        currentDisplayActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0 && appLifecycleListener != null) {
            appLifecycleListener.onApplicationInVisible();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (currentDisplayActivity == activity) {
            currentDisplayActivity = null;
        }
    }
}
