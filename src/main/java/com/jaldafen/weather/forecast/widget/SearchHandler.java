/*
 * Updates the search screen after SearchTask sends message 0, choosing by result count: one result
 * is saved and opened at once, several fill the result list, and none shows the not-found text. It
 * runs on the looper of the thread that built SearchActivity, the thread that owns its views.
 */
package com.jaldafen.weather.forecast.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaldafen.weather.forecast.widget.adapter.CityListAdapter;
import com.jaldafen.weather.forecast.widget.utils.PrefsStore;

class SearchHandler extends Handler {
    private final SearchActivity searchActivity;
    SearchHandler(SearchActivity activity) {
        this.searchActivity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            // Exactly one result skips the list: it is saved and opened just as CityClickListener
            // does on a tap.
            if (searchActivity.searchResults.size() > 0 && searchActivity.searchResults.size() == 1) {
                String info=(String) searchActivity.searchResults.get(0);
                String[] fields=info.split("-");
                PrefsStore.savePositionInt(searchActivity, fields[1],Integer.valueOf(fields[1]));
                searchActivity.openStartActivity(fields[1]);
                searchActivity.finish();
            } else if (searchActivity.searchResults.size() > 1) {
                CityListAdapter cityListAdapter = new CityListAdapter(searchActivity, searchActivity.searchResults);
                searchActivity.resultList.setAdapter(cityListAdapter);
                searchActivity.existingGrid.setVisibility(View.GONE);
                searchActivity.resultList.setVisibility(View.VISIBLE);
                searchActivity.noResultView.setVisibility(View.GONE);
            } else  {
                // Reached with an empty list, which includes a first search whose request failed.
                searchActivity.noResultView.setText(R.string.citynotfind);
                searchActivity.existingGrid.setVisibility(View.GONE);
                searchActivity.resultList.setVisibility(View.GONE);
                searchActivity.noResultView.setVisibility(View.VISIBLE);
            }
        }
    }
}
