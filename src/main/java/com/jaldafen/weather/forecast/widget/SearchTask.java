/*
 * Runs a place search off the main thread: opens searchUrl as HTTPS and, on a 200 response, reads
 * the body and replaces searchResults with the list parsePlaces returns. Exceptions are printed
 * and swallowed, and message 0 is sent afterwards either way.
 */
package com.jaldafen.weather.forecast.widget;

import com.jaldafen.weather.forecast.widget.utils.WeatherJsonParser;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class SearchTask implements Runnable {
    private final SearchActivity searchActivity;
    SearchTask(SearchActivity activity) {
        this.searchActivity = activity;
    }
    @Override
    public void run() {
        try {
            URL url = new URL(searchActivity.searchUrl);
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
            // Any other status leaves the previous results untouched.
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] bytes = WeatherUtils.readAllBytes(httpsURLConnection.getInputStream());
                // Uses the platform default charset, which is UTF-8 on Android.
                String jsonString = new String(bytes);
                searchActivity.searchResults.clear();
                searchActivity.searchResults = WeatherJsonParser.parsePlaces(searchActivity.searchResults, jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchActivity.sendMessage(0);
    }
}
