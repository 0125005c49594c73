/*
 * Runs on a worker thread started by WeatherFragment.fetchWeather. It downloads the fragment's
 * jsonUrl over HTTPS and saves the parsed weather under "current". It sets hasWeather and then
 * posts message 1, so WeatherHandler updates the UI on its own thread.
 */
package com.jaldafen.weather.forecast.widget.fragment;

import android.util.Log;

import com.jaldafen.weather.forecast.widget.utils.WeatherJsonParser;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class FetchRunnable implements Runnable {
    final WeatherFragment fragment;

    FetchRunnable(WeatherFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        HttpsURLConnection conn = null;

        try {
            URL url = new URL(fragment.jsonUrl);
            // A URL that is not https makes this cast throw, and the catch below takes it.
            conn = (HttpsURLConnection) url.openConnection();

            int response = conn.getResponseCode();


            if (response == HttpURLConnection.HTTP_OK) {
                byte[] jbytes = WeatherUtils.readAllBytes(conn.getInputStream());
                // Decodes the bytes with the platform default charset.
                String jsonData = new String(jbytes);
                Log.i("JsonData : ", "" + jsonData);
                fragment.hasWeather = WeatherJsonParser.saveCurrentWeather(WeatherFragment.appContext, jsonData , "current");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Runs after success, a non-OK response or an exception alike. In the last two cases
        // hasWeather keeps its earlier value.
        fragment.postMessage(1);
    }
}
