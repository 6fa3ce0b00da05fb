/*
 * Reads a widget's block under "widgets" in the settings document by its id. A null id or a
 * missing block gives null or false.
 */
package com.obvizo.v2.core.widgets

import com.obvizo.v2.data.Settings
import org.json.JSONObject

/** The widgets' settings by widget id, from settings.json. */
object WidgetsSettings {
    private fun widget(widgetId: String?): JSONObject? = widgetId?.let { Settings.document!!.optJSONObject("widgets")?.optJSONObject(it) }

    /** The section that shows the widget's products. */
    fun getGbsettingsWidgetsSectionid(widgetId: String?): String? = widget(widgetId)?.optString("sectionid", null)

    /**
     * Gives false when the widget or the key is missing.
     */
    fun getGbsettingsWidgetsActionbuttonDisplay(widgetId: String?): Boolean = widget(widgetId)?.optBoolean("actionbutton_display") ?: false
}
