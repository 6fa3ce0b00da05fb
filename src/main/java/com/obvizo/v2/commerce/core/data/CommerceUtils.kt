/*
 * Formats prices and picks a default country from the repository's shop infos, falling back to the
 * device locale while the infos are not loaded.
 */
package com.obvizo.v2.commerce.core.data

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object CommerceUtils {

    /** The shop's country (its address in the shop infos), else the device's. */
    fun getDefaultCountryString(): String? =
        CommerceRepository.getInstance().commerceInfos.value?.commerce_address?.country ?: Locale.getDefault().country

    /** A price in the shop's currency, written the device's way. */
    fun getFormattedPrice(price: Double): String {
        val format = NumberFormat.getCurrencyInstance()
        // Currency.getInstance throws on a currency code it does not know.
        CommerceRepository.getInstance().commerceInfos.value?.currency?.let { format.currency = Currency.getInstance(it) }
        return format.format(price)
    }
}
