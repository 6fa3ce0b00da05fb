/*
 * A single builder of rounded field backgrounds.
 */
package com.obvizo.v2.core.forms.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import appyness.clicfraicheur.R

/**
 * Helpers that the form fields share.
 */
object FormFactory {

    /** A field's background: rounded, filled with backgroundColor and, withBorder, outlined in borderColor. */
    fun createFieldBackground(context: Context, backgroundColor: Int, borderColor: Int, withBorder: Boolean): Drawable =
        GradientDrawable().apply {
            // The radius is half the dimen: 16 px gives 8 px.
            cornerRadius = context.resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding) / 2f
            setColor(backgroundColor)
            // The stroke is one dp rounded to pixels, at least 1 px.
            if (withBorder) setStroke(Math.max(1, Math.round(context.resources.displayMetrics.density)), borderColor)
        }
}
