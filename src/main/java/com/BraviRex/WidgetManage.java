/*
 * Starts the battery service whenever the widget host asks for an update, so the widget gets drawn
 * by that service rather than here.
 */
package com.BraviRex;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class WidgetManage extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// MyService draws the widget on each battery update.
		context.startService(new Intent(context, MyService.class));
	}
}
