/*
 * A square text button for the navbar: its sign is its text, centred, black, at 22sp, and
 * createBackButton gives the back arrow. JvmStatic lets Java call the factory on the class itself.
 */
package com.obvizo.v2.core.common.navbar.views

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

/** A navbar button: a sign centred on a square area. */
class CommonNavbarButton(context: Context) : AppCompatTextView(context) {

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
    }

    companion object {
        /** The back button, an arrow. The section's navbar settings hold no colour for it. */
        @JvmStatic
        fun createBackButton(context: Context?, sectionId: String): CommonNavbarButton {
            return CommonNavbarButton(context!!).apply { text = "\u2190" }
        }
    }
}
