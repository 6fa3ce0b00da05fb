/*
 * Any text of length one or more passes, even a single space.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.material.edittext.GBUIMatEditText

/** Valid text: at least one character. */
class GBNotEmptyInputValidator : GBUIMatEditText.InputValidator {
    override fun isInputValid(text: String): Boolean = text.isNotEmpty()
}
