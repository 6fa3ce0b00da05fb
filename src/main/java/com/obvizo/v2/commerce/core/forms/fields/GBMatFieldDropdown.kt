/*
 * Shows a required-or-optional choice list as a spinner, with an optional placeholder label above
 * it and optional instructions text below it, all styled from the inherited field settings. The
 * constructors only inflate the layout and bind the three views. initField then pads and styles
 * the view, fills the spinner from the Settings choices for the section and field id, and sets up
 * both labels. A blank entry is inserted at position 0, and isFieldFilled, cleanField and
 * getFieldData all treat that position as "nothing chosen". An error turns both labels red and
 * restores their colours after 2.5 seconds.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.utils.FormFactory
import com.obvizo.v2.data.Settings

class GBMatFieldDropdown : GBFieldCommon {
    lateinit var topPlaceholderTextView: TextView
    lateinit var instructionsTextView: TextView
    lateinit var spinner: Spinner

    var mAdapter: FormsDrowpdownCustomAdapter? = null

    /**
     * Every constructor inflates the layout into this view first, because findViewById can only
     * find the three children after inflation.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_dropdown, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        spinner = findViewById(R.id.view_field_spinner)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_dropdown, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        spinner = findViewById(R.id.view_field_spinner)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_dropdown, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        spinner = findViewById(R.id.view_field_spinner)
    }

    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)

        // Adds the border padding on top of whatever padding is already set, so each call to
        // initField grows it again.
        val padding = resources.getDimensionPixelSize(appyness.clicfraicheur.R.dimen.gb_matedittext_border_padding)
        setPadding(paddingLeft + padding,
                paddingTop + padding,
                paddingRight + padding,
                paddingBottom + padding)

        spinner.apply {
            // The fill is transparent and the outline uses the inherited border colour.
            background = FormFactory.createFieldBackground(
                    context,
                    Color.TRANSPARENT,
                    mFieldBorderColor,
                    true
            )
            minimumHeight = resources.getDimensionPixelSize(appyness.clicfraicheur.R.dimen.gb_edittext_hint_height)
        }

        // Builds the adapter and resets the selection to the blank first entry.
        generateSpinnerElements(sectionId, fieldId)

        /** TOP PLACEHOLDER **/
        if (Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))) {
            // The label is filled and made visible only when Settings returns a valid placeholder;
            // otherwise it keeps the visibility from the layout.
            topPlaceholderTextView.apply {
                setTextSize(mFieldTextSize)
                setTextColor(mFieldTextColor)
                typeface = mFieldTextTypeface
                text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
                visibility = VISIBLE

                // In right-to-left layouts the text is aligned to the end side.
                gravity = if (mIsRtl) Gravity.END else Gravity.START
            }
        }

        /** INSTRUCTIONS BOTTOM PLACEHOLDER **/
        instructionsTextView.apply {
            if (Utils.isStringValid(mInstructions)) {
                setTextSize(mFieldSubtitleSize)
                setTextColor(mFieldSubtitleColor)
                typeface = mFieldSubtitleTypeface
                text = mInstructions
                gravity = if (mIsRtl) Gravity.END else Gravity.START

            } else {
                // Without instructions the view is collapsed to zero height and zero bottom margin
                // so it takes no space. The cast requires a LinearLayout parent in the layout.
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    this.height = 0
                    this.bottomMargin = 0
                }
            }
        }
    }

    /*------------------------------------------------ DATA ------------------------------------------------*/

    private fun generateSpinnerElements(sectionId: String, fieldId: String) {
        // The Settings choices are copied into a new mutable list so the blank entry can be
        // inserted.
        val choices = Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId).toMutableList()

        // Empty first entry so that no choice is selected by default
        choices.add(0, "")

        // The adapter is kept in mAdapter because getFieldData reads the selected item back from
        // it.
        mAdapter = FormsDrowpdownCustomAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                choices,
                mFieldInsideTextColor,
                16,
                null,
                true,
                mIsRtl
        )

        spinner.adapter = mAdapter
        // Position 0 is the blank entry, so the field starts empty.
        spinner.setSelection(0)
    }

    /*------------------------------------------------ ABSTRACT CALLS ------------------------------------------------*/

    override fun isFieldFilled(): Boolean = !mIsRequired || spinner.selectedItemPosition > 0

    /**
     * Turns the labels red, runs the inherited error animation on this view, then restores the
     * normal colours after 2500 ms. The Handler posts to the calling thread's looper.
     */
    override fun animateFieldError() {
        setErrorState()
        processErrorTranslateAnimationWithView(this)

        Handler().postDelayed({ setNormalState() }, 2_500L)
    }

    override fun cleanField() {
        // Selecting the blank entry makes isFieldFilled return false again for a required field.
        spinner.setSelection(0)
    }

    /*------------------------------------------------ NESTED CALLS ------------------------------------------------*/
    private fun setErrorState() {
        topPlaceholderTextView?.setTextColor(Color.RED)
        instructionsTextView?.setTextColor(Color.RED)
    }

    private fun setNormalState() {
        topPlaceholderTextView?.setTextColor(this@GBMatFieldDropdown.mFieldTextColor)
        instructionsTextView?.setTextColor(this@GBMatFieldDropdown.mFieldSubtitleColor)
    }

    /*------------------------------------------------ UTILS ------------------------------------------------*/

    override fun getFieldData(): String {
        // For example, choices A and B become "", A, B; picking B gives position 2 and "id":"B",
        // while position 0 gives an empty value. The blank entry keeps count at least 1. If
        // initField has not run, mAdapter is null and the !! throws.
        return if ((spinner.selectedItemPosition >= 0) && (mAdapter!!.count > 0)) {
            this.formatToJson(mAdapter!!.getItem(spinner.selectedItemPosition) as String)
        } else {
            ""
        }
    }

    /**
     * A closed list of choices needs no format check, so this always passes.
     */
    override fun isRegexOK(): Boolean {
        return true
    }

    private fun formatToJson(data: String): String {
        // The value goes through cleanQuotes before it is wrapped, and the result is a bare
        // key:value pair without braces.
        return "\"$mId\":\"${cleanQuotes(data)}\""
    }
}
