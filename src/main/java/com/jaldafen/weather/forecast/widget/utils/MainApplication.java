/*
 * Stores the application Context in a static field when onCreate runs, so LocationHelper can reach
 * it without being passed one. getAppContext returns null before that.
 */
package com.jaldafen.weather.forecast.widget.utils;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    private static Context context;

    public static Context getAppContext() {
        return MainApplication.context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MainApplication.context = getApplicationContext();
    }
}
