/*
 * Downloads the service's currentUrl and, on an HTTP 200 reply, parses the body with
 * WeatherJsonParser.parseAndSaveCity into the service's currentWeatherInfo. Afterwards it posts
 * message 0, which makes the handler start the forecast download.
 */
package com.jaldafen.weather.forecast.widget.service;

import android.util.Log;

import com.jaldafen.weather.forecast.widget.utils.WeatherJsonParser;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

import java.net.HttpURLConnection;
import java.net.URL;

class WidgetService41CurrentTask implements Runnable {
    final WidgetService_4_1 service;

    WidgetService41CurrentTask(WidgetService_4_1 service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) (new URL(this.service.currentUrl)).openConnection();
            // Any other status skips parsing and leaves currentWeatherInfo as it was.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String currentInfo = new String(WeatherUtils.readAllBytes(conn.getInputStream()));
                Log.i("JsonData : ", currentInfo);
                this.service.currentWeatherInfo = WeatherJsonParser.parseAndSaveCity(this.service.context, currentInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent after success, a bad status or an exception alike, so the next step always runs.
        this.service.sendHandlerMessage(0);
    }
}
