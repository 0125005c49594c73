/*
 * Stand-in for the ad SDK's helper, which is not available here: posts to and removes from a
 * Handler on the main looper.
 */
package com.risecore.common;

import android.os.Handler;
import android.os.Looper;

public class SdkEnv {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void postDelay(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void remove(Runnable runnable) {
        HANDLER.removeCallbacks(runnable);
    }
}
