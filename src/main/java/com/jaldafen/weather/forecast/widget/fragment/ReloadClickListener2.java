package com.jaldafen.weather.forecast.widget.fragment;

import android.view.View;

class ReloadClickListener2 implements View.OnClickListener {
    final WeatherFragment2 fragment;

    ReloadClickListener2(WeatherFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // On the fetch path, handler message 2 runs only after this method returns, so it
        // overrides the visibility set here.
        fragment.reloadWeather();
        fragment.onloadLayout.setVisibility(View.VISIBLE);
        fragment.reloadLayout.setVisibility(View.GONE);
    }
}
