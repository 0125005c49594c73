/*
 * Polls once a second for a native ad: when the SDK reports one, it shows it and nulls
 * StartActivity's adRunnable so onResume stops posting it; otherwise it reposts itself after 1000
 * ms.
 */
package com.jaldafen.weather.forecast.widget;

import com.risecore.common.SdkEnv;
import com.risesdk.client.RiseSdk;

class AdRunnable implements Runnable {
    private final StartActivity startActivity;
    AdRunnable(StartActivity activity) {
        this.startActivity = activity;
    }
    @Override
    public void run() {
        boolean result = RiseSdk.hasNativeAd("native",2);
        if(result){
            try {
                RiseSdk.showNativeAdScrollView("native",3,15);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity.adRunnable = null;
        }
        else {
            SdkEnv.postDelay(this, 1000);
        }
    }
}
