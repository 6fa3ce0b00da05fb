package com.obvizo.v2.core.data.models.settings

/** An image from the settings: its URL. */
class GBSettingsImage(val url: String?)
