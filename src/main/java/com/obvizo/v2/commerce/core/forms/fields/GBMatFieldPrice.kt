/*
 * Builds a price input from a material edit text set for decimal numbers. Currency code and
 * currency glyph indicators from Settings sit on either side of it, and their sides swap in
 * right-to-left layouts. The placeholder becomes either a label above the field or the edit text's
 * hint, depending on a Settings flag. Instructions appear below the field only when they are
 * valid. Validation has two parts: isFieldFilled only checks that text is present, and isRegexOK
 * checks that it parses as a float. getFieldData emits the text as typed, as a key:value pair.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator
import com.obvizo.v2.data.Settings

class GBMatFieldPrice : GBMatFieldCommon {
    lateinit var topPlaceholderTextView: TextView
    lateinit var priceEditText: GBMatEditText
    lateinit var instructionsTextView: TextView

    constructor(context: Context?) : super(context) {
        // Inflation must come before the findViewById calls, in each of the three constructors.
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_price, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        priceEditText = findViewById(R.id.view_field_price_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_price, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        priceEditText = findViewById(R.id.view_field_price_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_mat_field_price, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        priceEditText = findViewById(R.id.view_field_price_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)
        priceEditText.apply {
            initDefaultMaterialTextFont()

            setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))

            editText.apply {
                setTextColor(mFieldInsideTextColor)
                // These flags give a numeric keyboard that allows a decimal separator. isRegexOK
                // accepts either a comma or a dot.
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }

            if (this@GBMatFieldPrice.mIsRequired)
                // The mandatory validator is added only for required fields. The qualifier makes
                // the check read this field's required flag.
                inputValidators.add(GBMandatoryFieldInputValidator())

            setRTL(mIsRtl)

            // Both branches below overwrite the indicator texts set here. These blocks keep only
            // the subtitle colour and the wrap-content width.
            leftIndicator.apply {
                setText(Settings.getGbsettingsSectionsFieldsCurrencycode(sectionId, fieldId))
                textView.setTextColor(mFieldSubtitleColor)
                // The params are assigned back to the view so the changed width is applied in the
                // layout.
                textView.layoutParams.apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    textView.layoutParams = this
                }
            }

            rightIndicator.apply {
                setText(Settings.getGbsettingsSectionsFieldsCurrencyglyph(sectionId, fieldId))
                textView.setTextColor(mFieldSubtitleColor)
                textView.layoutParams.apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    textView.layoutParams = this
                }
            }

            // In right-to-left layouts the glyph moves to the left and the code to the right, and
            // the edit text aligns to its parent's end. The cast requires a RelativeLayout parent.
            if (mIsRtl) {
                leftIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencyglyph(sectionId, fieldId))

                rightIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencycode(sectionId, fieldId))

                layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                }

            } else {
                leftIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencycode(sectionId, fieldId))
                rightIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencyglyph(sectionId, fieldId))
            }
        }


        // When the placeholder-on-top flag is set, the placeholder goes into the top label.
        // Otherwise it is used as the edit text hint, and the top label keeps its layout
        // visibility.
        if (Settings.getGbsettingsSectionsFieldsPlaceholderontop(sectionId, fieldId)) {
            topPlaceholderTextView.apply {
                setTextSize(mFieldTextSize)
                setTextColor(mFieldTextColor)
                typeface = mFieldTextTypeface
                text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
                visibility = VISIBLE

                gravity = if (mIsRtl) Gravity.END else Gravity.START
            }
        } else {
            priceEditText.hint = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
        }

        if (Utils.isStringValid(mInstructions)) {
            instructionsTextView.apply {
                // Positions the instructions below the price edit text. Without valid instructions
                // the view keeps its visibility from the layout.
                layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.BELOW, priceEditText.id)
                }

                visibility = VISIBLE

                setTextSize(mFieldSubtitleSize)
                setTextColor(mFieldSubtitleColor)
                typeface = mFieldSubtitleTypeface
                text = mInstructions
                gravity = if (mIsRtl) Gravity.END else Gravity.START
            }
        }
    }

    override fun refreshDisplayedContent() {
        // Writes the current text back through the edit text's setter so that it is applied again.
        priceEditText.text = priceEditText.text
    }


    /*------------------------------------------------ ABSTRACT CALLS ------------------------------------------------*/


    override fun isRegexOK(): Boolean {
        try {
            // "12,50" becomes "12.50" and parses to 12.5, which passes. "12,5,0" becomes "12.5.0"
            // and throws, and so does empty text. Anything Float parsing accepts, such as "1e3",
            // also passes.
            priceEditText.text.replace(",", ".").toFloat()

            return true

        } catch (e: Exception) {
            return false
        }
    }

    /**
     * This only checks that text is present; the numeric check is isRegexOK.
     */
    override fun isFieldFilled(): Boolean = Utils.isStringValid(priceEditText.text)

    /**
     * The animation and the clearing are both left to the edit text itself.
     */
    override fun animateFieldError() = priceEditText.animateFieldError()

    override fun cleanField() = priceEditText.clearText()

    /*------------------------------------------------ UTILS ------------------------------------------------*/
    private fun formatToJson(data: String): String = "\"$mId\":\"$data\""

    /**
     * The text is sent exactly as typed, so a comma separator stays a comma: "12,50" gives
     * "id":"12,50".
     */
    override fun getFieldData(): String = this.formatToJson(priceEditText.text)

}
