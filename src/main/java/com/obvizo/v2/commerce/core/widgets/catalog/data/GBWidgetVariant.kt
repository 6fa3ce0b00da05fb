package com.obvizo.v2.commerce.core.widgets.catalog.data

import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.widgets.GBWidgetItem

/**
 * A catalog widget's payload: the variant it shows.
 */
class GBWidgetVariant(widgetId: String, val variant: GBVariant) : GBWidgetItem(widgetId)
