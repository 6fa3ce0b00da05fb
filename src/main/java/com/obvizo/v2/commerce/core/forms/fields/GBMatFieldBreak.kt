/*
 * A separator field that keeps its parent's behaviour and, after the shared setup, only widens its
 * padding on all four sides by one fixed dimension.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import appyness.clicfraicheur.R

import com.obvizo.v2.core.forms.fields.GBFieldBreak

/**
 * Material break/separator field
 */
class GBMatFieldBreak : GBFieldBreak {
    constructor(context: Context?) : super(context) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        // The dimension is added to each side's current padding, so 8px existing padding and a 4px
        // dimension give 12px on every side.
        val padding = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)
        setPadding(paddingLeft + padding,
                paddingTop + padding,
                paddingRight + padding,
                paddingBottom + padding)
    }
}
