/*
 * Builds and posts a custom-layout notification with the latest stored weather whenever the
 * service gets a start command. onStartCommand calls showNotification, which reads the "mode" flag
 * from the "Data" preferences and the "current" list from PrefsStore. It splits the second list
 * entry into id, temperature and description and fills a RemoteViews layout whose weather area
 * opens StartActivity when tapped.
 */
package com.jaldafen.weather.forecast.widget.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jaldafen.weather.forecast.widget.R;
import com.jaldafen.weather.forecast.widget.StartActivity;
import com.jaldafen.weather.forecast.widget.utils.PrefsStore;
import com.jaldafen.weather.forecast.widget.utils.WeatherResources;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

import java.util.Date;
import java.util.List;

public class MyNotification extends Service {


    RemoteViews remoteViews;
    NotificationManager notificationManager;
    Notification notification;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private Context context;
    private String cityName, weatherId, temperature, weatherDescription;
    private int weatherIcon;

    public MyNotification() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept because showNotification reads preferences and
        // PrefsStore through it; onCreate runs before any start command, so it is set before use.
        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        // The value returned, which tells the system how to treat the service if it is killed,
        // comes from the base Service implementation.
        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    private void showNotification() {

        preferences = context.getSharedPreferences("Data", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // The list must hold the city name at index 0 and an "id-temperature-description" string
        // at index 1, e.g. "32-75-Sunny" gives id "32", temperature "75" and description "Sunny".
        // A '-' right after the separator is a temperature's minus sign and is kept.
        List<String> list = PrefsStore.loadStringList(context, "current");

        cityName = list.get(0);
        String[] infoArray = list.get(1).split(WeatherUtils.FIELD_SEPARATOR);
        weatherId = infoArray[0];
        weatherDescription = infoArray[2];

        // "mode" is true when never set; true shows the stored temperature unchanged, false passes
        // it through WeatherUtils.toCelsius. With "32-75-Sunny", true shows "75°".
        if (preferences.getBoolean("mode", true)) {
            temperature = infoArray[1];
        } else {
            temperature = WeatherUtils.toCelsius(infoArray[1]);
        }


        // Integer.valueOf throws NumberFormatException if the stored id is not numeric, and
        // nothing in this method catches it.
        weatherIcon = WeatherResources.getWeatherIcon(Integer.valueOf(weatherId));


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        remoteViews = new RemoteViews(getPackageName(), R.layout.weathernotification);


        //setting data for weather
        remoteViews.setTextViewText(R.id.weekday, WeatherUtils.getWeekdayName(new Date()));
        remoteViews.setTextViewText(R.id.location, cityName);
        remoteViews.setTextViewText(R.id.num, temperature + "°");
        remoteViews.setImageViewResource(R.id.notificationIcon, R.mipmap.icon);
        remoteViews.setImageViewResource(R.id.weathericon, WeatherResources.getWeatherIcon(Integer.valueOf(weatherId)));
        remoteViews.setTextViewText(R.id.code_now, weatherDescription);


        //start activity intent from notifications
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("NOTIFICATION", true);
        // NEW_TASK lets the activity start from a non-activity context; with CLEAR_TASK any
        // existing task is cleared, so StartActivity becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The uptime in milliseconds, cast to int, serves as the request code, so calls made at
        // different moments get their own PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras
        // if a request code matches an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.weather, pendingIntent);

        builder.setContent(remoteViews);
        builder.setSmallIcon(R.mipmap.icon);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        notification = builder.build();
        // FLAG_NO_CLEAR is added to the flags the builder set, so the notification is not cleared
        // with the others but a tap still dismisses it.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the fixed id 1 replaces the shown notification instead of adding a
        // second one.
        notificationManager.notify(1, notification);

    }
}
