/*
 * Deletes one grid entry when its delete button is tapped, using the key and position captured at
 * bind time. It removes the item from the adapter's list, drops the key from both preference
 * stores and asks the grid to rebind.
 */
package com.jaldafen.weather.forecast.widget.adapter;

import android.util.Log;
import android.view.View;

import com.jaldafen.weather.forecast.widget.utils.PrefsStore;

class DeleteClickListener implements View.OnClickListener {
    final CityGridAdapter adapter;
    final String key; final int position;

    DeleteClickListener(CityGridAdapter gridAdapter, String key, int position) {
        adapter = gridAdapter;
        this.key=key;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        Log.i("Working key",key);
        // the current location entry cannot be deleted
        if(!key.equals("current")) {
            // Removes by the captured position; notifyDataSetChanged below rebinds cells so every
            // listener gets fresh positions.
            adapter.cities.remove(position);
            if (PrefsStore.getPositionPrefs(adapter.context).contains(key)) {
                Log.i("Working key", "contains" + key);
                // commit writes synchronously before the grid is redrawn.
                PrefsStore.getPositionPrefs(adapter.context).edit().remove(key).commit();
            }
            if (PrefsStore.getStringPrefs(adapter.context).contains(key)) {
                PrefsStore.removeKey(adapter.context,key);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
