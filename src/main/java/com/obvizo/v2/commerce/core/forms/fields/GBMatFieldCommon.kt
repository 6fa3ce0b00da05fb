/*
 * Gives the material form fields a common base over GBFieldCommon, with an optional redraw hook.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import com.obvizo.v2.core.forms.fields.GBFieldCommon

/**
 * Base of the material form fields: they can redraw their content.
 */
abstract class GBMatFieldCommon : GBFieldCommon {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Does nothing by default; subclasses override it to redraw.
     */
    open fun refreshDisplayedContent() {}
}
