/*
 * Runs when the splash delay ends: starts StartActivity with firstLaunch in the "favortate" extra,
 * which StartActivity uses to decide on the rating dialog, then finishes the splash.
 */
package com.jaldafen.weather.forecast.widget;

import android.content.Intent;

class SplashRunnable implements Runnable {
    private final SplishActivity splashActivity;
    SplashRunnable(SplishActivity activity) {
        this.splashActivity = activity;
    }
    @Override
    public void run() {
        Intent intent=new Intent();
        intent.putExtra("favortate", splashActivity.firstLaunch);
        intent.setClass(splashActivity, StartActivity.class);
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }
}
