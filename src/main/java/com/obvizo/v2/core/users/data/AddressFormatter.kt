/*
 * Each line joins with a space the parts that Utils.isStringValid accepts, and lines left empty
 * are dropped. With only zip "75001", city "Paris" and country "France" set, the result is "75001
 * Paris\nFrance".
 */
package com.obvizo.v2.core.users.data

import com.obvizo.v2.core.common.utils.Utils

object AddressFormatter {

    /** An address to show, a line each: name, company, street, line 2, zip code and city, state, country. */
    fun getFormattedAddress(address: GBCustomerAddress): String =
        listOf(
            listOf(address.firstName, address.lastName), listOf(address.company), listOf(address.street), listOf(address.extra),
            listOf(address.zipcode, address.city), listOf(address.stateLabel), listOf(address.countryLabel)
        ).map { line -> line.filter { Utils.isStringValid(it) }.joinToString(" ") }
            .filter { it.isNotEmpty() }
            .joinToString("\n")
}
