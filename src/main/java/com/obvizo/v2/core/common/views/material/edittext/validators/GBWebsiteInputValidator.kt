/*
 * Web address check with Android's WEB_URL pattern; matches() needs the whole text to be the
 * address.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import android.util.Patterns

import com.obvizo.gbuikit.material.edittext.GBUIMatEditText

/** Valid text: a web address. */
class GBWebsiteInputValidator : GBUIMatEditText.InputValidator {
    override fun isInputValid(text: String): Boolean = Patterns.WEB_URL.matcher(text).matches()
}
