/*
 * Shows today's weather and a four-day forecast from the cached "current" list, in raw or
 * toCelsius-converted form. When the fragment is visible and its view exists, loadData shows the
 * cache if its first day is today. Otherwise fetchFromNetwork resolves coordinates and posts
 * message 0 to WeatherHandler. The handler calls fetchWeather, which starts FetchRunnable on a new
 * thread; it saves fresh data and posts 1, and the handler then shows the weather or the reload
 * layout. The listeners and handler read package fields such as coordinates, hasWeather,
 * fahrenheit and the layouts directly.
 */
package com.jaldafen.weather.forecast.widget.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldafen.weather.forecast.widget.R;
import com.jaldafen.weather.forecast.widget.service.MyNotification;
import com.jaldafen.weather.forecast.widget.utils.LocationHelper;
import com.jaldafen.weather.forecast.widget.utils.MainApplication;
import com.jaldafen.weather.forecast.widget.utils.PrefsStore;
import com.jaldafen.weather.forecast.widget.utils.WeatherResources;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class WeatherFragment extends LazyFragment {

    private View rootView;
    /**
     * Static so FetchRunnable can pass it to the parser; it is assigned in onCreateView before any
     * load.
     */
    static Context appContext;
    private FrameLayout parentLayout;
    /**
     * Written by fetchFromNetwork and read by WeatherHandler when message 0 arrives.
     */
    String coordinates= null;
    String jsonUrl = null;
    /**
     * Written on the worker thread by FetchRunnable and read by WeatherHandler only after message
     * 1.
     */
    boolean hasWeather = false;
    /**
     * The handler is made when the fragment is constructed, so messages run on that thread's
     * looper, including those posted from the worker thread.
     */
    private Handler handler = new WeatherHandler(this);
    /**
     * One Runnable instance is reused by every thread that fetchWeather starts.
     */
    private Runnable fetchTask = new FetchRunnable(this);
    /**
     * Set only after initViews so lazyLoad never binds into views that were not looked up yet.
     */
    private boolean viewCreated;

    private TextView weekText;
    private ImageView todayIcon;
    private ImageView icon0;
    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private TextView day0Label;
    private TextView day1Label;
    private TextView day2Label;
    private TextView day3Label;
    TextView temp0;
    TextView temp1;
    TextView temp2;
    TextView temp3;
    TextView temp0Alt;
    TextView temp1Alt;
    TextView temp2Alt;
    TextView temp3Alt;
    private TextView unit0Alt;
    private TextView unit1Alt;
    private TextView unit2Alt;
    private TextView unit3Alt;
    private TextView unit0;
    private TextView unit1;
    private TextView unit2;
    private TextView unit3;

    /**
     * True while the raw cached values are on screen and false after a toCelsius conversion.
     * UnitToggleListener reads it to pick its branch.
     */
    boolean fahrenheit = true;
    TextView highText;
    TextView lowText;
    TextView nowTemp;
    ImageView unitIcon;
    private TextView todayTemp;
    private TextView cityText;
    private SharedPreferences prefs;
    private LinearLayout currentLayout;
    /**
     * Editor for the "Data" preferences; UnitToggleListener commits "mode" through it.
     */
    SharedPreferences.Editor prefsEditor;
    private View.OnClickListener unitClickListener = new UnitToggleListener(this);
    RelativeLayout loadingLayout, weatherLayout, reloadLayout;


    /**
     * Safe to call from the worker thread because the handler delivers the message on its own
     * looper.
     */
    void postMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * coordinates is the "lat-lon" string from LocationHelper. If buildWoeidQueryUrl returns null,
     * no thread starts and message 1 is never posted. The thread reads the URL from jsonUrl, not from
     * a parameter.
     */
    void fetchWeather(String coordinates) {
        jsonUrl = WeatherUtils.buildWoeidQueryUrl(coordinates);
        if (jsonUrl != null)
            new Thread(fetchTask).start();
    }

    /**
     * Cached list layout: 0 city name, 1 "iconCode-temp", 2 first day with week text at 1, high at
     * 3, low at 4 and today text at 5, then 3 to 6 the next four days. A '-' right after the
     * separating '-' is a minus sign and stays with its temperature.
     */
    private void bindCurrentWeather(List list){
        cityText.setText((CharSequence) list.get(0));
        // For example a field 1 of "32-75" gives icon code 32 for both the background and the
        // icon, and 75 as the current temperature.
        String [] splits = ((String) list.get(1)).split(WeatherUtils.FIELD_SEPARATOR);
        String [] days = ((String) list.get(2)).split(WeatherUtils.FIELD_SEPARATOR);
        weekText.setText(days[1]);
        nowTemp.setText(splits[1]);
        unitIcon.setImageResource(R.mipmap.she);
        highText.setText(days[3]);
        lowText.setText(days[4]);
        todayTemp.setText(days[5]);
        parentLayout.setBackgroundResource(WeatherResources.getWeatherBackground(Integer.valueOf(splits[0])));
        todayIcon.setImageResource(WeatherResources.getWeatherIcon(Integer.valueOf(splits[0])));
    }

    /**
     * Day entry fields: 0 date for toMonthDay, 2 icon code, 3 and 4 the two temperatures. unit and
     * unitAlt get only the degree sign.
     */
    private void bindForecastDay(List list , int index , TextView dayLabel , TextView temp , TextView tempAlt , TextView unit  ,TextView unitAlt ,ImageView icon){
        // For example the entry "D-x-30-70-55" (with D a date string) shows toMonthDay(D), icon
        // 30, 70 in temp and 55 in tempAlt.
        String [] splits = ((String) list.get(index)).split(WeatherUtils.FIELD_SEPARATOR);
        dayLabel.setText(WeatherUtils.toMonthDay(splits[0]));
        temp.setText(splits[3]);
        tempAlt.setText(splits[4]);
        unit.setText("°");
        unitAlt.setText("°");
        icon.setImageResource(WeatherResources.getWeatherIcon(Integer.valueOf(splits[2])));
    }

    /**
     * Same as bindCurrentWeather except nowTemp, highText and lowText go through toCelsius;
     * todayTemp stays as cached.
     */
    private void bindCurrentWeatherConverted(List list){
        cityText.setText((CharSequence) list.get(0));
        String [] splits = ((String) list.get(1)).split(WeatherUtils.FIELD_SEPARATOR);
        String [] days = ((String) list.get(2)).split(WeatherUtils.FIELD_SEPARATOR);
        weekText.setText(days[1]);
        nowTemp.setText(WeatherUtils.toCelsius(splits[1]));
        unitIcon.setImageResource(R.mipmap.she);
        highText.setText(WeatherUtils.toCelsius(days[3]));
        lowText.setText(WeatherUtils.toCelsius(days[4]));
        todayTemp.setText(days[5]);
        parentLayout.setBackgroundResource(WeatherResources.getWeatherBackground(Integer.valueOf(splits[0])));
        todayIcon.setImageResource(WeatherResources.getWeatherIcon(Integer.valueOf(splits[0])));
    }

    /**
     * Same fields as bindForecastDay, with both temperatures passed through toCelsius.
     */
    private void bindForecastDayConverted(List list , int index , TextView dayLabel , TextView temp , TextView tempAlt , TextView unit  ,TextView unitAlt ,ImageView icon){
        String [] splits = ((String) list.get(index)).split(WeatherUtils.FIELD_SEPARATOR);
        dayLabel.setText(WeatherUtils.toMonthDay(splits[0]));
        temp.setText(WeatherUtils.toCelsius(splits[3]));
        tempAlt.setText(WeatherUtils.toCelsius(splits[4]));
        unit.setText("°");
        unitAlt.setText("°");
        icon.setImageResource(WeatherResources.getWeatherIcon(Integer.valueOf(splits[2])));
    }

    /**
     * Needs rootView and appContext set first, so it runs from onCreateView after inflation. It
     * looks up every view, sets the asset typefaces and wires the unit toggle and reload
     * listeners.
     */
    private void initViews(){

        Typeface robotoRegular = Typeface.createFromAsset(appContext.getAssets(),"fonts/roboto_regular.ttf");
        Typeface robotoThin = Typeface.createFromAsset(appContext.getAssets(),"fonts/Roboto-Thin.ttf");
        Typeface robotoLight = Typeface.createFromAsset(appContext.getAssets(),"fonts/Roboto-Light.ttf");

        cityText = (TextView) rootView.findViewById(R.id.city);
        cityText.setTypeface(robotoRegular);
        weekText = (TextView) rootView.findViewById(R.id.week);
        weekText.setTypeface(robotoLight);

        todayIcon = (ImageView) rootView.findViewById(R.id.todayIcon);

        todayTemp = (TextView) rootView.findViewById(R.id.todayweather);
        todayTemp.setTypeface(robotoRegular);

        highText = (TextView) rootView.findViewById(R.id.highest);
        lowText = (TextView) rootView.findViewById(R.id.lowest);
        highText.setTypeface(robotoLight);
        lowText.setTypeface(robotoLight);

        nowTemp = (TextView) rootView.findViewById(R.id.now_temp);
        nowTemp.setTypeface(robotoThin);

        unitIcon = (ImageView) rootView.findViewById(R.id.unit);

        currentLayout = (LinearLayout) rootView.findViewById(R.id.cur);
        currentLayout.setOnClickListener(unitClickListener);
        weatherLayout = (RelativeLayout) rootView.findViewById(R.id.weather);
        parentLayout = (FrameLayout) rootView.findViewById(R.id.parent);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.onload);
        reloadLayout = (RelativeLayout) rootView.findViewById(R.id.reload);
        reloadLayout.setOnClickListener(new ReloadClickListener(this));

        day0Label = (TextView) rootView.findViewById(R.id.day0);
        day0Label.setTypeface(robotoLight);
        icon0 = (ImageView) rootView.findViewById(R.id.temperature_pic0);
        temp0 = (TextView) rootView.findViewById(R.id.temperature_num0);
        temp0.setTypeface(robotoLight);
        unit0 = (TextView) rootView.findViewById(R.id.temperature_unit0);
        temp0Alt = (TextView) rootView.findViewById(R.id.temperature_num0_0);
        temp0Alt.setTypeface(robotoLight);
        unit0Alt = (TextView) rootView.findViewById(R.id.temperature_unit0_0);

        day1Label = (TextView) rootView.findViewById(R.id.day1);
        day1Label.setTypeface(robotoLight);
        icon1 = (ImageView) rootView.findViewById(R.id.temperature_pic1);
        temp1 = (TextView) rootView.findViewById(R.id.temperature_num1);
        temp1.setTypeface(robotoLight);
        unit1 = (TextView) rootView.findViewById(R.id.temperature_unit1);
        temp1Alt = (TextView) rootView.findViewById(R.id.temperature_num1_1);
        temp1Alt.setTypeface(robotoLight);
        unit1Alt = (TextView) rootView.findViewById(R.id.temperature_unit1_1);

        day2Label = (TextView) rootView.findViewById(R.id.day2);
        day2Label.setTypeface(robotoLight);
        icon2 = (ImageView) rootView.findViewById(R.id.temperature_pic2);
        temp2 = (TextView) rootView.findViewById(R.id.temperature_num2);
        temp2.setTypeface(robotoLight);
        unit2 = (TextView) rootView.findViewById(R.id.temperature_unit2);
        temp2Alt = (TextView) rootView.findViewById(R.id.temperature_num2_2);
        temp2Alt.setTypeface(robotoLight);
        unit2Alt = (TextView) rootView.findViewById(R.id.temperature_unit2_2);

        day3Label = (TextView) rootView.findViewById(R.id.day3);
        day3Label.setTypeface(robotoLight);
        icon3 = (ImageView) rootView.findViewById(R.id.temperature_pic3);
        temp3 = (TextView) rootView.findViewById(R.id.temperature_num3);
        temp3.setTypeface(robotoLight);
        unit3 = (TextView) rootView.findViewById(R.id.temperature_unit3);
        temp3Alt = (TextView) rootView.findViewById(R.id.temperature_num3_3);
        temp3Alt.setTypeface(robotoLight);
        unit3Alt = (TextView) rootView.findViewById(R.id.temperature_unit3_3);
    }

    /**
     * Entry point used by lazyLoad and ReloadClickListener.
     */
    final void refresh()
    {
        loadData();
    }

    private void loadData()
    {
        String today = WeatherUtils.getCurrentDate();

        // Needs more than three entries, because index 2 holds the first forecast day.
        List forecast = PrefsStore.loadStringList(appContext, "current");
        if(forecast!=null && forecast.size()>3){
            // Only field 0 (the first day's date) is used; toIsoDate turns it into the
            // getCurrentDate format for the comparison.
            String [] frFirstDay = ((String)forecast.get(2)).split("-");
            // the cached forecast is only shown if it is still for today
            if(today.equals(WeatherUtils.toIsoDate(frFirstDay[0])))
            {
                // A missing "mode" or true calls showWeather, and false calls
                // showWeatherConverted. fahrenheit records which one ran so UnitToggleListener
                // knows the shown state.
                if(prefs.contains("mode"))
                {
                    if(prefs.getBoolean("mode",true))
                    {
                        showWeather();
                        fahrenheit = true;
                    }
                    else {
                        fahrenheit=false;
                        showWeatherConverted();
                    }
                }else{
                    fahrenheit = true;
                    showWeather();
                }
                // weatherLayout visibility is not touched here; only the loading and reload
                // layouts are hidden.
                loadingLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
            }else
            {
                // A cache for another day is ignored and new data is requested.
                fetchFromNetwork();
            }
        }else
        {
            fetchFromNetwork();
        }
    }

    /**
     * With no connection or null coordinates nothing is posted, so the loading and reload layouts
     * stay as they are.
     */
    private void fetchFromNetwork()
    {
        if(WeatherUtils.isWifiConnected(appContext) || WeatherUtils.isNetworkConnected(appContext))
        {
            // The coordinates are fetched on the calling thread, and the result is passed on
            // through the handler.
            coordinates = LocationHelper.fetchCoordinates();
            if (coordinates != null)
            {
                postMessage(0);
            }
        }
    }

    /**
     * Starts the MyNotification service on every call, then binds entries 0 to 6: current weather
     * from 0 to 2 and forecast days from 3 to 6.
     */
    final void showWeather() {
        List list = PrefsStore.loadStringList(appContext, "current");
        if(list!=null && list.size() > 0) {
            Intent it = new Intent();
            it.setClass(appContext, MyNotification.class);
            appContext.startService(it);

            bindCurrentWeather(list);
            bindForecastDay(list, 3, day0Label, temp0, temp0Alt, unit0, unit0Alt, icon0);
            bindForecastDay(list, 4, day1Label, temp1, temp1Alt, unit1, unit1Alt, icon1);
            bindForecastDay(list, 5, day2Label, temp2, temp2Alt, unit2, unit2Alt, icon2);
            bindForecastDay(list, 6, day3Label, temp3, temp3Alt, unit3, unit3Alt, icon3);
        }
    }

    private void showWeatherConverted() {
        List list = PrefsStore.loadStringList(appContext, "current");
        // Accepts only a list of exactly seven entries, while showWeather accepts any non-empty
        // list.
        if(list!=null && list.size() == 7)
        {
            Intent it = new Intent();
            it.setClass(appContext, MyNotification.class);
            appContext.startService(it);
            bindCurrentWeatherConverted(list);
            bindForecastDayConverted(list, 3, day0Label, temp0, temp0Alt, unit0, unit0Alt, icon0);
            bindForecastDayConverted(list, 4, day1Label, temp1, temp1Alt, unit1, unit1Alt, icon1);
            bindForecastDayConverted(list, 5, day2Label, temp2, temp2Alt, unit2, unit2Alt, icon2);
            bindForecastDayConverted(list, 6, day3Label, temp3, temp3Alt, unit3, unit3Alt, icon3);
        }
    }

    /**
     * Called from onUserVisible and onResume; whichever comes first, refresh runs only once the
     * view exists and the fragment is visible.
     */
    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if(viewCreated && visible)
        {
            refresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the host activity's window fullscreen each time the view is created.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appContext = MainApplication.getAppContext();

        // The "Data" preferences hold "mode", which loadData reads to choose raw or converted
        // display.
        prefs = appContext.getSharedPreferences("Data", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        rootView =  inflater.inflate(R.layout.activity_main, container, false);
        initViews();
        // Set last, so lazyLoad only refreshes into fully looked-up views.
        viewCreated=true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the case where the visibility hint arrived before the view existed and lazyLoad
        // skipped the refresh.
        lazyLoad();
    }
}
