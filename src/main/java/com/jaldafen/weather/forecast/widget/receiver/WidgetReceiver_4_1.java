package com.jaldafen.weather.forecast.widget.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.jaldafen.weather.forecast.widget.service.WidgetService_4_1;

/**
 * The 4x1 widget. Each update starts WidgetService_4_1, which draws the widget and redraws it
 * every minute.
 */
public class WidgetReceiver_4_1 extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        context.startService(new Intent(context, WidgetService_4_1.class));
    }
}
