/*
 * Splash screen: passes itself to RiseSdk.onCreate, records in the "Data" preferences that the app
 * has launched, and after 2000 ms hands over to StartActivity through SplashRunnable, which reads
 * firstLaunch.
 */
package com.jaldafen.weather.forecast.widget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.risesdk.client.RiseSdk;

public class SplishActivity extends Activity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    boolean firstLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Called before setContentView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        RiseSdk.onCreate(this,new RiseSdk.Builder());


        setContentView(R.layout.activity_splish);
        prefs = getSharedPreferences("Data",MODE_PRIVATE);
        prefsEditor = prefs.edit();
        firstLaunch = prefs.getBoolean("openTimes", true);
        // "openTimes" is true only until it is first stored as false, so later launches pass
        // firstLaunch false.
        if (firstLaunch) {
            prefsEditor.putBoolean("openTimes", false);
            // commit writes synchronously, so the flag is stored before the handover is even
            // scheduled.
            prefsEditor.commit();
        } else {
            firstLaunch = false;
        }
        // Created on the main thread here, so SplashRunnable runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new SplashRunnable(this), 2000);
    }
}
