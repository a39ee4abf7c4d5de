/*
 * Keeps one process-wide list of open activities so that every screen except the home screen can
 * be finished at once.
 */
package com.soldanix.relay.base;

import android.app.Activity;

import com.soldanix.wifirelay.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, added and removed by BaseActivity.
 */
public class ActivityContainer {
    private static final ActivityContainer instance = new ActivityContainer();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityContainer getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every screen but the home screen.
     */
    public void removeAllActivityNotHome() {
        // Iterates a copy, so removals made from the list while screens finish do not disturb the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof HomeActivity)) {
                activity.finish();
            }
        }
    }
}
