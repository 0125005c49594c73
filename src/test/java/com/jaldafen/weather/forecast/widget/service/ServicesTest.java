/*
 * Checks the services behind the notification and the home-screen widgets. Loading the
 * current-location page starts MyNotification. Adding a widget through Robolectric's
 * AppWidgetManager starts that widget's service, which redraws on each ACTION_TIME_TICK from the
 * cached "current" list, holding the city and then a "code-temp-text" condition. The tests read
 * widget views through WidgetHostShadow, which passes a provider-wide update on to every widget
 * id. Ticks fall 30 minutes past noon, when the cache is only redrawn, or exactly at noon, when
 * the forecast for the location fix is fetched first. atMinutesPastNoon sets the local hour by
 * moving the default time zone, and restoreTimeZone puts it back after each test.
 */
package com.jaldafen.weather.forecast.widget.service;

import static com.jaldafen.weather.forecast.widget.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.jaldafen.weather.forecast.widget.R;
import com.jaldafen.weather.forecast.widget.StartActivity;
import com.jaldafen.weather.forecast.widget.TestHost;
import com.jaldafen.weather.forecast.widget.receiver.WidgetReceiver_4_1;
import com.jaldafen.weather.forecast.widget.receiver.WidgetReceiver_4_2;
import com.jaldafen.weather.forecast.widget.utils.PrefsStore;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class ServicesTest {
    private Application app;
    /**
     * JUnit builds a new instance for each test, so this holds the zone that was in effect before
     * atMinutesPastNoon changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The controllers are kept so that fetchesAtNoon can destroy each widget's service before the
     * next widget is added.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestHost.service();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    private void cacheCurrent(String city, String condition) {
        PrefsStore.saveStringList(app, "current", Arrays.asList(city, condition));
    }

    /** Adds the widget as a launcher does and runs the service that it starts. */
    private int addWidget(Class<? extends AppWidgetProvider> receiver, int layout, Class<? extends Service> service) {
        // Creating the widget calls the receiver, which starts the service, and the next assert
        // checks that it was the expected service class.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(receiver, layout);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // The service is created and given start id 1, so it begins listening for ticks.
        services.add(Robolectric.buildService(service, started).create().startCommand(0, 1));
        return id;
    }

    private View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private void assertOpensPager(View view) {
        view.findViewById(R.id.weather_icon).performClick();
        assertEquals(StartActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void currentWeatherStartsTheNotificationWhichShowsItInTheChosenUnit() throws Exception {
        TestHost.locate(30.0, 31.0);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The activity starts the notification service only after the location page has loaded, so
        // this waits for that start.
        TestHost.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyNotification.class.getName(), started.getComponent().getClassName());

        // mode false selects °C before the service reads it.
        app.getSharedPreferences("Data", Context.MODE_PRIVATE).edit().putBoolean("mode", false).commit();
        Robolectric.buildService(MyNotification.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Cairo", text(view, R.id.location));
        assertEquals("20°", text(view, R.id.num));
        assertEquals("Sunny", text(view, R.id.code_now));
        view.findViewById(R.id.weather).performClick();
        assertEquals(StartActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The double dash makes the cached temperature negative. With °C still chosen, -8 °F
        // becomes "-22°", and the notification shows the sign.
        cacheCurrent("Ulan-Ude", "32--8-Sunny");
        Robolectric.buildService(MyNotification.class, started).create().startCommand(0, 2);
        notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("-22°", text(notification.contentView.apply(app, new FrameLayout(app)), R.id.num));
    }

    @Test
    public void widgetsDrawDefaultsThenRedrawTheCachedForecastOnEachMinuteTick() throws Exception {
        int small = addWidget(WidgetReceiver_4_1.class, R.layout.appwidget_1, WidgetService_4_1.class);
        int large = addWidget(WidgetReceiver_4_2.class, R.layout.appwidget, WidgetService_4_2.class);
        // Before anything is cached, the two layouts show different default cities.
        assertEquals("Cabbana", text(widget(small), R.id.city_name));
        assertEquals("Tokyo", text(widget(large), R.id.city_name));
        assertEquals("24°", text(widget(large), R.id.cur_temperature));

        cacheCurrent("Moscow", "16--4-Snow");
        // At 30 minutes past noon the tick only redraws from the cached "Moscow" list.
        atMinutesPastNoon(30);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling the main looper delivers the tick broadcast to the services' receivers.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {small, large}) {
            assertEquals("Moscow", text(widget(id), R.id.city_name));
            assertEquals("-4°", text(widget(id), R.id.cur_temperature));
        }
        // Only the large layout has a condition text, so "Snow" is checked on that one alone.
        assertEquals("Snow", text(widget(large), R.id.cur_weather));
        assertOpensPager(widget(small));
        assertOpensPager(widget(large));
    }

    @Test
    public void widgetsFetchTheForecastForTheLocationAtNoonBeforeRedrawing() throws Exception {
        TestHost.locate(-33.9, 18.4);
        // One widget at a time: two services saving "current" in the same minute interleave
        // PrefsStore's separate commits, and the list they leave may be empty.
        fetchesAtNoon(WidgetReceiver_4_1.class, R.layout.appwidget_1, WidgetService_4_1.class);
        fetchesAtNoon(WidgetReceiver_4_2.class, R.layout.appwidget, WidgetService_4_2.class);
    }

    private void fetchesAtNoon(Class<? extends AppWidgetProvider> receiver, int layout,
            Class<? extends Service> service) throws Exception {
        cacheCurrent("Moscow", "16-23-Snow");
        int id = addWidget(receiver, layout, service);
        // At exactly noon the tick fetches the forecast for the fix (-33.9, 18.4), which the
        // server maps to Cape Town, and that replaces the cached Moscow.
        atMinutesPastNoon(0);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestHost.idleUntil(() -> text(widget(id), R.id.city_name).equals("Cape Town"));
        assertEquals("72°", text(widget(id), R.id.cur_temperature));
        // The fetch also writes the new place back into the "current" cache.
        assertEquals("Cape Town", PrefsStore.loadStringList(app, "current").get(0));
        // Destroying the service means only one widget service handles the next widget's noon
        // tick.
        services.remove(services.size() - 1).destroy();
    }

    /** Moves the default time zone so that the local time is that many minutes past 12:00. */
    private static void atMinutesPastNoon(int minutes) throws InterruptedException {
        // Waiting while the seconds are past 45 leaves time for the zone change and the tick to
        // happen in the same minute.
        while (LocalTime.now(ZoneOffset.UTC).getSecond() > 45) {
            Thread.sleep(500);
        }
        LocalTime utc = LocalTime.now(ZoneOffset.UTC);
        // For UTC 09:17 and 0 minutes, 720 - 557 = 163, and (163 + 720) mod 1440 - 720 = 163 gives
        // GMT+02:43, which is 12:00 local. For UTC 23:50 and 30 minutes, the result is -680, which
        // gives GMT-11:20. The offset always stays within -720 to 719.
        int offset = Math.floorMod(12 * 60 + minutes - (utc.getHour() * 60 + utc.getMinute()) + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }
}
