/*
 * Handler that runs the service's follow-up steps on the looper of the thread that constructed it,
 * the one that created the service. Message 0 starts the forecast download only when currentUrl is
 * set, message 1 redraws the widget, and it ignores any other value.
 */
package com.jaldafen.weather.forecast.widget.service;

import android.os.Handler;
import android.os.Message;

class WidgetService41Handler extends Handler {
    final WidgetService_4_1 service;

    WidgetService41Handler(WidgetService_4_1 service) {
        super();
        this.service = service;
    }

    // 0: load the forecast for the current url, 1: redraw the widget
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what == 0) {
            if(this.service.currentUrl != null) {
                this.service.fetchForecast(this.service.currentUrl);
            }
        } else if(msg.what == 1) {
            try {
                this.service.updateWidget();
            } catch (Exception e) {
                // Exceptions such as a non-numeric stored weather id are logged here so they do
                // not escape the handler.
                e.printStackTrace();
            }
        }

    }
}
