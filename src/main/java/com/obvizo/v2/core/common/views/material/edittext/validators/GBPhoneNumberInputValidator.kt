/*
 * Phone check with Android's PHONE pattern; matches() needs the whole text to fit.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import android.util.Patterns

import com.obvizo.gbuikit.material.edittext.GBUIMatEditText

/** Valid text: a phone number. */
class GBPhoneNumberInputValidator : GBUIMatEditText.InputValidator {
    override fun isInputValid(text: String): Boolean = Patterns.PHONE.matcher(text).matches()
}
