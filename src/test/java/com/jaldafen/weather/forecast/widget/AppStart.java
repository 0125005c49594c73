/*
 * Boots the app in Robolectric the way the launcher would, then prints the first weather page
 * instead of asserting on it. The splash is set up and the main looper is idled past its delay.
 * The pager is then started from the intent the splash produced, so the printed page comes from
 * the same path a user takes.
 */
package com.jaldafen.weather.forecast.widget;

import static com.jaldafen.weather.forecast.widget.TestHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, outside the default test run: launches the app as the launcher does,
 * with the device's location fix from -Dlat and -Dlon, and prints what the first page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestHost.service();
        // The fix defaults to 48.85, 2.35 when -Dlat or -Dlon is not given, and a value that is
        // not a number makes parseDouble throw.
        TestHost.locate(Double.parseDouble(System.getProperty("lat", "48.85")),
                Double.parseDouble(System.getProperty("lon", "2.35")));
        SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        View page = WeatherPagesTest.shownPage(Robolectric.buildActivity(StartActivity.class, next).setup().get());
        StringBuilder days = new StringBuilder();
        // Each row holds one forecast day's date, high and low view ids, the same ids the fragment
        // binds for day0 to day3.
        for (int[] day : new int[][] {{R.id.day0, R.id.temperature_num0, R.id.temperature_num0_0},
                {R.id.day1, R.id.temperature_num1, R.id.temperature_num1_1},
                {R.id.day2, R.id.temperature_num2, R.id.temperature_num2_2},
                {R.id.day3, R.id.temperature_num3, R.id.temperature_num3_3}}) {
            // With texts D, 77 and 60 this appends "  D 77°/60°", so all four days end up on one
            // line.
            days.append(String.format("  %s %s°/%s°", text(page, day[0]), text(page, day[1]), text(page, day[2])));
        }
        System.out.printf("%n%s, %s: %s° (high %s°, low %s°) %s%n%s%n%n", text(page, R.id.city), text(page, R.id.week),
                text(page, R.id.now_temp), text(page, R.id.highest), text(page, R.id.lowest),
                text(page, R.id.todayweather), days);
    }
}
