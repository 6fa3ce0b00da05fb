/*
 * String checks: isStringValid("  ") is false while isStringNonNull("  ") is true, and
 * areStringValid with no arguments is true.
 */
package com.obvizo.v2.core.common.utils

object Utils {
    /** Not null and not blank. */
    fun isStringValid(s: String?): Boolean = s != null && s.isNotBlank()

    /** Not null and not empty. */
    fun isStringNonNull(s: String?): Boolean = !s.isNullOrEmpty()

    fun areStringValid(vararg s: String?): Boolean = s.all { isStringValid(it) }
}
