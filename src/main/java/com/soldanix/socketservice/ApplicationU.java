package com.soldanix.socketservice;

import android.app.Application;

import com.soldanix.base.IComponentApplication;

/**
 * Keeps the Application for the socket layer, which has no Context of its own.
 */
public class ApplicationU implements IComponentApplication {
    private static Application application;

    @Override
    public void init(Application application) {
        ApplicationU.application = application;
    }

    public static Application getApplication() {
        return application;
    }
}
