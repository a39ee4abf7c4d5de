package com.soldanix.base;

import android.app.Application;

/**
 * A module that the Application hands itself to at start (ApplicationUtil.MODULESLIST).
 */
public interface IComponentApplication {
    void init(Application application);
}
