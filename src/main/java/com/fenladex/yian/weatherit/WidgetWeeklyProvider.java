/*
 * Reuses WidgetProvider's update path but sends the widget ids to WidgetWeeklyService.
 */
package com.fenladex.yian.weatherit;

/**
 * The weekly widget, filled by WidgetWeeklyService.
 */
public class WidgetWeeklyProvider extends WidgetProvider {

    @Override
    protected Class<?> getServiceClass() {
        return WidgetWeeklyService.class;
    }
}
