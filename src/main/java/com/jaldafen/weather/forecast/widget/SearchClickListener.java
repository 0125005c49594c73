/*
 * Opens the search screen and finishes StartActivity, so SearchActivity relaunches StartActivity
 * itself on back, on close or after a city is chosen.
 */
package com.jaldafen.weather.forecast.widget;

import android.content.Intent;
import android.view.View;

class SearchClickListener implements View.OnClickListener {
    private final StartActivity startActivity;
    SearchClickListener(StartActivity activity) {
        this.startActivity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        intent.setClass(startActivity, SearchActivity.class);
        startActivity.startActivity(intent);
        startActivity.finish();
    }
}
