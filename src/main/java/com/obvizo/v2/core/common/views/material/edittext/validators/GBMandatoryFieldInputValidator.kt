/*
 * Blanks alone fail, so "   " is invalid, unlike in GBNotEmptyInputValidator, which accepts it.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.material.edittext.GBUIMatEditText

/** Valid text: something other than blanks. */
class GBMandatoryFieldInputValidator : GBUIMatEditText.InputValidator {
    override fun isInputValid(text: String): Boolean = text.isNotBlank()
}
