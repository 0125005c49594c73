/*
 * Reformats the service's date strings, converts temperatures, tells day from night, checks
 * connectivity, reads streams fully and builds the service's query URLs. Each URL builder writes a
 * select statement, URL-encodes it as UTF-8 and appends it to serviceUrl with format=json. The
 * date helpers expect day, month abbreviation and year separated by single spaces, and they rely
 * on WeatherResources.monthToNumber for the month.
 */
package com.jaldafen.weather.forecast.widget.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherUtils {

    /**
     * Splits the "-"-joined weather entries. A '-' right after a separating '-' is a minus sign
     * and stays with its temperature, so "32--8-Sunny" gives "32", "-8" and "Sunny".
     */
    public static final String FIELD_SEPARATOR = "(?<!-)-";

    /**
     * The weather service's base URL. The system property "weather.service.url" points runs at
     * another server.
     */
    private static String serviceUrl() {
        // Falls back to the built-in endpoint when the property is unset.
        return System.getProperty("weather.service.url", "https://query.yahooapis.com/v1/public/yql");
    }

    public static String toIsoDate(String date) {
        String month, day, year;
        // Input such as "7 Mar YYYY" gives "YYYY-03-7", because the day is not padded. Fewer than
        // three space-separated parts throw ArrayIndexOutOfBoundsException, and an unknown month
        // becomes "01".
        String[] arr = date.split(" ");
        month = WeatherResources.monthToNumber(arr[1]);
        day = arr[0];
        year = arr[2];
        return year + "-" + month + "-" + day;
    }

    public static String toCelsius (String fahrenheit) {
        Float fahrenheitF = Float.valueOf(fahrenheit);
        // The float-minus-int result is divided by the double 1.8, so Math.round returns a long.
        // For example, "100" gives 68/1.8 = 37.8, returned as "38", and "-40" stays "-40". Text
        // that is not a number throws NumberFormatException.
        long celsius = Math.round((fahrenheitF  - 32) / 1.8);
        return celsius +"";
    }

    public static String getWeekdayName(Date date) {
        // "E" gives the short weekday name in the default locale, such as "Mon" in English.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("E");
        return simpleDateformat.format(date);
    }


    public static boolean isDaytime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
        String date = sdf.format(new Date());
        String[] currentDate = date.split(" ");
        // Reads HH, the 24-hour field, in the device's time zone.
        int hour = Integer.valueOf(currentDate[1].split("-")[0]);

        // Hours 7 to 17 count as day, so 06:59 and 18:00 both count as night.
        return hour > 6 && hour < 18;
    }

    public static boolean isWifiConnected(Context context) {
        boolean state = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {

                    // Returns at the first Wi-Fi network that is connected; a network that is only
                    // available does not count.
                    if (networkInfo[i].getTypeName().equals("WIFI") && networkInfo[i].isConnected()) {

                        return true;
                    }
                }
            }
        }
        return state;
    }

    public static byte[] readAllBytes(InputStream inputStream) throws Exception{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Reads 1024-byte chunks until read returns -1 at end of stream.
        while ((n = inputStream.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        bos.close();
        // The caller's stream is closed too, so it cannot be read again after this call.
        inputStream.close();
        return bos.toByteArray();
    }

    public static String getCurrentDate() {
        // Same yyyy-MM-dd form that parseAndSaveCity stores as "cur_date".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date curDate = new Date();
        return sdf.format(curDate);
    }

    public static String toMonthDay(String date) {
        String month, day;
        // Same input as toIsoDate. "7 Mar YYYY" gives "03/7".
        String[] arr = date.split(" ");
        month = WeatherResources.monthToNumber(arr[1]);
        day = arr[0];
        return month + "/" + day;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Any network type in the CONNECTED state counts, not only Wi-Fi.
                for (NetworkInfo anInfo : info)
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * Takes the "lat-lon" string from getCoordinates. "28.61-77.2" becomes text="(28.61,77.2)"
     * inside the query. Only the joining '-', which follows a digit, is split on, so "40.71--74.01"
     * keeps the sign of its longitude.
     */
    public static String buildWoeidQueryUrl (String coordinates) {

        String queryString = "";
        // A string without a digit followed by '-' leaves a single part, and parsedCoords[1] then
        // throws ArrayIndexOutOfBoundsException. A null coordinates string throws
        // NullPointerException.
        String[] parsedCoords = coordinates.split("(?<=\\d)-");
        String encodedQuery = "";

        queryString = "select * from weather.forecast where woeid in (SELECT woeid FROM geo.places WHERE text=\"(" + parsedCoords[0] + "," + parsedCoords[1] + ")\")";


        try {
            // URLEncoder turns spaces into '+' and double quotes into %22, so the whole statement
            // fits in one query parameter.
            encodedQuery = URLEncoder.encode(queryString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // format=json asks for a JSON reply instead of the default format.
        queryString = serviceUrl() + "?q=" + encodedQuery + "&format=json";

        return queryString;
    }


    public static String buildPlaceSearchUrl(String place) {
        //select * from geo.places where text="delhi"
        String queryString = "";
        String encodedQuery = "";

        // The place text goes inside double quotes. For example, "delhi" gives text="delhi".
        queryString = "select * from geo.places where text=\""+ place+"\"";

        try {
            encodedQuery = URLEncoder.encode(queryString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        queryString = serviceUrl() + "?q=" + encodedQuery + "&format=json";
        return queryString;
    }

    public static String buildForecastUrl(String woeid) {
        // The woeid is appended as given, without quotes.
        String queryString = "select * from weather.forecast where woeid="+woeid;
        String encodedQuery = "";

        try {
            encodedQuery = URLEncoder.encode(queryString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String baseUrl = serviceUrl();
        String urlStr = baseUrl + "?q="+encodedQuery+"&format=json";

        return urlStr;
    }

}
