/*
 * Reuses WidgetProvider's update path but sends the widget ids to WidgetIconOnlyService.
 */
package com.fenladex.yian.weatherit;

/**
 * The icon-only widget, filled by WidgetIconOnlyService.
 */
public class WidgetIconOnlyProvider extends WidgetProvider {

    @Override
    protected Class<?> getServiceClass() {
        return WidgetIconOnlyService.class;
    }
}
