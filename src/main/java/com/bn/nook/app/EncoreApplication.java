package com.bn.nook.app;

import android.app.Application;
import android.content.Context;

/**
 * The base application class of an Encore app; it makes the application context reachable from
 * static code.
 */
public abstract class EncoreApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only in onCreate, so getContext returns null until the application has been created.
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
