/*
 * Builds one text input form field whose keyboard type, line mode and validators depend on the
 * configured field type. It validates the trimmed text and serialises the raw text as a quoted
 * key/value pair. Each constructor inflates the layout and binds the label, editor and
 * instructions views. initField then styles the editor, configures its input, and places the
 * placeholder either above it or as a hint. Any setChildId call should come before initField,
 * which copies childViewId onto the inner editor. isRegexOK switches between required and optional
 * checks, and getFieldData returns the JSON fragment.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBNotEmptyInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPhoneNumberInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBWebsiteInputValidator
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.FormsFieldType

/**
 * Material basic field (single line, paragraph, name, number, phone number, email and website)
 */
class GBMatFieldBasic : GBMatFieldCommon {
    lateinit var topPlaceholderTextView: TextView
    lateinit var editText: GBMatEditText
    lateinit var instructionsTextView: TextView
    /**
     * Id copied onto the inner editor by initField; it stays zero until setChildId stores its
     * argument plus one.
     */
    var childViewId: Int = 0

    /**
     * The layout must contain all three ids below. Otherwise findViewById returns null and the
     * assignment throws. The other two constructors repeat the same inflate-and-bind steps.
     */
    constructor(context: Context?) : super(context) {
        // Attaching the inflated layout to this view (third argument true) lets the findViewById
        // calls below locate the three children at once.
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_basic, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        editText = findViewById(R.id.view_field_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor (context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_basic, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        editText = findViewById(R.id.view_field_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor (context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_basic, this, true)
        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        editText = findViewById(R.id.view_field_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    override fun initField(sectionId: String?, fieldId: String?) {
        // The shared setup runs first; every step below reads inherited m-prefixed values rather
        // than querying the settings directly.
        super.initField(sectionId, fieldId)

        editText.initDefaultMaterialTextFont()
        editText.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        editText.editText.setTextColor(mFieldInsideTextColor)
        editText.setRTL(mIsRtl)
        // This replaces the id that setChildId gave the editor: after setChildId(10) the editor
        // holds 10, and after this line it holds 11.
        editText.editText.id = childViewId
        // Required fields get validators added to the editor's list here, and isRequiredFieldValid
        // checks content against that list later.
        setEditTextInput()

        // The placeholder text goes to exactly one place, the top label or the editor hint, and
        // the required flag is passed so the settings text can differ for required fields.
        val isPlaceholderOnTop = Settings.getGbsettingsSectionsFieldsPlaceholderontop(sectionId, fieldId)
        if (isPlaceholderOnTop) {
            // Set top placeholder
            topPlaceholderTextView.textSize = this.mFieldTextSize
            topPlaceholderTextView.setTextColor(this.mFieldTextColor)
            topPlaceholderTextView.typeface = this.mFieldTextTypeface

            topPlaceholderTextView.text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, this.mIsRequired)

            topPlaceholderTextView.visibility = View.VISIBLE
            // The label's alignment follows the reading direction: END for right-to-left, START
            // otherwise.
            topPlaceholderTextView.gravity = if (this.mIsRtl) {
                Gravity.END
            } else {
                Gravity.START
            }
        } else {
            // Set hint placeholder
            this.editText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, this.mIsRequired))
        }

        // The instructions label changes only when text is present; with no text it keeps whatever
        // visibility the layout gives it.
        if (Utils.isStringValid(this.mInstructions)) {

            val layoutParams = instructionsTextView.layoutParams as LinearLayout.LayoutParams

            instructionsTextView.layoutParams = layoutParams

            instructionsTextView.visibility = View.VISIBLE
            instructionsTextView.textSize = this.mFieldSubtitleSize
            instructionsTextView.setTextColor(this.mFieldSubtitleColor)
            instructionsTextView.typeface = this.mFieldSubtitleTypeface

            instructionsTextView.text = this.mInstructions

            instructionsTextView.gravity = if (!this.mIsRtl) {
                Gravity.START
            } else {
                Gravity.END
            }
        }
    }

    /**
     * Set the EditText input data
     */
    private fun setEditTextInput() {
        // Only seven field types are configured here; any other type keeps the layout's input
        // settings and gets no validator. Validators are added only for required fields, because
        // isOptionalFieldValid builds its own validator instances.
        when (this.mFieldType) {
            FormsFieldType.MAIL -> {
                editText.editText.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS or
                        InputType.TYPE_CLASS_TEXT
                if (this.mIsRequired) {
                    editText.inputValidators.add(GBEmailInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.isSingleLine = true
            }

            FormsFieldType.NAME -> {
                editText.editText.inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT
                if (this.mIsRequired) {
                    editText.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.isSingleLine = true
            }

            FormsFieldType.WEBSITE -> {
                editText.editText.inputType = InputType.TYPE_TEXT_VARIATION_URI or InputType.TYPE_CLASS_TEXT
                if (this.mIsRequired) {
                    editText.inputValidators.add(GBWebsiteInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.isSingleLine = true
            }

            FormsFieldType.NUMBER -> {
                // The signed and decimal flags allow input such as -3.5. getFieldData and both
                // validity checks turn a comma separator into a dot.
                editText.editText.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or
                        InputType.TYPE_NUMBER_FLAG_SIGNED or
                        InputType.TYPE_CLASS_NUMBER
                if (this.mIsRequired) {
                    editText.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.isSingleLine = true
            }

            FormsFieldType.PHONE -> {
                // The phone class brings up a dial-pad style keyboard, and the case allows no text
                // variation.
                editText.editText.inputType = InputType.TYPE_CLASS_PHONE

                if (this.mIsRequired) {
                    editText.inputValidators.add(GBPhoneNumberInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.isSingleLine = true
            }

            FormsFieldType.PARAGRAPH -> {
                if (this.mIsRequired) {
                    editText.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                // Multi-line with at least two visible lines. IME_FLAG_NO_ENTER_ACTION keeps Enter
                // inserting line breaks instead of firing an editor action.
                editText.editText.isSingleLine = false
                editText.editText.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
                editText.editText.minLines = 2
            }

            FormsFieldType.SINGLE_LINE -> {
                if (this.mIsRequired) {
                    editText.inputValidators.add(GBMandatoryFieldInputValidator())
                }
                editText.editText.maxLines = 1
                editText.editText.isSingleLine = true
            }
            else -> {}
        }
    }

    override fun isRegexOK(): Boolean {
        // Surrounding whitespace is dropped before checking, so a field holding only spaces is
        // checked as an empty string.
        val fieldContent = this.editText.text.trim().toString()

        return if (this.mIsRequired) {
            this.isRequiredFieldValid(fieldContent)
        } else {
            this.isOptionalFieldValid(fieldContent)
        }
    }

    override fun isFieldFilled(): Boolean {
        // Filled means non-empty after trimming; the separate validity check is made in isRegexOK.
        return Utils.isStringValid(this.editText.text.trim().toString())
    }

    override fun animateFieldError() {
        this.editText.animateFieldError()
    }

    override fun cleanField() {
        this.editText.clearText()
    }

    override fun getFieldData(): String {
        // For NUMBER, typed "3,5" is sent as "3.5". Other types are sent exactly as typed, without
        // the trimming used by the checks.
        return if (this.mFieldType == FormsFieldType.NUMBER) {
            this.formatToJson((this.editText.editText.text.toString()).replace(",", "."))
        } else {
            this.formatToJson(this.editText.editText.text.toString())
        }
    }

    /**
     * Check if the field content is valid (regex and required rules)
     *
     * @param fieldContentParam the content of the field to check
     *
     * @return true if the field is valid
     */
    private fun isRequiredFieldValid(fieldContentParam: String): Boolean {
        var fieldContent = fieldContentParam

        // After the comma replacement, NUMBER content must parse as a Float before any validator
        // runs: "2,5" becomes "2.5" and passes, while "2,5,1" becomes "2.5.1" and returns false.
        if (this.mFieldType == FormsFieldType.NUMBER) {
            fieldContent = fieldContent.replace(",", ".")
            try {
                fieldContent.toFloat()
            } catch (e: Exception) {
                return false
            }
        }

        // The result is valid when the editor's validator list reports no error for the possibly
        // rewritten content.
        return !this.editText.inputValidators.hasError(fieldContent)
    }

    /**
     * Check if the content of an optional field is valid (regex rules)
     *
     * @param fieldContentParam the content of the field to check
     *
     * @return true if the field is valid
     */
    private fun isOptionalFieldValid(fieldContentParam: String): Boolean {
        var fieldContent = fieldContentParam

        // Optional fields are checked with freshly built validators, independent of the list on
        // the editor.
        return when (this.mFieldType) {
            FormsFieldType.MAIL -> {
                GBEmailInputValidator().isInputValid(fieldContent)
            }

            FormsFieldType.WEBSITE -> {
                GBWebsiteInputValidator().isInputValid(fieldContent)
            }

            FormsFieldType.NUMBER -> {
                // The same comma-to-dot rewrite applies here. An empty string makes toFloat throw,
                // so an empty optional number field returns false.
                fieldContent = fieldContent.replace(",", ".")

                try {
                    fieldContent.toFloat()
                } catch (e: Exception) {
                    return false
                }
                // This is reached only when the text parsed as a number.
                GBNotEmptyInputValidator().isInputValid(fieldContent)
            }

            FormsFieldType.PHONE -> {
                GBPhoneNumberInputValidator().isInputValid(fieldContent)
            }

            else -> {
                // NAME, PARAGRAPH, SINGLE_LINE and any other type need only non-empty content.
                GBNotEmptyInputValidator().isInputValid(fieldContent)
            }
        }

    }

    /**
     * Format the data to json format :
     * key: id
     * value: data
     *
     * @param dataParam content of the field
     *
     * @return the data formatted to json format
     */
    private fun formatToJson(dataParam: String): String {
        var data = dataParam

        // The value passes through cleanQuotes before being wrapped, because it sits between
        // literal double quotes.
        data = this.cleanQuotes(data)
        // The result has the form "id":"value", a fragment without surrounding braces.
        return "\"" + this.mId + "\":" + "\"" + data + "\""
    }

    /**
     * Set the view ID
     */
    fun setChildId(childId: Int) {
        this.childViewId = childId + 1
        // The editor takes childId immediately, and the next initField changes it to childViewId.
        this.editText?.editText?.id = childId
    }

    /**
     * Set the text content
     */
    fun setText(text: String) {
        this.editText.setText(text)
    }

    /**
     * Return the basic edit text object
     */
    val basicEditText: EditText
        get() = this.editText.editText

    override fun refreshDisplayedContent() {
        // The editor's current text is passed back through setText, so the content stays the same
        // while setText is applied again.
        editText.setText(editText.getText())
    }
}
