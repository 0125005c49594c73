/*
 * Handles taps on the retry panel: it calls reloadWeather, then shows the loading panel and hides
 * the retry panel, which UpdateHandler switches again once a fetch finishes.
 */
package com.jaldafen.weather.forecast.widget.fragment;

import android.view.View;

class CityReloadClickListener implements View.OnClickListener {
    final CityWeatherFragment fragment;

    CityReloadClickListener(CityWeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.reloadWeather();
        fragment.onloadLayout.setVisibility(View.VISIBLE);
        fragment.reloadLayout.setVisibility(View.GONE);
    }
}
