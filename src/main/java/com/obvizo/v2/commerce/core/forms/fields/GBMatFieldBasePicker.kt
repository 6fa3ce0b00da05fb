/*
 * Provides the shared layout and styling for form fields that open a picker instead of taking
 * typed text, and leaves the picker behaviour and data refresh to subclasses. Each constructor
 * inflates the same layout into this view and binds its four child views, so they exist before
 * initField runs. initField styles the picker button from the inherited field style values, lets
 * the subclass attach its click handling, and then shows the top placeholder and either shows or
 * collapses the instructions line. Because isFieldFilled and isRegexOK always return true, a
 * picker field never fails these checks itself, and refreshDisplayedContent just forwards to the
 * subclass's refreshData.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.data.Settings

abstract class GBMatFieldBasePicker : GBMatFieldCommon {
    var topPlaceholderTextView: TextView
    var instructionsTextView: TextView
    var pickerButton: GBMatEditText
    /**
     * Receives clicks once setOnClickListener has made it visible and attached the listener.
     */
    var overlayView: View

    /**
     * Each constructor repeats the same inflate-and-bind steps, so the layout must provide all
     * four ids.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_base_picker, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        pickerButton = findViewById(R.id.view_field_picker_button)
        overlayView = findViewById(R.id.view_overlay)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_base_picker, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        pickerButton = findViewById(R.id.view_field_picker_button)
        overlayView = findViewById(R.id.view_overlay)
    }

    constructor(
            context: Context?, attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_base_picker, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        pickerButton = findViewById(R.id.view_field_picker_button)
        overlayView = findViewById(R.id.view_overlay)
    }

    /**
     * Runs the base setup first, then styles the picker button from the inherited border colour,
     * inside text colour and RTL flag.
     */
    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        // Init picker button
        pickerButton.initDefaultMaterialTextFont()
        pickerButton.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))

        pickerButton.editText.setTextColor(mFieldInsideTextColor)

        pickerButton.setRTL(mIsRtl)

        // Subclass hook that wires the picker button's own click behaviour; it runs after the
        // button has been styled.
        managePickerButtonClick()

        // Init placeholder (prefix) top
        if (Utils.isStringValid(
                Settings.getGbsettingsSectionsFieldsPlaceholder(
                        sectionId, fieldId, mIsRequired
                )
            )
        ) {
            // Only a placeholder from Settings that passes Utils.isStringValid turns on the top
            // label; that text depends on the section, the field and whether the field is
            // required. Without one, the label keeps the visibility set in the layout.
            topPlaceholderTextView.setTextSize(mFieldTextSize)
            topPlaceholderTextView.setTextColor(mFieldTextColor)
            topPlaceholderTextView.typeface = mFieldTextTypeface
            topPlaceholderTextView.text =
                    Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
            topPlaceholderTextView.visibility = VISIBLE
            topPlaceholderTextView.gravity =
                    if (mIsRtl) Gravity.END else Gravity.START
        }

        // Init instructions (bottom info)
        if (Utils.isStringValid(mInstructions)) {
            // Instructions use the subtitle size, colour and typeface and are aligned to the end
            // side when RTL is on.
            instructionsTextView.setTextSize(mFieldSubtitleSize)
            instructionsTextView.setTextColor(mFieldSubtitleColor)
            instructionsTextView.typeface = mFieldSubtitleTypeface
            instructionsTextView.text = mInstructions
            instructionsTextView.gravity =
                    (if (mIsRtl) Gravity.END else Gravity.START)
        } else {
            // With no instructions, the line is collapsed to zero height and zero bottom margin so
            // it takes no space; the cast requires the view's layout params to be RelativeLayout
            // params.
            val params = (
                    instructionsTextView.layoutParams
                            as RelativeLayout.LayoutParams
                    )
            params.height = 0
            params.bottomMargin = 0
            instructionsTextView.setLayoutParams(params)
        }
    }

    /**
     * Always true, so a picker never reports itself as unfilled.
     */
    override fun isFieldFilled(): Boolean {
        return true
    }

    /**
     * Always true; picker values are not tested against a regex here.
     */
    override fun isRegexOK(): Boolean {
        return true
    }

    /**
     * Replaces the normal view click handling: the edit text stops taking focus, including from
     * touch, and the overlay is shown and given the listener, so a tap goes to the caller's
     * handler instead of starting text input.
     */
    override fun setOnClickListener(onClickListener: OnClickListener?) {
        if (pickerButton == null || overlayView == null) return
        pickerButton.editText.setFocusable(false)
        pickerButton.editText.isFocusableInTouchMode = false
        overlayView.visibility = VISIBLE
        overlayView.setOnClickListener(onClickListener)
    }

    /**
     * Nothing to clear or animate for a picker unless a subclass overrides these.
     */
    override fun cleanField() {}
    override fun animateFieldError() {}
    /**
     * Refreshing is left entirely to the subclass's refreshData.
     */
    override fun refreshDisplayedContent() {
        refreshData()
    }

    protected abstract fun refreshData()
    protected abstract fun managePickerButtonClick()
}
