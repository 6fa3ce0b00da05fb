package com.obvizo.v2.core.common.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * A TextView styled by a settings font: its typeface (assets/fonts/<fontName>.ttf), size and colours
 * (the selected colour while the view is selected).
 */
open class GBTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setGBSettingsFont(font: GBSettingsFont?) {
        if (font == null) return
        getTypeface(context, font.fontName)?.let { typeface = it }
        textSize = font.size
        setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(font.selectedColor, font.color)))
    }

    companion object {
        private val sTypefaces = HashMap<String, Typeface?>()

        /** The typeface of assets/fonts/<fontName>.ttf, or null when there is no such file. */
        fun getTypeface(context: Context, fontName: String?): Typeface? {
            if (fontName.isNullOrEmpty()) return null
            return sTypefaces.getOrPut(fontName) {
                try {
                    Typeface.createFromAsset(context.assets, "fonts/$fontName.ttf")
                } catch (e: RuntimeException) {
                    null
                }
            }
        }
    }
}
