/*
 * Extends the toolkit's GBUIMatEditText; initDefaultMaterialTextFont sets the typeface and size
 * directly on three inner text views, replacing any earlier font.
 */
package com.obvizo.v2.core.common.views.material.edittext

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue

import com.obvizo.gbuikit.material.edittext.GBUIMatEditText

/**
 * The app's material text field.
 */
class GBMatEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GBUIMatEditText(context, attrs) {

    /** The app's default field font: the system typeface at 16sp, on the text and both side texts. */
    fun initDefaultMaterialTextFont() {
        // Only the typeface and the size change; text colour and other attributes stay as they
        // were.
        for (textView in arrayOf(editText, leftIndicator.textView, rightIndicator.textView)) {
            textView.typeface = Typeface.DEFAULT
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
    }
}
