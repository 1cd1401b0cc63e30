/*
 * Declares a widget variant for WidgetBase that reports the fixed id 412 and its own class.
 */
package com.zalrotra.d3flipclockweather;

import app.weather.WidgetBase;

public class Weather_4x1_2 extends WidgetBase {

    @Override
    public final int getWidgetId() {
        return WIDGET_ID;
    }

    @Override
    public final Class getWidgetClass() {
        return Weather_4x1_2.class;
    }

    public static final int WIDGET_ID = 412;
}
