/*
 * Builds an OK/Cancel dialog around a numeric input. OK parses the text and, if it is a positive
 * whole number, writes it to the productQuantity of the ProductDetailsViewModel that the activity
 * keeps under the product id.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel

/** Asks for a quantity above the dropdown's 10 and sets it on the product's view model. */
class CatalogQuantityCustomDialogFragment() : DialogFragment() {

    /**
     * The id goes into arguments, which survive recreation; the no-argument constructor is what
     * the system uses to rebuild the fragment.
     */
    constructor(productId: String?) : this() {
        arguments = Bundle().apply { putString(EXTRA_PRODUCT_ID, productId) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext())
        // The number class allows digits only, so no sign or decimal point can be typed.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        input.hint = "10+"
        return AlertDialog.Builder(requireContext())
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val productId = arguments?.getString(EXTRA_PRODUCT_ID)
                // Empty text, or a number too large for Int such as 99999999999, gives null and
                // nothing is set.
                val quantity = input.text.toString().toIntOrNull()
                if (productId != null && quantity != null && quantity > 0) {
                    // Keyed by product id on the activity, so this reaches the same model instance
                    // as other code that asks the activity for that id.
                    ViewModelProviders.of(requireActivity()).get(productId, ProductDetailsViewModel::class.java).productQuantity.value = quantity
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        val TAG: String = CatalogQuantityCustomDialogFragment::class.java.simpleName
        private const val EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID"
    }
}
