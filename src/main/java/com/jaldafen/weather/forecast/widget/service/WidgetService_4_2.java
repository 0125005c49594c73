/*
 * Keeps the widgets served by WidgetReceiver_4_2 filled with the stored weather, its description
 * and the current time and date. A start command draws them once. After that the time-tick
 * receiver registered in onCreate redraws them every minute and, at 06:00 and 12:00, starts a
 * reload: coordinates go into currentUrl, the handler calls fetchForecast, a background thread
 * saves new data under "current", and a handler message calls updateWidget. The receiver, handler
 * and tasks share this instance's package-private fields.
 */
package com.jaldafen.weather.forecast.widget.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.jaldafen.weather.forecast.widget.R;
import com.jaldafen.weather.forecast.widget.StartActivity;
import com.jaldafen.weather.forecast.widget.receiver.WidgetReceiver_4_2;
import com.jaldafen.weather.forecast.widget.utils.PrefsStore;
import com.jaldafen.weather.forecast.widget.utils.WeatherResources;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WidgetService_4_2 extends Service {

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    /**
     * Assigned in onStartCommand, not onCreate; updateWidget and the tasks read it, so a start
     * command must have run first.
     */
    Context context;
    /**
     * Holds the coordinates from LocationHelper; fetchForecast turns them into forecastUrl.
     */
    String currentUrl;

    String weatherId, cityName, temperature, weatherDescription;


    public WidgetService_4_2() {

    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // The time-tick broadcast only reaches receivers registered in code, so it is registered
        // here and unregistered in onDestroy.
        registerReceiver(timeTickReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(timeTickReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = getApplicationContext();
        // No try here, so a runtime exception from updateWidget leaves onStartCommand.
        updateWidget();

        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }


    final void updateWidget() {

        preferences = context.getSharedPreferences("Data", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.appwidget);

        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("NOTIFICATION", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.weather_icon, pi);

        List<String> list = PrefsStore.loadStringList(context, "current");

        // With nothing stored yet, fixed placeholder values are shown instead of failing.
        if (list != null && list.size() > 0) {
            String[] infoArray = list.get(1).split(WeatherUtils.FIELD_SEPARATOR);
            // "mode" is true when never set; true keeps the stored temperature, false converts it
            // with WeatherUtils.toCelsius.
            if (preferences.getBoolean("mode", true)) {
                cityName = list.get(0);
                weatherId = infoArray[0];
                temperature = infoArray[1];
                weatherDescription = infoArray[2];
            } else {
                cityName = list.get(0);
                weatherId = infoArray[0];
                temperature = WeatherUtils.toCelsius(infoArray[1]);
                weatherDescription = infoArray[2];
            }
        } else {
            cityName = "Tokyo";
            weatherId = "1";
            temperature = "24";
            weatherDescription = "Sunny";

        }


        temperature = temperature + "°";

        views.setTextViewText(R.id.current_time, new SimpleDateFormat("HH:mm").format(new Date()));
        // On 7 March this gives "03/07"; the weekday below is followed by a comma.
        views.setTextViewText(R.id.current_date, new SimpleDateFormat("MM/dd").format(new Date()));
        views.setTextViewText(R.id.cur_week, WeatherUtils.getWeekdayName(new Date()) + ",");
        views.setTextViewText(R.id.city_name, cityName);
        views.setTextViewText(R.id.cur_weather, weatherDescription);
        views.setTextViewText(R.id.cur_temperature, temperature);
        // Integer.valueOf throws NumberFormatException on a non-numeric id.
        views.setImageViewResource(R.id.weather_icon, WeatherResources.getWeatherIcon(Integer.valueOf(weatherId)));

        ComponentName myWidget = new ComponentName(WidgetService_4_2.this, WidgetReceiver_4_2.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(WidgetService_4_2.this);
        // Updating by ComponentName sets these views on every placed widget of this provider.
        manager.updateAppWidget(myWidget, views);

    }


    /**
     * Field initializers run when the object is built, before onCreate, so registerReceiver gets
     * an existing receiver.
     */
    private BroadcastReceiver timeTickReceiver = new WidgetService42TimeTickReceiver(this);


    private Handler handler = new WidgetService42Handler(this);

    /**
     * Routing through the handler makes steps started on download threads finish on the handler's
     * thread.
     */
    void sendHandlerMessage(int s) {
        Message msg = new Message();
        msg.what = s;
        handler.sendMessage(msg);
    }

    String currentWeatherInfo;

    private Runnable currentTask = new WidgetService42CurrentTask(this);


    String forecastUrl;

    void fetchForecast(String coordinates) {
        forecastUrl = WeatherUtils.buildWoeidQueryUrl(coordinates);
        // A null URL means no download and no redraw message; otherwise each call starts a new
        // thread.
        if (forecastUrl != null) new Thread(forecastTask).start();
    }


    private Runnable forecastTask = new WidgetService42ForecastTask(this);

}
