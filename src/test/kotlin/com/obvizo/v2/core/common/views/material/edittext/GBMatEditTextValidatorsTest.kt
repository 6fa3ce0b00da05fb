/*
 * Runs each of five input validators on one text it must accept and one it must reject, using the
 * Robolectric runner so the test runs on the JVM.
 */
package com.obvizo.v2.core.common.views.material.edittext

import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBNotEmptyInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPhoneNumberInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBWebsiteInputValidator
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GBMatEditTextValidatorsTest {

    @Test
    fun eachValidatorChecksItsRule() {
        // Each entry pairs a validator with (accepted, rejected). The blank cases tell two rules
        // apart: the mandatory-field validator must refuse "   ", while the not-empty one must
        // take " " and refuse only "".
        val cases = listOf(
            GBEmailInputValidator() to ("jane@shop.example" to "jane@"),
            GBMandatoryFieldInputValidator() to ("x" to "   "),
            GBNotEmptyInputValidator() to (" " to ""),
            GBPhoneNumberInputValidator() to ("+33 6 12 34 56 78" to "call me"),
            GBWebsiteInputValidator() to ("https://shop.example/page" to "not a site")
        )
        for ((validator, texts) in cases) {
            // The validator's class name is the assertion message, so a failure names the rule
            // that broke.
            assertTrue(validator.javaClass.simpleName, validator.isInputValid(texts.first))
            assertFalse(validator.javaClass.simpleName, validator.isInputValid(texts.second))
        }
    }
}
