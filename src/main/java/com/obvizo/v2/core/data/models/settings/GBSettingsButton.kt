package com.obvizo.v2.core.data.models.settings

/** A button style from the settings: background, border, corner radius (dp) and text font. */
class GBSettingsButton(val backgroundColor: Int, val borderColor: Int, val cornerRadius: Int, val font: GBSettingsFont)
