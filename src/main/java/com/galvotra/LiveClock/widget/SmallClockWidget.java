package com.galvotra.LiveClock.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.galvotra.LiveClock.services.ClockWidgetService;

/**
 * The small clock widget: ClockWidgetService draws the chosen face into it.
 */
public class SmallClockWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		// The ids are queued before the service starts, so they are there when the update intent
		// arrives.
		ClockWidgetService.enqueueWidgetIds(appWidgetIds);
		context.startService(new Intent(context, ClockWidgetService.class).setAction("com.galvotra.1010time.UPDATE_ALL"));
	}
}
