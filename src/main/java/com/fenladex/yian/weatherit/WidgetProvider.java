/*
 * Forwards every widget update to a service chosen by getServiceClass, so subclasses only have to
 * name their service.
 */
package com.fenladex.yian.weatherit;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The current-weather widget. Each update hands the widget ids to the widget's service, which
 * loads the weather and fills the widgets.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context.getApplicationContext(), getServiceClass());
        // All ids of this provider's widgets go in one intent, so one service run fills them all.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(intent);
    }

    /**
     * The weekly and icon-only providers override this to choose their own service.
     */
    protected Class<?> getServiceClass() {
        return WidgetService.class;
    }
}
