/*
 * Handles a tap on a search result: field 1 of the entry split on "-" is the city key, which is
 * saved as its own integer value before StartActivity opens on it and search closes.
 */
package com.jaldafen.weather.forecast.widget;

import android.view.View;
import android.widget.AdapterView;

import com.jaldafen.weather.forecast.widget.utils.PrefsStore;

class CityClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;
    CityClickListener(SearchActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String info = (String) activity.searchResults.get(position);
        String[] fields = info.split("-");
        PrefsStore.savePositionInt(activity, fields[1], Integer.valueOf(fields[1]));
        activity.openStartActivity(fields[1]);
        activity.finish();
    }
}
