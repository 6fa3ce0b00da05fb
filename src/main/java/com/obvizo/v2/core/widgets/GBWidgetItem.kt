package com.obvizo.v2.core.widgets

/** One widget of a page; its id keys its settings (WidgetsSettings). */
class GBWidgetItem(private val widgetId: String) {
    fun getWidgetId(): String = widgetId
}
