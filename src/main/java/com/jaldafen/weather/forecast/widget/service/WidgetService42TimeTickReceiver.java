/*
 * Listens for the per-minute time-tick broadcast to keep the widget clock current and to reload
 * the weather twice a day. On an ordinary minute it redraws the widget. At 06:00 or 12:00 it
 * stores coordinates from LocationHelper in the service's currentUrl and posts message 0, which
 * leads to a download and then a redraw.
 */
package com.jaldafen.weather.forecast.widget.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaldafen.weather.forecast.widget.utils.LocationHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

class WidgetService42TimeTickReceiver extends BroadcastReceiver {
    final WidgetService_4_2 service;

    WidgetService42TimeTickReceiver(WidgetService_4_2 service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("Working", action);
        if(action.equals(Intent.ACTION_TIME_TICK)) {
            // Redraw every minute; reload the weather data at 06:00 and 12:00
            if(!(new SimpleDateFormat("HH:mm")).format(new Date()).equals("12:00") && !(new SimpleDateFormat("HH:mm")).format(new Date()).equals("06:00")) {
                try {
                    this.service.updateWidget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.service.currentUrl = LocationHelper.fetchCoordinates();
                // If no coordinates come back, nothing is posted and that minute passes without a
                // redraw.
                if(this.service.currentUrl != null) {
                    this.service.sendHandlerMessage(0);
                }
            }
        }

    }
}
