/*
 * Toggles the temperature display when the current-conditions area is tapped. Switching to the
 * converted mode rewrites the eleven temperature views in place through WeatherUtils.toCelsius.
 * Switching back redraws everything from the cached list through showCachedWeather. Each branch
 * sets fragment.fahrenheit and commits the "mode" preference synchronously, and loadWeather reads
 * that preference to pick a binding path on the next load.
 */
package com.jaldafen.weather.forecast.widget.fragment;

import android.view.View;

import com.jaldafen.weather.forecast.widget.R;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

class ModeClickListener implements View.OnClickListener {
    final CityWeatherFragment fragment;

    ModeClickListener(CityWeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The first branch converts the text already on screen in place, so it must run only once
        // per switch, and fahrenheit guards that. The "up_temp" check skips the conversion while
        // highestView still holds that literal instead of a number.
        if (fragment.fahrenheit && !fragment.highestView.getText().toString().equals("up_temp")) {
            fragment.unitIcon.setImageResource(R.mipmap.she);
            fragment.nowTemp.setText(WeatherUtils.toCelsius(fragment.nowTemp.getText().toString()));
            fragment.highestView.setText(WeatherUtils.toCelsius(fragment.highestView.getText().toString()));
            fragment.lowestView.setText(WeatherUtils.toCelsius(fragment.lowestView.getText().toString()));
            fragment.highTemp0.setText(WeatherUtils.toCelsius(fragment.highTemp0.getText().toString()));
            fragment.lowTemp0.setText(WeatherUtils.toCelsius(fragment.lowTemp0.getText().toString()));
            fragment.highTemp1.setText(WeatherUtils.toCelsius(fragment.highTemp1.getText().toString()));
            fragment.lowTemp1.setText(WeatherUtils.toCelsius(fragment.lowTemp1.getText().toString()));
            fragment.highTemp2.setText(WeatherUtils.toCelsius(fragment.highTemp2.getText().toString()));
            fragment.lowTemp2.setText(WeatherUtils.toCelsius(fragment.lowTemp2.getText().toString()));
            fragment.highTemp3.setText(WeatherUtils.toCelsius(fragment.highTemp3.getText().toString()));
            fragment.lowTemp3.setText(WeatherUtils.toCelsius(fragment.lowTemp3.getText().toString()));
            // Set here so that the next tap takes the else branch.
            fragment.fahrenheit = false;
            fragment.prefsEditor.putBoolean("mode", false);
            fragment.prefsEditor.commit();
        } else {
            // Restores the stored values from the cache instead of reversing the conversion. This
            // branch also runs while fahrenheit is true if highestView shows "up_temp", and then
            // it only redraws.
            fragment.showCachedWeather(fragment.cityKey);
            fragment.fahrenheit = true;
            fragment.prefsEditor.putBoolean("mode", true);
            fragment.prefsEditor.commit();
        }
    }
}
