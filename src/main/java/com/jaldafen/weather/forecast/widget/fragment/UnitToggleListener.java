package com.jaldafen.weather.forecast.widget.fragment;

import android.view.View;

import com.jaldafen.weather.forecast.widget.R;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

/**
 * Switches between converted and cached temperatures and persists the choice under "mode", which
 * loadData reads next time.
 */
class UnitToggleListener implements View.OnClickListener{
    final WeatherFragment fragment;

    UnitToggleListener(WeatherFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        // The conversion applies toCelsius to the text on screen, so it runs only from the state
        // showWeather leaves (fahrenheit true). It also requires highText to no longer read
        // "up_temp". Otherwise the else branch rebinds from the cache.
        if(fragment.fahrenheit && !fragment.highText.getText().toString().equals("up_temp"))
        {
            fragment.unitIcon.setImageResource(R.mipmap.she);
            fragment.nowTemp.setText(WeatherUtils.toCelsius(fragment.nowTemp.getText().toString()));
            fragment.highText.setText(WeatherUtils.toCelsius(fragment.highText.getText().toString()));
            fragment.lowText.setText(WeatherUtils.toCelsius(fragment.lowText.getText().toString()));
            fragment.temp0.setText(WeatherUtils.toCelsius(fragment.temp0.getText().toString()));
            fragment.temp0Alt.setText(WeatherUtils.toCelsius(fragment.temp0Alt.getText().toString()));
            fragment.temp1.setText(WeatherUtils.toCelsius(fragment.temp1.getText().toString()));
            fragment.temp1Alt.setText(WeatherUtils.toCelsius(fragment.temp1Alt.getText().toString()));
            fragment.temp2.setText(WeatherUtils.toCelsius(fragment.temp2.getText().toString()));
            fragment.temp2Alt.setText(WeatherUtils.toCelsius(fragment.temp2Alt.getText().toString()));
            fragment.temp3.setText(WeatherUtils.toCelsius(fragment.temp3.getText().toString()));
            fragment.temp3Alt.setText(WeatherUtils.toCelsius(fragment.temp3Alt.getText().toString()));
            // fahrenheit false, together with "mode" false, makes loadData call
            // showWeatherConverted on the next refresh.
            fragment.fahrenheit = false;
            fragment.prefsEditor.putBoolean("mode",false);
            fragment.prefsEditor.commit();
        }
        else {
            // Rebinding from the cache restores the stored values exactly instead of reversing the
            // conversion.
            fragment.showWeather();
            fragment.fahrenheit = true;
            fragment.prefsEditor.putBoolean("mode",true);
            fragment.prefsEditor.commit();
        }
    }
}
