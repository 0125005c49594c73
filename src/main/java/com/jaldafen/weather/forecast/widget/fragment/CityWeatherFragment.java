/*
 * Shows one location's forecast as a page: reloadWeather takes the location key from the
 * arguments, and loadWeather either draws a cached list from PrefsStore or starts FetchTask on a
 * new thread. FetchTask saves the parsed response under that same key and sets dataLoaded, then
 * sendMessage(2) reaches UpdateHandler, which redraws from the cache or shows the retry panel.
 * onCreateView has to run before any load, because it sets context, prefs, prefsEditor and every
 * view that the loaders and both click listeners touch. The fahrenheit flag and the "mode"
 * preference hold the display mode that this class shares with ModeClickListener.
 */
package com.jaldafen.weather.forecast.widget.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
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
import com.jaldafen.weather.forecast.widget.utils.PrefsStore;
import com.jaldafen.weather.forecast.widget.utils.WeatherResources;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;

import java.util.List;

/**
 * The system recreates fragments through the empty constructor, which leaves context and viewPager
 * null. So the four-argument constructor puts the city key in the arguments, which the system
 * keeps, and onCreateView takes the context from the activity.
 */
@SuppressLint("ValidFragment")
public class CityWeatherFragment extends LazyFragment {

    /**
     * Set by onCreateView; bindViews finds every child view inside it.
     */
    private View rootView;

    /**
     * Package-private so ModeClickListener can write "mode" through it; it is created in
     * onCreateView from the "Data" preferences.
     */
    SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;

    Context context; // context对象
    private ViewPager viewPager; // ViewPager
    /**
     * Holds the argument string once reloadWeather has run and is null before that; FetchTask
     * saves under it and the display paths read from it.
     */
    Object cityKey; // 当前fragment的数据

    /**
     * Set at the end of onCreateView; lazyLoad checks it so that no load runs before the views are
     * bound.
     */
    private boolean viewCreated; // view是否初始化

    /**
     * Written by fetchWeather before the thread starts and read by FetchTask.run on that thread.
     */
    String url = null; // 天气信息接口访问路径
    /**
     * Written by FetchTask on its worker thread and read by UpdateHandler after message 2;
     * FetchTask assigns it only after an HTTP 200 response, so in every other case it keeps its
     * previous value.
     */
    boolean dataLoaded = false; // 数据是否加载完成
    /**
     * One Runnable reused for every fetch; each fetchWeather call starts a new Thread on it.
     */
    private Runnable fetchTask = new FetchTask(this);
    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment, so FetchTask's messages are handled on that thread.
     */
    private Handler handler = new UpdateHandler(this);
    /**
     * True means the temperature views hold the stored values unchanged; ModeClickListener and
     * loadWeather both set it.
     */
    boolean fahrenheit = true; // 当前温度显示模式

    /**
     * Attached to curLayout in bindViews, so tapping the current-conditions area switches the
     * mode.
     */
    private View.OnClickListener clickListener = new ModeClickListener(this);

    private TextView cityView;
    private TextView weekView;
    private TextView todayWeather;
    private ImageView todayIcon;
    private LinearLayout curLayout;

    private TextView day0, day1, day2, day3;
    private ImageView temperaturePic0;
    private ImageView temperaturePic1;
    private ImageView temperaturePic2;
    private ImageView temperaturePic3;
    /**
     * These views are package-private because ModeClickListener rewrites their text in place.
     */
    TextView highTemp0;
    TextView highTemp1;
    TextView highTemp2;
    TextView highTemp3;
    TextView lowTemp0;
    TextView lowTemp1;
    TextView lowTemp2;
    TextView lowTemp3;
    TextView highestView;
    TextView lowestView;
    TextView nowTemp;
    ImageView unitIcon;
    private TextView tempUnit0;
    private TextView tempUnit1;
    private TextView tempUnit2;
    private TextView tempUnit3;
    private TextView lowTempUnit0;
    private TextView lowTempUnit1;
    private TextView lowTempUnit2;
    private TextView lowTempUnit3;
    private FrameLayout parentLayout;
    /**
     * Loading, retry and content panels; loadWeather, CityReloadClickListener and UpdateHandler
     * switch their visibility.
     */
    RelativeLayout onloadLayout;
    RelativeLayout reloadLayout;
    RelativeLayout weatherLayout;

    /**
     * Leaves every field at its default, so reloadWeather depends on arguments that the system
     * restores.
     */
    public CityWeatherFragment() {

    }

    // 自定义构造函数获取父容器
    public CityWeatherFragment(Context context, ViewPager viewPager, Object[] dataArray, int index) {
        this.context = context;
        this.viewPager = viewPager;
        Bundle arguments = new Bundle();
        // String.valueOf turns a null element into the key "null"; an index outside the array
        // throws ArrayIndexOutOfBoundsException.
        arguments.putString("key", String.valueOf(dataArray[index]));
        setArguments(arguments);
    }

    // 发送消息
    void sendMessage(int what) {
        // Called from FetchTask's worker thread; posting through handler moves the view updates
        // onto the handler's thread. UpdateHandler acts only on what == 2.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    // 加载天气信息
    private void loadWeather(Object key) {
        // Cached forecasts are kept per location under the key String.valueOf(key). They count as
        // current only if there are more than three entries and the date in entry 2 equals today.
        // That date is the text before its first "-", passed through toIsoDate. Anything else
        // triggers a network fetch.
        String currentDate = WeatherUtils.getCurrentDate();
        List<String> weatherList = PrefsStore.loadStringList(context, String.valueOf(key));
        // For example, a list of exactly three entries fails the size test and is fetched again
        // even if entry 2 is today's. A list of four passes here, but the show methods draw
        // nothing unless it has seven.
        if (weatherList == null || weatherList.size() <= 3 || !currentDate.equals(WeatherUtils.toIsoDate(weatherList.get(2).split("-")[0]))) {
            fetchWeather(key);
        } else {
            // A missing "mode" preference behaves like true, so the stored Fahrenheit values are
            // shown by default.
            if (prefs.contains("mode")) {
                if (prefs.getBoolean("mode", true)) {
                    fahrenheit = true;
                    showCachedWeather(key);
                } else {
                    fahrenheit = false;
                    showConvertedWeather(key);
                }
            } else {
                fahrenheit = true;
                showCachedWeather(key);
            }
            onloadLayout.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Entry 0 is the city and entry 1 is "code-temp" for current conditions. Entry 2 is today's
     * record, read at fields 1 (weekday), 3 (high), 4 (low) and 5 (description). Fields are split
     * on a "-" that does not follow another, so a negative temperature keeps its minus sign.
     */
    private void bindTodayWeather(List<String> weatherList) {
        cityView.setText(weatherList.get(0));

        // current[0] is the condition code and current[1] is the current temperature.
        String[] current = weatherList.get(1).split(WeatherUtils.FIELD_SEPARATOR);
        String[] forecast = weatherList.get(2).split(WeatherUtils.FIELD_SEPARATOR);

        weekView.setText(forecast[1]);
        nowTemp.setText(current[1]);
        unitIcon.setImageResource(R.mipmap.she);
        highestView.setText(forecast[3]);
        lowestView.setText(forecast[4]);
        todayWeather.setText(forecast[5]);

        // Integer.valueOf throws NumberFormatException on a non-numeric code, so in that case the
        // background and icon are left unset.
        parentLayout.setBackgroundResource(WeatherResources.getWeatherBackground(Integer.valueOf(current[0])));
        todayIcon.setImageResource(WeatherResources.getWeatherIcon(Integer.valueOf(current[0])));
    }

    /**
     * Fills one forecast column from entry idx. Field 0 goes through toMonthDay for the day label,
     * fields 3 and 4 are the high and low, and field 2 is the icon code. The two unit labels are
     * reset to "°" on each call. Indices 3 to 6 map to the columns day0 to day3.
     */
    private void bindDayWeather(List<String> weatherList, int idx, TextView dayView, TextView highTempView,
                                TextView lowTempView, TextView tempUnitView, TextView lowUnitView, ImageView iconView) {
        String[] items = weatherList.get(idx).split(WeatherUtils.FIELD_SEPARATOR);
        dayView.setText(WeatherUtils.toMonthDay(items[0]));
        highTempView.setText(items[3]);
        lowTempView.setText(items[4]);
        tempUnitView.setText("°");
        lowUnitView.setText("°");
        iconView.setImageResource(WeatherResources.getWeatherIcon(Integer.valueOf(items[2])));
    }

    // 加载网络数据
    private void fetchWeather(Object key) {
        // When neither connectivity check passes, or buildForecastUrl returns null, no thread
        // starts and no message is sent, so the panels stay as they are.
        if (WeatherUtils.isWifiConnected(context) || WeatherUtils.isNetworkConnected(context)) {
            url = WeatherUtils.buildForecastUrl(String.valueOf(key));
            if (url != null) {
                new Thread(fetchTask).start();
            }
        }
    }

    /**
     * Same layout as bindTodayWeather, but the current, high and low temperatures pass through
     * WeatherUtils.toCelsius; the weekday, description and condition code are used unchanged.
     */
    private void bindTodayConverted(List<String> weatherList) {
        cityView.setText(weatherList.get(0));

        String[] current = weatherList.get(1).split(WeatherUtils.FIELD_SEPARATOR);
        String[] forecast = weatherList.get(2).split(WeatherUtils.FIELD_SEPARATOR);

        weekView.setText(forecast[1]);
        nowTemp.setText(WeatherUtils.toCelsius(current[1]));
        unitIcon.setImageResource(R.mipmap.she);
        highestView.setText(WeatherUtils.toCelsius(forecast[3]));
        lowestView.setText(WeatherUtils.toCelsius(forecast[4]));
        todayWeather.setText(forecast[5]);

        parentLayout.setBackgroundResource(WeatherResources.getWeatherBackground(Integer.valueOf(current[0])));
        todayIcon.setImageResource(WeatherResources.getWeatherIcon(Integer.valueOf(current[0])));
    }

    /**
     * Same as bindDayWeather except that fields 3 and 4 pass through WeatherUtils.toCelsius.
     */
    private void bindDayConverted(List<String> weatherList, int idx, TextView dayView, TextView highTempView,
                                  TextView lowTempView, TextView tempUnitView, TextView lowUnitView, ImageView iconView) {
        String[] items = weatherList.get(idx).split(WeatherUtils.FIELD_SEPARATOR);
        dayView.setText(WeatherUtils.toMonthDay(items[0]));
        highTempView.setText(WeatherUtils.toCelsius(items[3]));
        lowTempView.setText(WeatherUtils.toCelsius(items[4]));
        tempUnitView.setText("°");
        lowUnitView.setText("°");
        iconView.setImageResource(WeatherResources.getWeatherIcon(Integer.valueOf(items[2])));
    }

    // 设置缓存数据和显示
    final void showCachedWeather(Object key) {
        // Rereads the list from PrefsStore by key, so UpdateHandler and ModeClickListener can
        // redraw with only cityKey.
        List<String> weatherList = PrefsStore.loadStringList(context, String.valueOf(key));
        // Requires exactly seven entries: city, current conditions, today, then four days at
        // indices 3 to 6. Any other size, or no list, returns and leaves the views as they were.
        if (weatherList == null || weatherList.size() != 7) {
            return;
        }
        bindTodayWeather(weatherList);
        bindDayWeather(weatherList, 3, day0, highTemp0, lowTemp0, tempUnit0, lowTempUnit0, temperaturePic0);
        bindDayWeather(weatherList, 4, day1, highTemp1, lowTemp1, tempUnit1, lowTempUnit1, temperaturePic1);
        bindDayWeather(weatherList, 5, day2, highTemp2, lowTemp2, tempUnit2, lowTempUnit2, temperaturePic2);
        bindDayWeather(weatherList, 6, day3, highTemp3, lowTemp3, tempUnit3, lowTempUnit3, temperaturePic3);
    }

    // 绑定View
    private void bindViews() {
        // Needs context and rootView, so it runs only from onCreateView after inflation; the three
        // typefaces are loaded from assets again on each call.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
        Typeface typeFaceThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        Typeface typeFaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        cityView = (TextView) rootView.findViewById(R.id.city);
        cityView.setTypeface(typeFace);
        weekView = (TextView) rootView.findViewById(R.id.week);
        weekView.setTypeface(typeFaceLight);
        todayIcon = (ImageView) rootView.findViewById(R.id.todayIcon);
        todayWeather = (TextView) rootView.findViewById(R.id.todayweather);
        todayWeather.setTypeface(typeFace);
        highestView = (TextView) rootView.findViewById(R.id.highest);
        lowestView = (TextView) rootView.findViewById(R.id.lowest);
        highestView.setTypeface(typeFaceLight);
        lowestView.setTypeface(typeFaceLight);


        nowTemp = (TextView) rootView.findViewById(R.id.now_temp);
        nowTemp.setTypeface(typeFaceThin);
        unitIcon = (ImageView) rootView.findViewById(R.id.unit);

        curLayout = (LinearLayout) rootView.findViewById(R.id.cur);
        // Each tap toggles between stored and converted temperatures through ModeClickListener.
        curLayout.setOnClickListener(clickListener);
        weatherLayout = (RelativeLayout) rootView.findViewById(R.id.weather);
        parentLayout = (FrameLayout) rootView.findViewById(R.id.parent);


        onloadLayout = (RelativeLayout) rootView.findViewById(R.id.onload);
        reloadLayout = (RelativeLayout) rootView.findViewById(R.id.reload);
        // The retry panel gets a new listener that holds a reference to this fragment.
        reloadLayout.setOnClickListener(new CityReloadClickListener(this));

        // day0
        day0 = (TextView) rootView.findViewById(R.id.day0);
        day0.setTypeface(typeFaceLight);
        temperaturePic0 = (ImageView) rootView.findViewById(R.id.temperature_pic0);
        highTemp0 = (TextView) rootView.findViewById(R.id.temperature_num0);
        highTemp0.setTypeface(typeFaceLight);
        tempUnit0 = (TextView) rootView.findViewById(R.id.temperature_unit0);
        lowTemp0 = (TextView) rootView.findViewById(R.id.temperature_num0_0);
        lowTemp0.setTypeface(typeFaceLight);
        lowTempUnit0 = (TextView) rootView.findViewById(R.id.temperature_unit0_0);

        // day1
        day1 = (TextView) rootView.findViewById(R.id.day1);
        day1.setTypeface(typeFaceLight);
        temperaturePic1 = (ImageView) rootView.findViewById(R.id.temperature_pic1);
        highTemp1 = (TextView) rootView.findViewById(R.id.temperature_num1);
        highTemp1.setTypeface(typeFaceLight);
        tempUnit1 = (TextView) rootView.findViewById(R.id.temperature_unit1);
        lowTemp1 = (TextView) rootView.findViewById(R.id.temperature_num1_1);
        lowTemp1.setTypeface(typeFaceLight);
        lowTempUnit1 = (TextView) rootView.findViewById(R.id.temperature_unit1_1);

        // day2
        day2 = (TextView) rootView.findViewById(R.id.day2);
        day2.setTypeface(typeFaceLight);
        temperaturePic2 = (ImageView) rootView.findViewById(R.id.temperature_pic2);
        highTemp2 = (TextView) rootView.findViewById(R.id.temperature_num2);
        highTemp2.setTypeface(typeFaceLight);
        tempUnit2 = (TextView) rootView.findViewById(R.id.temperature_unit2);
        lowTemp2 = (TextView) rootView.findViewById(R.id.temperature_num2_2);
        lowTemp2.setTypeface(typeFaceLight);
        lowTempUnit2 = (TextView) rootView.findViewById(R.id.temperature_unit2_2);

        // day3
        day3 = (TextView) rootView.findViewById(R.id.day3);
        day3.setTypeface(typeFaceLight);
        temperaturePic3 = (ImageView) rootView.findViewById(R.id.temperature_pic3);
        highTemp3 = (TextView) rootView.findViewById(R.id.temperature_num3);
        highTemp3.setTypeface(typeFaceLight);
        tempUnit3 = (TextView) rootView.findViewById(R.id.temperature_unit3);
        lowTemp3 = (TextView) rootView.findViewById(R.id.temperature_num3_3);
        lowTemp3.setTypeface(typeFaceLight);
        lowTempUnit3 = (TextView) rootView.findViewById(R.id.temperature_unit3_3);
    }

    // 转换数据单位
    private void showConvertedWeather(Object key) {
        // Mirrors showCachedWeather with the same seven-entry check, but binds through the
        // converting methods.
        List<String> weatherList = PrefsStore.loadStringList(context, String.valueOf(key));
        if (weatherList == null || weatherList.size() != 7) {
            return;
        }
        bindTodayConverted(weatherList);
        bindDayConverted(weatherList, 3, day0, highTemp0, lowTemp0, tempUnit0, lowTempUnit0, temperaturePic0);
        bindDayConverted(weatherList, 4, day1, highTemp1, lowTemp1, tempUnit1, lowTempUnit1, temperaturePic1);
        bindDayConverted(weatherList, 5, day2, highTemp2, lowTemp2, tempUnit2, lowTempUnit2, temperaturePic2);
        bindDayConverted(weatherList, 6, day3, highTemp3, lowTemp3, tempUnit3, lowTempUnit3, temperaturePic3);
    }

    // 重新加载数据
    final void reloadWeather() {
        // cityKey must be set before loading, because FetchTask saves under it and
        // UpdateHandler shows it.
        cityKey = getArguments().getString("key");
        loadWeather(cityKey);
    }

    @Override
    protected void lazyLoad() {
        // After super.lazyLoad, the load needs both the views from onCreateView and the visible
        // flag, so a page that is off screen or not yet inflated does nothing here.
        super.lazyLoad();
        if (viewCreated && visible) {
            reloadWeather();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the host activity's window to full screen each time a page view is created.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Always replaces context with the activity, so pages recreated through the empty
        // constructor get one as well.
        context = getActivity();
        // The "Data" preferences hold the "mode" flag that loadWeather reads.
        prefs = context.getSharedPreferences("Data", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        rootView = inflater.inflate(R.layout.activity_main, container, false);
        bindViews();
        // Set only after bindViews, so lazyLoad never works on unbound views.
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the visibility-gated load again on each resume, so a visible page redraws from the
        // cache or fetches again.
        lazyLoad();
    }
}
