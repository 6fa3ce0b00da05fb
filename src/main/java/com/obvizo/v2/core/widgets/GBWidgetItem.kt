/*
 * Base for widget payloads, carrying the fixed id that keys the widget's settings.
 */
package com.obvizo.v2.core.widgets

/**
 * One widget of a page; its id keys its settings (WidgetsSettings). A widget's payload extends it
 * and is its indicator's data.
 */
open class GBWidgetItem(private val widgetId: String) {
    fun getWidgetId(): String = widgetId
}
