/*
 * Runs on a worker thread started by CityWeatherFragment.fetchWeather. It requests fragment.url
 * over HTTPS, and on a 200 response it passes the body to WeatherJsonParser.saveForecast under the
 * city key and stores the result in dataLoaded. Whether the request succeeds or throws, it then
 * sends message 2 for UpdateHandler.
 */
package com.jaldafen.weather.forecast.widget.fragment;

import android.util.Log;

import com.jaldafen.weather.forecast.widget.utils.WeatherJsonParser;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class FetchTask implements Runnable {
    final CityWeatherFragment fragment;

    FetchTask(CityWeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(this.fragment.url);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                byte[] bytes = WeatherUtils.readAllBytes(urlConnection.getInputStream());
                String json = new String(bytes);
                Log.i("JsonData : ", "" + json);
                this.fragment.dataLoaded = WeatherJsonParser.saveForecast(this.fragment.context, json, String.valueOf(this.fragment.cityKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.fragment.sendMessage(2);
    }
}
