/*
 * E-mail check with Android's EMAIL_ADDRESS pattern; matches() needs the whole text to fit, so
 * leading or trailing spaces fail.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import android.util.Patterns

import com.obvizo.gbuikit.material.edittext.GBUIMatEditText

/** Valid text: an e-mail address. */
class GBEmailInputValidator : GBUIMatEditText.InputValidator {
    override fun isInputValid(text: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(text).matches()
}
