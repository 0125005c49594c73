/*
 * Reruns refresh when the reload layout is tapped, then shows the loading layout in place of the
 * reload layout.
 */
package com.jaldafen.weather.forecast.widget.fragment;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final WeatherFragment fragment;

    ReloadClickListener(WeatherFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.refresh();
        fragment.loadingLayout.setVisibility(View.VISIBLE);
        fragment.reloadLayout.setVisibility(View.GONE);
    }
}
