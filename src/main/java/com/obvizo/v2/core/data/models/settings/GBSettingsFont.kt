/*
 * A mutable font style. getTypeface loads the file on each call: fontName "Title" reads
 * assets/fonts/Title.ttf. A name with no such asset makes createFromAsset throw.
 */
package com.obvizo.v2.core.data.models.settings

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface

/** A text style from the settings: font file name (in assets/fonts), size in sp, colour and selected colour. */
class GBSettingsFont(var fontName: String?, var size: Float, var color: Int, var selectedColor: Int) {

    /** The typeface of assets/fonts/<fontName>.ttf, or null for the default one. */
    fun getTypeface(context: Context): Typeface? = fontName?.let { Typeface.createFromAsset(context.assets, "fonts/$it.ttf") }

    /**
     * Builds the fallback style: the default typeface, 14 sp, and for both states the colour set
     * here, or black if none is set.
     */
    class Builder {
        private var color = Color.BLACK

        fun setDefaultColor(color: Int) {
            this.color = color
        }

        fun build(): GBSettingsFont = GBSettingsFont(null, 14f, color, color)
    }
}
