/*
 * Handles a tap on a saved city: takes field 1 of the entry built by loadExistingCities as the key
 * and reopens StartActivity on it, saving nothing since the city is already stored.
 */
package com.jaldafen.weather.forecast.widget;

import android.view.View;
import android.widget.AdapterView;

class ExistingCityClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;
    ExistingCityClickListener(SearchActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String info = (String) activity.existingCities.get(position);
        String[] fields = info.split("-");
        activity.openStartActivity(fields[1]);
        activity.finish();
    }
}
