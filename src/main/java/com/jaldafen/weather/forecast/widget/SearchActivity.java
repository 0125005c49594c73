/*
 * Lets the user search places by name and pick one, or pick a city already saved. search puts the
 * URL in searchUrl and starts SearchTask on a new thread, which fills searchResults and sends
 * message 0 to SearchHandler; the handler, both item listeners and the task reach this activity's
 * lists and views through package-private fields. Each way this screen closes itself relaunches
 * StartActivity, with an "onBack" extra naming the chosen key, "-1" from the close button, or no
 * extra on back.
 */
package com.jaldafen.weather.forecast.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldafen.weather.forecast.widget.adapter.CityGridAdapter;
import com.jaldafen.weather.forecast.widget.utils.PrefsStore;
import com.jaldafen.weather.forecast.widget.utils.WeatherUtils;
import com.risesdk.client.RiseSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity implements View.OnClickListener {
    private ImageView searchButton;
    private ImageView finButton;
    private Object[] cityKeys;
    /**
     * Saved cities as "name-key-extra" strings in grid order, so ExistingCityClickListener can
     * find the key by position.
     */
    List existingCities=new ArrayList();
    ListView resultList;
    /**
     * Relaunches StartActivity without an "onBack" extra before the default handling finishes this
     * screen, because StartActivity finished itself when search was opened.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(SearchActivity.this, StartActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }
    TextView noResultView;
    GridView existingGrid;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so SearchTask's
     * messages are handled on the thread that built this activity.
     */
    private Handler handler=new SearchHandler(this);
    private String query=null;
    /**
     * Written by search before the thread starts and read by SearchTask.
     */
    String searchUrl=null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setStatusBarColor();

        // Must come before setContentView, which would otherwise make requestWindowFeature throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search2);
        initViews();
        // Runs after initViews because it sets the adapter on existingGrid.
        loadExistingCities();

        /**
         * Show the full-screen ad
         */
        try {
            RiseSdk.showFullAd("full");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers all run at construction, before onCreate, so these listeners exist when
     * initViews attaches them even though they are declared later.
     */
    private AdapterView.OnItemClickListener resultClickListener = new CityClickListener(this);

    private AdapterView.OnItemClickListener existingClickListener = new ExistingCityClickListener(this);
    /**
     * Replaced wholesale by SearchTask on its thread, then read by the handler and
     * CityClickListener after message 0 arrives.
     */
    List searchResults=new ArrayList();
    /**
     * Only a what of 0 is acted on by SearchHandler; callable from any thread.
     */
    void sendMessage(int i) {
        Message msg=new Message();
        msg.what=i;
        handler.sendMessage(msg);
    }
    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        finButton = (ImageView) findViewById(R.id.fin);
        finButton.setOnClickListener(SearchActivity.this);

        searchButton = (ImageView) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(SearchActivity.this);
        resultList = (ListView) findViewById(R.id.search_result);
        resultList.setOnItemClickListener(resultClickListener);
        existingGrid = (GridView) findViewById(R.id.existed);
        existingGrid.setOnItemClickListener(existingClickListener);
        noResultView = (TextView) findViewById(R.id.no_result);

    }
    /**
     * StartActivity reads the "onBack" extra in onResume as the page to select; every caller
     * finishes this activity afterwards.
     */
    void openStartActivity(String message) {
        Intent intent = new Intent();
        intent.putExtra("onBack", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(SearchActivity.this, StartActivity.class);
        startActivity(intent);
    }
    /**
     * Each entry is built as value0-key-value1, e.g. ["Paris","FR"] under key "123" gives
     * "Paris-123-FR". The listeners split on "-" and take index 1 as the key, so this format must
     * stay in step with them; a hyphen in the name becomes a non-breaking hyphen (U+2011), which
     * looks the same. Keys with fewer than two stored values are skipped.
     */
    private void loadExistingCities() {
        // Clearing first keeps a reload from duplicating entries.
        if (existingCities != null) {
            existingCities.clear();
        }
        SharedPreferences cityStore = PrefsStore.getPositionPrefs(this);
        Map cityMap = cityStore.getAll();
        cityKeys = cityMap.keySet().toArray();
        for (Object key : cityKeys) {
            // Each saved key holds a string list; its first two items go on either side of the key
            // in the entry.
            List cityInfo = PrefsStore.loadStringList(this, String.valueOf(key));
            if (cityInfo.size() > 1) {
                String cityEntry = ((String)cityInfo.get(0)).replace('-', '\u2011') + "-" + key + "-" + ((String)cityInfo.get(1));
                existingCities.add(cityEntry);
            }
        }
        CityGridAdapter cityGridAdapter = new CityGridAdapter(this, existingCities);
        existingGrid.setAdapter(cityGridAdapter);
    }
    private void setStatusBarColor() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.searchBar));
        }
    }
    private EditText searchEdit;
    /**
     * Search task, run on a background thread
     */
    private Runnable searchTask = new SearchTask(this);

    /**
     * A blank or whitespace-only query is ignored. Otherwise both lists are hidden and the search
     * text is shown until SearchHandler replaces it; each call starts a new thread running the
     * same task object.
     */
    private void search() {
        query = searchEdit.getText().toString().trim();
        if (!query.equals("")) {
            searchUrl = WeatherUtils.buildPlaceSearchUrl(query);
            noResultView.setText(this.getString(R.string.search));
            existingGrid.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            Thread thread = new Thread(searchTask);
            thread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RiseSdk.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RiseSdk.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RiseSdk.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fin:
                // Sends "-1" rather than a city key; findCityPosition returns 0 for any key it
                // does not find, so StartActivity shows page 0.
                openStartActivity("-1");
                finish();
                break;
            case R.id.search_btn:
                search();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter hides the keyboard and starts a search once, on key down. Both events are
            // consumed, so they are not passed on to the focused view.
            InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE);
            boolean isOpen = imm.isActive();
            if (isOpen) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0 );
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
            }
            ret = true;
        }
        else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
}
