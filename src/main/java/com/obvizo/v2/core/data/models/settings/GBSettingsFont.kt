package com.obvizo.v2.core.data.models.settings

import android.graphics.Color

/** A text style from the settings: font file name (in assets/fonts), size in sp, colour and selected colour. */
class GBSettingsFont(var fontName: String?, var size: Float, var color: Int, var selectedColor: Int) {

    class Builder {
        private var color = Color.BLACK

        fun setDefaultColor(color: Int) {
            this.color = color
        }

        fun build(): GBSettingsFont = GBSettingsFont(null, 14f, color, color)
    }
}
