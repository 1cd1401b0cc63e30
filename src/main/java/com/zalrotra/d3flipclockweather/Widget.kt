/*
 * Widget subclass that hands WidgetBase its own class and the fixed id 42.
 */
package com.zalrotra.d3flipclockweather

import app.weather.WidgetBase

class Widget : WidgetBase() {
    override fun getWidgetClass(): Class<*> {
        return Widget::class.java
    }

    override fun getWidgetId(): Int {
        return 42
    }
}
