/*
 * Stand-in for the ad SDK, which is not available here. It serves no ads: it only remembers
 * whether it was set up and logs each ad it is asked to show under the tag "RiseSdk".
 */
package com.risesdk.client;

import android.app.Activity;
import android.util.Log;

public class RiseSdk {
    private static final String TAG = "RiseSdk";
    private static boolean created;

    public static class Builder {
    }

    public static void onCreate(Activity activity, Builder builder) {
        created = true;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }

    public static void showFullAd(String tag) {
        Log.i(TAG, "full ad " + tag);
    }

    /** A native ad is ready once the SDK has been set up. */
    public static boolean hasNativeAd(String tag, int type) {
        return created;
    }

    public static void showNativeAdScrollView(String tag, int gravity, int marginDp) {
        Log.i(TAG, "native ad " + tag);
    }
}
