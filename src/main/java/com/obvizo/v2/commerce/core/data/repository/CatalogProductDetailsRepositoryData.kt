/*
 * Maps option choices onto a product's variants: findVariant changes one option of the current
 * variant and looks for a variant with exactly those options, else any variant with the new value,
 * and getDisplayedOptions lists every variant's values for each option the selected variant has.
 * With no product set there are no variants, so findVariant returns null.
 */
package com.obvizo.v2.commerce.core.data.repository

import com.obvizo.v2.core.data.commerce.models.GBProduct
import com.obvizo.v2.core.data.commerce.models.GBVariant

/** One product with its variants, and the option choices (size, colour…) that they offer. */
class CatalogProductDetailsRepositoryData {

    /** One option's dropdown: its values and the one selected. */
    class DropdownOptionDisplay(val name: String, val values: List<String>, val selectedValue: String?)

    var product: GBProduct? = null

    private val variants: List<GBVariant>
        get() = product?.variants.orEmpty()

    /**
     * Map plus pair overwrites the value under name, and map equality needs the same keys too:
     * from {size=M, colour=red}, choosing colour=blue matches only {size=M, colour=blue}.
     */
    private fun variantWith(current: GBVariant, name: String, value: String): GBVariant? =
        variants.firstOrNull { it.options.orEmpty() == current.options.orEmpty() + (name to value) }

    /** The variant with the option [name] at [value] and the other options of [current]; else the first with that value. */
    fun findVariant(current: GBVariant, name: String, value: String): GBVariant? =
        variantWith(current, name, value) ?: variants.firstOrNull { it.options?.get(name) == value }

    /** The dropdowns of [selected]'s options. */
    fun getDisplayedOptions(selected: GBVariant): List<DropdownOptionDisplay> =
        selected.options.orEmpty().map { (name, value) ->
            val values = variants.mapNotNull { it.options?.get(name) }.distinct()
            DropdownOptionDisplay(name, values, value)
        }
}
