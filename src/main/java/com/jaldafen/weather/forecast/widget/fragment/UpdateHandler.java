/*
 * Handles message 2 from FetchTask on the thread of the handler's looper. If dataLoaded is true,
 * it redraws from the cache and shows the weather panel; otherwise it replaces the loading panel
 * with the retry panel. Messages with any other code are ignored.
 */
package com.jaldafen.weather.forecast.widget.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class UpdateHandler extends Handler {
    final CityWeatherFragment fragment;

    UpdateHandler(CityWeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 2) {
            if (this.fragment.dataLoaded) {
                this.fragment.showCachedWeather(this.fragment.cityKey);
                this.fragment.weatherLayout.setVisibility(View.VISIBLE);
                this.fragment.onloadLayout.setVisibility(View.GONE);
                this.fragment.reloadLayout.setVisibility(View.GONE);
            } else {
                this.fragment.onloadLayout.setVisibility(View.GONE);
                this.fragment.reloadLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
