/*
 * Reuses the inherited file field unchanged, except that after the base initField it widens the
 * padding on every side by the same border padding the dropdown uses.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import appyness.clicfraicheur.R

import com.obvizo.v2.core.forms.fields.GBFieldFile

class GBMatFieldFile : GBFieldFile {
    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        // This adds to the existing padding, so the border padding is applied again on each call.
        val padding = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)
        setPadding(paddingLeft + padding,
                paddingTop + padding,
                paddingRight + padding,
                paddingBottom + padding)
    }
}
