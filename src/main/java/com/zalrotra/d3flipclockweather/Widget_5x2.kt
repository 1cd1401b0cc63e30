/*
 * Widget subclass that hands WidgetBase its own class and the fixed id 52.
 */
package com.zalrotra.d3flipclockweather

import app.weather.WidgetBase

class Widget_5x2 : WidgetBase() {
    override fun getWidgetClass(): Class<*> {
        return Widget_5x2::class.java
    }

    override fun getWidgetId(): Int {
        return 52
    }
}
