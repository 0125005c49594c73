/*
 * Turns JSON replies from the weather service into strings and saves them to SharedPreferences.
 * parseAndSaveCity stores a city name in the "DATA" file and returns a key-name pair. parsePlaces
 * fills a caller's list with place entries. saveCurrentWeather and saveForecast each flatten a
 * channel into seven '-'-joined strings (city, current condition, five forecast days) and pass
 * them to PrefsStore.saveStringList, from which WeatherUtils.FIELD_SEPARATOR splits them back.
 * Parse errors are printed and reported as null or false instead of being thrown.
 */
package com.jaldafen.weather.forecast.widget.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherJsonParser {


    public static String parseAndSaveCity(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The clear and the date put take effect only at the commit on the success path. When
        // parsing fails, the editor is dropped and "DATA" keeps its old contents.
        editor.clear();

        // Today's date as yyyy-MM-dd in the default locale.
        editor.putString("cur_date", WeatherUtils.getCurrentDate());

        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException when the key is missing, and the catch below turns
            // that into null.
            String key = jsonObject.getString("key");
            String localizedName = jsonObject.getString("localizedName");
            if (key != null && localizedName != null) {
                editor.putString("city", localizedName);
                editor.commit();
                // For example, {"key":"k7","localizedName":"Paris"} returns "k7-Paris" and stores
                // "Paris" under "city".
                return key + "-" + localizedName;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getJsonType(String str) {
        final String JSON_TYPE_OBJECT = "JSON_TYPE_OBJECT";
        final String JSON_TYPE_ARRAY = "JSON_TYPE_ARRAY";
        final String JSON_TYPE_ERROR = "dontKnow";

        // Only the first character is looked at. An empty string throws
        // StringIndexOutOfBoundsException.
        char first = str.substring(0, 1).toCharArray()[0];

        // A JSONObject's toString starts with '{' and a JSONArray's with '['. Any other value,
        // such as a plain string, gives "dontKnow".
        if (first == '{') {
            return JSON_TYPE_OBJECT;
        } else if (first == '[') {
            return JSON_TYPE_ARRAY;
        } else return JSON_TYPE_ERROR;
    }

    /**
     * Clears list, then adds "name-woeid-country" entries such as "Delhi-12-India". A hyphen in a
     * name or country becomes a non-breaking hyphen (U+2011), which looks the same, so only the
     * separators split the entry. "place" may be a single object or an array. The list must be
     * non-null whenever a place is present. Returns null when place is neither kind.
     */
    public static List parsePlaces(List list, String jsonData) {

        try {
            if (list != null) {
                // Entries from an earlier call are removed, so the list holds only this reply's
                // places.
                list.clear();
            }

            JSONObject obj = new JSONObject(jsonData);
            JSONObject query = obj.getJSONObject("query");
            JSONObject results = query.getJSONObject("results");


            // A missing "place" throws JSONException. The list is then returned cleared but
            // otherwise empty.
            String jType = getJsonType(results.get("place").toString());

            if (jType.equals("JSON_TYPE_ARRAY")) {
                JSONArray placeJsonArr = results.getJSONArray("place");
                if (placeJsonArr.length() > 0) {
                    for (int i = 0; i < placeJsonArr.length(); i++) {

                        JSONObject placeObj = placeJsonArr.getJSONObject(i);

                        String name = placeObj.getString("name");
                        String woeid = placeObj.getString("woeid");
                        String country = placeObj.getJSONObject("country").getString("content");
                        list.add(name.replace('-', '\u2011') + "-" + woeid + "-" + country.replace('-', '\u2011'));

                    }
                }
            } else if (jType.equals("JSON_TYPE_OBJECT")) {
                JSONObject placeObj = results.getJSONObject("place");
                String name = placeObj.getString("name");
                String woeid = placeObj.getString("woeid");
                String country = placeObj.getJSONObject("country").getString("content");

                list.add(name.replace('-', '\u2011') + "-" + woeid + "-" + country.replace('-', '\u2011'));
            } else {
                // The caller receives null rather than the cleared list.
                list = null;
            }

        } catch (JSONException e) {
            // Entries added before the failure stay. For example, in an array of three places
            // where the second lacks "woeid", only the first is returned.
            e.printStackTrace();
        }

        return list;
    }

    public static boolean saveCurrentWeather(Context context, String data, String key) {

        int i = 0;
        boolean state = false;

        List weatherList = new ArrayList();

        try {
            JSONObject obj = new JSONObject(data);

            JSONObject query = obj.getJSONObject("query");
            JSONObject results = query.getJSONObject("results");
            JSONObject channel = results.getJSONObject("channel");

            JSONObject item = channel.getJSONObject("item");

            // Entry 0 is the city name.
            weatherList.add(channel.getJSONObject("location").getString("city"));

            JSONObject condition = item.getJSONObject("condition");

            // Entry 1 joins code, temperature and text. A temperature of "-3" gives
            // "<code>--3-<text>", which FIELD_SEPARATOR splits back with the sign kept.
            weatherList.add(condition.getString("code") + "-" + condition.getString("temp") + "-" + condition.getString("text"));


            JSONArray forecast = item.getJSONArray("forecast");

            // Exactly five days are read. A shorter forecast array throws JSONException here,
            // before anything is saved, so the method returns false and storage is unchanged.
            for (i = 0; i < 5; i++) {

                JSONObject f = forecast.getJSONObject(i);
                String code = f.getString("code");
                // Entries 2 to 6 each join date, day, code, high, low and text.
                weatherList.add(f.getString("date") + "-" + f.getString("day") + "-" + code + "-" + f.getString("high") + "-" + f.getString("low") + "-" + f.getString("text"));
            }

            // Stores 0 under the caller's key in "PositionList". The list itself always goes to
            // the fixed key "current", replacing whatever was saved there.
            PrefsStore.savePositionInt(context, key, 0);
            PrefsStore.saveStringList(context, "current", weatherList);

            // Reached only after both saves, so true means the full seven-entry list was stored.
            state = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return state;
    }

    public static boolean saveForecast(Context context, String data, String key) {

        int i = 0;
        boolean state = false;

        List weatherList = new ArrayList();

        try {
            JSONObject obj = new JSONObject(data);

            JSONObject query = obj.getJSONObject("query");
            JSONObject results = query.getJSONObject("results");
            JSONObject channel = results.getJSONObject("channel");


            // Current weather
            JSONObject item = channel.getJSONObject("item");

            //Forecast
            JSONArray forecast = item.getJSONArray("forecast");
            //Location
            weatherList.add(channel.getJSONObject("location").getString("city"));

            // Condition
            JSONObject condition = item.getJSONObject("condition");
            // Same layout as saveCurrentWeather: city first, then this condition entry, then five
            // forecast entries.
            weatherList.add(condition.getString("code") + "-" + condition.getString("temp") + "-" + condition.getString("text"));

            for (i = 0; i < 5; i++) {

                JSONObject f = forecast.getJSONObject(i);
                String code = f.getString("code");
                weatherList.add(f.getString("date") + "-" + f.getString("day") + "-" + code + "-" + f.getString("high") + "-" + f.getString("low") + "-" + f.getString("text"));
            }


            // Unlike saveCurrentWeather, the list is stored under the caller's key and no position
            // value is written.
            PrefsStore.saveStringList(context, key, weatherList);
            state = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return state;
    }

}
