/*
 * Wraps one GBMatEditText as the field's only child and reads the field's data from that
 * container's text. One of the initField overloads styles the field. The overload that takes a
 * FieldVisibility derives the required flag and the hiding from a single value.
 * isFieldReadyToBeSent then combines the required flag from GBAbsField with the container's
 * validators. setText, cleanField and setInputType all act on the same container.
 */
package com.obvizo.v2.commerce.core.users.profile.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.EditText

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos

/**
 * A labelled material text field. It is ready to be sent when it is filled or optional, and its text, when there is
 * one, breaks none of its validators.
 */
class GBProfileBasicField(context: Context, attrs: AttributeSet?) : GBAbsField(context, attrs) {
    val editTextContainer = GBMatEditText(context)

    val editText: EditText
        get() = editTextContainer.editText

    override val fieldData: String
        get() = editTextContainer.text

    /**
     * Text made only of whitespace counts as empty, and the validators are not run on it. An
     * optional field holding "  " is ready and a required one is not. Text "abc" is ready only if
     * no validator reports an error for it, whatever the required flag says.
     */
    val isFieldReadyToBeSent: Boolean
        get() = if (fieldData.isBlank()) !mIsRequired else !editTextContainer.inputValidators.hasError(fieldData)

    init {
        addView(editTextContainer)
    }

    fun initField(params: UIParams, isRequired: Boolean) {
        // applyUIParams runs first. The container's default font is set before its colours.
        applyUIParams(params, isRequired)
        editTextContainer.initDefaultMaterialTextFont()
        // The next step uses a safe cast, so a background that is not a GradientDrawable keeps its
        // colour and nothing is thrown.
        editTextContainer.setColors(GBUIColor(params.mFieldBorderColor), GBUIColor(params.mFieldTextFont.color))
        (editTextContainer.backgroundView.background as? GradientDrawable)?.setColor(params.mFieldBackgroundColor)
        editTextContainer.setRTL(params.mIsRtl)
    }

    /** MANDATORY makes the field required, HIDDEN hides it; otherwise its visibility is the caller's. */
    fun initField(params: UIParams, visibility: GBCommerceBaseInfos.FieldVisibility) {
        // HIDDEN is not MANDATORY, so a hidden field is never required and an empty hidden field
        // counts as ready to be sent.
        initField(params, visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
        if (visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN) this.visibility = View.GONE
    }

    fun setIsRequired(required: Boolean) {
        // Only the flag changes. The next read of isFieldReadyToBeSent uses it, and nothing is
        // redrawn.
        mIsRequired = required
    }

    fun setInputType(type: Int) {
        editText.inputType = type
    }

    fun setText(text: String?) {
        editTextContainer.setText(text)
    }

    fun cleanField() {
        editTextContainer.clearText()
    }
}
