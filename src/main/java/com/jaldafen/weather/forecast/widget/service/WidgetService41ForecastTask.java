/*
 * Downloads the service's forecastUrl and, on HTTP 200, saves the body with
 * WeatherJsonParser.saveCurrentWeather under "current", the key updateWidget loads. It then posts
 * message 1 so the handler redraws the widget.
 */
package com.jaldafen.weather.forecast.widget.service;

import android.util.Log;

import com.jaldafen.weather.forecast.widget.utils.WeatherJsonParser;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

import java.net.HttpURLConnection;
import java.net.URL;

class WidgetService41ForecastTask implements Runnable {
    final WidgetService_4_1 service;

    WidgetService41ForecastTask(WidgetService_4_1 service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection)(new URL(this.service.forecastUrl)).openConnection();
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String forecastInfo = new String(WeatherUtils.readAllBytes(conn.getInputStream()));
                Log.i("JsonData : ", forecastInfo);
                WeatherJsonParser.saveCurrentWeather(this.service.context, forecastInfo, "current");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted even when the request failed, so the widget is redrawn from the data stored
        // earlier.
        this.service.sendHandlerMessage(1);
    }
}
