package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import appyness.clicfraicheur.R
import com.obvizo.v2.core.forms.fields.GBFieldRadio

class GBMatFieldRadio : GBFieldRadio {
    /**
     * Constructor method to instantiate the Radio ObviZo Field
     * @param context : current context
     */
    constructor(context: Context?) : super(context) {}

    /**
     * Constructor method to instantiate the Radio ObviZo Field
     * @param context : current context
     * @param attrs : field characteristics
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    /**
     * Constructor method to instantiate the Radio ObviZo Field
     * @param context : current context
     * @param attrs : field characteristics
     * @param defStyleAttr : field layout characteristics, referenced in a specific file
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * This method has to be implemented to initiate the field in the form.
     */
    override fun initField(sectionId: String, fieldId: String) {
        // Base setup runs first; the border is then added on top of whatever padding the field has
        // at that point.
        super.initField(sectionId, fieldId)

        // Each side grows by this amount, so 8px added to 4px gives 12px, and a second initField
        // call would grow it again to 20px.
        val borderPadding: Int = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)

        /**
         * Add the material border padding on every side of the field
         */
        setPadding(paddingLeft + borderPadding, paddingTop + borderPadding, paddingRight + borderPadding, paddingBottom + borderPadding)
    }
}
