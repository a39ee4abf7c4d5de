/*
 * Counts started activities through the application's lifecycle callbacks: the count going from 0
 * to 1 is a switch to the foreground and from 1 to 0 one to the background. init registers one
 * shared instance, and the listener set on it hears each switch.
 */
package com.soldanix.relay.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the foreground (its first screen starts) or goes to the background
 * (its last screen stops).
 */
public class BaseTaskSwitch implements Application.ActivityLifecycleCallbacks {
    private static BaseTaskSwitch instance;
    /**
     * Activities started and not yet stopped; a new screen starts before the old one stops, so the
     * count stays above zero between screens.
     */
    private int started;
    private OnTaskSwitchListener onTaskSwitchListener;

    public interface OnTaskSwitchListener {
        void onTaskSwitchToForeground();

        void onTaskSwitchToBackground();
    }

    public static BaseTaskSwitch init(Application application) {
        // Later calls return the first instance without registering again, so no callback runs
        // twice.
        if (instance == null) {
            instance = new BaseTaskSwitch();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void setOnTaskSwitchListener(OnTaskSwitchListener onTaskSwitchListener) {
        this.onTaskSwitchListener = onTaskSwitchListener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && onTaskSwitchListener != null) {
            onTaskSwitchListener.onTaskSwitchToForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0 && onTaskSwitchListener != null) {
            onTaskSwitchListener.onTaskSwitchToBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
