/*
 * Runs the main-thread steps of WeatherFragment's network load. Message 0 starts the download when
 * coordinates exist and otherwise shows the reload layout. Message 1 shows the saved weather if
 * hasWeather is set and otherwise shows the reload layout.
 */
package com.jaldafen.weather.forecast.widget.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class WeatherHandler extends Handler {
    final WeatherFragment fragment;

    WeatherHandler(WeatherFragment f ) {
        fragment = f;
    }

    @Override
    public void handleMessage(Message m) {
        super.handleMessage(m);
        // 0: location resolved, start download; 1: download finished
        if (m.what == 0) {
            // fetchWeather starts a thread only if the query URL can be built; if not, message 1
            // never comes and the layouts stay as they are.
            if (fragment.coordinates != null) fragment.fetchWeather(fragment.coordinates);
            else {
                fragment.loadingLayout.setVisibility(View.GONE);
                fragment.reloadLayout.setVisibility(View.VISIBLE);
            }
        } else if (m.what == 1) {
            // hasWeather is set by FetchRunnable and keeps its earlier value when the fetch fails.
            if (fragment.hasWeather) {
                fragment.showWeather();
                // Makes the weather layout visible, which loadData's cache path leaves unchanged.
                fragment.weatherLayout.setVisibility(View.VISIBLE);
                fragment.loadingLayout.setVisibility(View.GONE);
                fragment.reloadLayout.setVisibility(View.GONE);
            } else {
                fragment.loadingLayout.setVisibility(View.GONE);
                fragment.reloadLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
