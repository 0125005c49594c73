/*
 * Main weather screen: a ViewPager whose pages are rebuilt from the keys in PrefsStore's position
 * preferences by refreshPages, which runs on every onResume and after the permission answer.
 * onResume first reads the launch intent: "onBack" names the city page to select, and a
 * "favortate" of false shows the rating dialog while the "flag" preference is true. The ad poller
 * is posted on resume and removed on pause, and AdRunnable nulls it once an ad is shown so it is
 * not posted again. The search button opens SearchActivity and finishes this screen.
 */
package com.jaldafen.weather.forecast.widget;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.jaldafen.weather.forecast.widget.fragment.WeatherFragment;
import com.jaldafen.weather.forecast.widget.fragment.CityWeatherFragment;
import com.jaldafen.weather.forecast.widget.utils.PrefsStore;
import com.jaldafen.weather.forecast.widget.utils.RatingDialogs;
import com.risecore.common.SdkEnv;
import com.risesdk.client.RiseSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather pager. Page 0 is a WeatherFragment, followed by one CityWeatherFragment for each stored
 * city key other than "current".
 */
public class StartActivity extends FragmentActivity {
    private ViewPager viewPager;
    /**
     * Pages in order, read live by CityPagerAdapter; index 0 is always the WeatherFragment.
     */
    private List fragments = new ArrayList();
    private CityPagerAdapter adapter;
    private ImageView searchButton;
    private SharedPreferences cityStore;
    /**
     * Set from "onBack" in onResume and consumed by refreshPages; a city key is cleared once
     * selected, while "current" is kept.
     */
    private String pendingCity=null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Request code for the permission request; onRequestPermissionsResult does not check it.
     */
    private final int defaultCode=0x000000;
    private View.OnClickListener searchClickListener = new SearchClickListener(this);

    /**
     * Shows the native ad once it is available
     */
    Runnable adRunnable;

    /**
     * Returns the key's page: one plus the number of keys before it that have a page, because page
     * 0 is the current-location page and "current" gets no page of its own, e.g. keys
     * ["a","current","b"] with "b" gives 2. It returns 0 when the key is not found, which falls
     * back to page 0.
     */
    private int findCityPosition(String key) {
        int position = 0;
        SharedPreferences cityStore = PrefsStore.getPositionPrefs(this);
        // Relies on getAll listing keys in the same order refreshPages used to build the pages.
        Object[] keys = cityStore.getAll().keySet().toArray();
        for (int i = 0, page = 1; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                position = page;
                break;
            }
            if (!keys[i].equals("current")) {
                page++;
            }
        }
        return position;
    }
    private void requestLocationPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED      ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED      ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                        != PackageManager.PERMISSION_GRANTED) {
            // Asks only for the two location permissions, when any of the three checks fails; the
            // answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, defaultCode);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        searchButton = (ImageView) findViewById(R.id.search);

        searchButton.setOnClickListener(searchClickListener);

        cityStore = PrefsStore.getPositionPrefs(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        requestLocationPermission(this);

        prefs = getSharedPreferences("Data", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A fresh poller per instance, so each new StartActivity looks for the native ad again.
        adRunnable = new AdRunnable(this);
    }
    boolean showGuide = true;

    private void showGuideIfNeeded() {
        // Read from the "flag" preference; the dialog gets the editor of the same "Data" file.
        showGuide = prefs.getBoolean("flag", true);
        if (showGuide) {
            RatingDialogs.showRatingDialog(this, prefsEditor);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Pages are rebuilt whatever the user answered.
        refreshPages();
    }

    /**
     * Refresh pages
     */
    public void refreshPages() {
        fragments.clear();
        if (cityStore != null) {
            // The field only gates the work, being set in onCreate; this local rereads the
            // preferences so cities saved since then are included.
            SharedPreferences cityStore = PrefsStore.getPositionPrefs(this);
            Object[] keys = cityStore.getAll().keySet().toArray();
            fragments.add(new WeatherFragment());
            for (int i = 0; i < keys.length; i++) {
                if (!keys[i].equals("current")) {
                    // Each city page gets the whole key array and its own index i, not its page
                    // number.
                    fragments.add(new CityWeatherFragment(StartActivity.this,
                            viewPager, keys, i));
                }
            }
            // A new adapter is set on every rebuild because the fragments list was just refilled
            // in place.
            adapter = new CityPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            // Keeps every page alive: there are at most keys.length + 1 pages, e.g. 3 keys without
            // "current" give 4 pages, and a limit of 3 covers all pages on either side of any
            // page.
            viewPager.setOffscreenPageLimit(keys.length);

            //show new selected city or current city
            if (pendingCity != null) {
                if (pendingCity.equals("current")) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(
                            findCityPosition(pendingCity));
                    pendingCity = null;
                }
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RiseSdk.onResume(this);

        // The extra defaults to true, so intents without it, like the ones SearchActivity sends,
        // count as a first launch and skip the dialog.
        boolean notFirstLaunch = !getIntent().getBooleanExtra("favortate", true);
        if (notFirstLaunch) {
            showGuideIfNeeded();
        }
        // getIntent is the intent that started this instance, so the key sent by SearchActivity is
        // seen here.
        String message = getIntent().getStringExtra("onBack");
        if (message != null) {
            pendingCity = getIntent().getStringExtra("onBack");
        }
        refreshPages();
        if (adRunnable != null) {
            // First check after 1000 ms; AdRunnable then reposts itself until an ad is available.
            SdkEnv.postDelay(adRunnable, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RiseSdk.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RiseSdk.onPause();
        if (adRunnable != null) {
            // Drops any pending post so the poller does not run while paused.
            SdkEnv.remove(adRunnable);
        }
    }

    /**
     * The adapter reads the live fragments list, so the list must not change without setting a new
     * adapter. A state adapter removes the pages it drops, so a new one takes each page from getItem
     * instead of reusing an earlier adapter's fragment at that position.
     */
    private class CityPagerAdapter extends FragmentStatePagerAdapter {
        public CityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            // The cast is needed because fragments is a raw List.
            return (android.support.v4.app.Fragment) fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
