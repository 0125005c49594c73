/*
 * Maps weather codes and month abbreviations to app values. getWeatherIcon picks a mipmap icon for
 * a numeric code, getWeatherBackground picks a day or night background from the code and
 * WeatherUtils.isDaytime, and monthToNumber turns a three-letter month into a two-digit string for
 * WeatherUtils' date formatters. Unknown input falls back to a default in each method rather than
 * throwing; only a null month throws.
 */
package com.jaldafen.weather.forecast.widget.utils;

import com.jaldafen.weather.forecast.widget.R;

public class WeatherResources {


    public static int getWeatherIcon(int weatherCode) {
        // Returned for any code without a case. The cases cover every code from 0 to 47, so only
        // values outside that range, such as -1 or 48, reach this default.
        int iconId = R.mipmap.x32;
        switch (weatherCode) {
            // Each code maps to the icon named x plus the code, padded to two digits for 0 to 9 (8
            // gives x08), except code 45. Case order has no effect on the result.
            case 19:
                iconId = R.mipmap.x19;
                break;
            case 20:
                iconId = R.mipmap.x20;
                break;
            case 16:
                iconId = R.mipmap.x16;
                break;
            case 8:
                iconId = R.mipmap.x08;
                break;
            case 9:
                iconId = R.mipmap.x09;
                break;
            case 34:
                iconId = R.mipmap.x34;
                break;
            case 4:
                iconId = R.mipmap.x04;
                break;
            case 41:
                iconId = R.mipmap.x41;
                break;
            case 22:
                iconId = R.mipmap.x22;
                break;
            case 15:
                iconId = R.mipmap.x15;
                break;

            case 10:
                iconId = R.mipmap.x10;
                break;

            case 14:
                iconId = R.mipmap.x14;
                break;
            case 33:
                iconId = R.mipmap.x33;
                break;
            case 13:
                iconId = R.mipmap.x13;
                break;
            case 11:
                iconId = R.mipmap.x11;
                break;
            case 35:
                iconId = R.mipmap.x35;
                break;
            case 47:
                iconId = R.mipmap.x47;
                break;
            case 40:
                iconId = R.mipmap.x40;
                break;
            case 44:
                iconId = R.mipmap.x44;
                break;
            case 17:
                iconId = R.mipmap.x17;
                break;
            case 21:
                iconId = R.mipmap.x21;
                break;
            case 27:
                iconId = R.mipmap.x27;
                break;
            case 26:
                iconId = R.mipmap.x26;
                break;
            case 36:
                iconId = R.mipmap.x36;
                break;

            case 3:
                iconId = R.mipmap.x03;
                break;
            case 43:
                iconId = R.mipmap.x43;
                break;

            case 24:
                iconId = R.mipmap.x24;
                break;

            case 0:
                iconId = R.mipmap.x00;
                break;

            case 5:
                iconId = R.mipmap.x05;
                break;

            case 1:
                iconId = R.mipmap.x01;
                break;
            case 6:
                iconId = R.mipmap.x06;
                break;

            case 42:
                iconId = R.mipmap.x42;
                break;

            case 12:
                iconId = R.mipmap.x12;
                break;

            case 2:
                iconId = R.mipmap.x02;
                break;
            case 7:
                iconId = R.mipmap.x07;
                break;
            case 18:
                iconId = R.mipmap.x18;
                break;
            case 29:
                iconId = R.mipmap.x29;
                break;
            case 30:
                iconId = R.mipmap.x30;
                break;
            case 25:
                iconId = R.mipmap.x25;
                break;
            case 23:
                iconId = R.mipmap.x23;
                break;
            case 46:
                iconId = R.mipmap.x46;
                break;

            case 31:
                iconId = R.mipmap.x31;
                break;
            case 28:
                iconId = R.mipmap.x28;
                break;
            case 32:
                iconId = R.mipmap.x32;
                break;
            case 37:
                iconId = R.mipmap.x37;
                break;
            case 38:
                iconId = R.mipmap.x38;
                break;
            case 39:
                iconId = R.mipmap.x39;
                break;
            // Code 45 has no icon of its own here and shares x47 with code 47.
            case 45:
                iconId = R.mipmap.x47;
                break;

        }
        return iconId;
    }


    public static String monthToNumber(String month) {
        // Also the result for any text that matches no case, such as "January" or "jan", because
        // the String switch compares with equals and is case-sensitive.
        String monthNum = "01";

        // A null month throws NullPointerException here.
        switch (month) {
            case "Jan":
                monthNum = "01";
                break;
            case "Feb":
                monthNum = "02";
                break;
            case "Mar":
                monthNum = "03";
                break;
            case "Apr":
                monthNum = "04";
                break;
            case "May":
                monthNum = "05";
                break;
            case "Jun":
                monthNum = "06";
                break;
            case "Jul":
                monthNum = "07";
                break;
            case "Aug":
                monthNum = "08";
                break;
            case "Sep":
                monthNum = "09";
                break;
            case "Oct":
                monthNum = "10";
                break;
            case "Nov":
                monthNum = "11";
                break;
            case "Dec":
                monthNum = "12";
                break;
        }


        return monthNum;
    }

    public static int getWeatherBackground(int weatherCode) {

        // Every branch below overwrites this, so the initial value is never returned.
        int backgroundId = R.mipmap.sunnyday;
        switch (weatherCode) {

            // Codes 0 to 18, 25 to 30, 33, 35, 37 to 43 and 45 to 47 use the cloudy pair. With the
            // group below, every code from 0 to 47 is listed.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 33:
            case 35:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 45:
            case 46:
            case 47:

                // isDaytime reads the clock on each call, so the same code gives a different image
                // by time of day. For example, code 5 at 10:00 gives cloudy and at 20:00 gives
                // cloudynight.
                backgroundId = WeatherUtils.isDaytime() ? R.mipmap.cloudy : R.mipmap.cloudynight;


                break;
            // Codes 19 to 24, 31, 32, 34, 36 and 44 give the same result as the default branch
            // below.
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 31:
            case 32:
            case 34:
            case 36:
            case 44:

                backgroundId = WeatherUtils.isDaytime() ? R.mipmap.sunnyday : R.mipmap.sunnynight;
                break;
            default:
                // Codes outside 0 to 47 fall back to the sunny pair.
                backgroundId = WeatherUtils.isDaytime() ? R.mipmap.sunnyday : R.mipmap.sunnynight;
                break;

        }

        return backgroundId;
    }

}
