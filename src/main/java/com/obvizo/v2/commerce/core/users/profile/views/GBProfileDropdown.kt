/*
 * Wraps one Spinner and builds a new adapter on every refresh from the stored UIParams. Calling
 * initFieldMaterialStyle first is therefore what gives the list its font and direction; before
 * that, mParams is a default UIParams. hasOptionSelected and fieldData both treat an empty label
 * as no choice.
 */
package com.obvizo.v2.commerce.core.users.profile.views

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import android.widget.Spinner

import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter
import com.obvizo.v2.core.forms.utils.FormFactory

/**
 * A labelled dropdown in the material style. Its data is the label of the picked option, "" when none is.
 */
class GBProfileDropdown(context: Context, attrs: AttributeSet?) : GBAbsField(context, attrs) {
    val spinner = Spinner(context)
    private var mParams = UIParams()

    /**
     * The cast holds because every adapter set here is built from a List<String>.
     */
    override val fieldData: String
        get() = if (hasOptionSelected()) spinner.selectedItem as String else ""

    init {
        addView(spinner)
    }

    fun initFieldMaterialStyle(params: UIParams, isRequired: Boolean) {
        mParams = params
        applyUIParams(params, isRequired)
        spinner.background = FormFactory.createFieldBackground(context, params.mFieldBackgroundColor, params.mFieldBorderColor, true)
    }

    fun setOnItemSelectedListener(listener: AdapterView.OnItemSelectedListener) {
        spinner.onItemSelectedListener = listener
    }

    /**
     * This is false when nothing is selected, as with an empty list, or when the selected label is
     * the empty choice "".
     */
    fun hasOptionSelected(): Boolean = (spinner.selectedItem as String?)?.isNotEmpty() == true

    /** Shows items and selects the one at selectedIndex, when there is one. */
    fun refreshSpinnerElements(items: List<String>, selectedIndex: Int) {
        val font = mParams.mFieldTextFont
        spinner.adapter = FormsDrowpdownCustomAdapter(context, android.R.layout.simple_spinner_dropdown_item, items,
                font.color, font.size.toInt(), font.getTypeface(context), true, mParams.mIsRtl)
        // An index outside the list, such as -1 or items.size, sets no selection and leaves the
        // selection to the spinner.
        if (selectedIndex in items.indices) setSelection(selectedIndex)
    }

    /** The same with an empty choice first: selectedIndex counts it. */
    fun refreshSpinnerElementsWithEmptyChoice(items: List<String>, selectedIndex: Int) {
        // Items ["S", "M"] become ["", "S", "M"]. selectedIndex 0 picks the empty choice and 2
        // picks "M". While the empty choice is picked, the field's data is "".
        refreshSpinnerElements(listOf("") + items, selectedIndex)
    }

    fun setSelection(index: Int) {
        spinner.setSelection(index)
    }
}
