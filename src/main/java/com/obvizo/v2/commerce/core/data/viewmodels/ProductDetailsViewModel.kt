/*
 * Drives one product screen. initializeViewModel loads the product into a
 * CatalogProductDetailsRepositoryData, selectOption resolves a new variant through it, and
 * selectVariant publishes that variant, its dropdowns and a reset quantity. addToCart posts the
 * chosen variant and quantity and hands the bag in the answer to the shared bag repository.
 * availableStock reads that same repository to subtract what the bag already holds.
 */
package com.obvizo.v2.commerce.core.data.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBProduct
import com.obvizo.v2.core.data.commerce.models.GBVariant
import org.json.JSONObject

/** A product's quick-buy or detail screen: the variant chosen, its options, the quantity, and adding it to the bag. */
class ProductDetailsViewModel : ViewModel() {
    private val mRepository = CatalogProductDetailsRepositoryData()

    val variantDetailsLiveData = MutableLiveData<GBVariant>()
    val displayedOptions = MutableLiveData<List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay?>?>()
    val isAddingToCart = MutableLiveData<Boolean>()
    val productQuantity = MutableLiveData<Int>()
    var isUIInitialized = false
    var productId: String? = null
        private set

    /** The variant's stock less what the bag already holds of it; -1 is unlimited. */
    val availableStock: Int?
        get() = variantDetailsLiveData.value?.let { variant ->
            val inBag = CommerceRepository.getInstance().bagRepository.gbBagLive.value?.items.orEmpty()
                .filter { it.variant?.id == variant.id }.sumOf { it.quantity }
            // Stock 5 with 2 in the bag gives 3; stock 1 with 3 in the bag gives 0, never a
            // negative number.
            if (variant.stock == -1) -1 else maxOf(0, variant.stock - inBag)
        }

    /**
     * Loads the product from the shop's API and shows [variantId], else its first variant. The shop's infos (its
     * currency for the prices) are asked first, so the pool brings them before the product.
     */
    fun initializeViewModel(productId: String, variantId: String?) {
        this.productId = productId
        CommerceRepository.getInstance().commerceInfos
        CommerceRepository.request("GET", "/product/%s/$productId/", null, GBProduct::class.java) { response ->
            if (response.isSuccess) {
                mRepository.product = response.dataResponse
                val variants = response.dataResponse.variants.orEmpty()
                // An unknown or null variantId falls back to the first variant; a product without
                // variants selects nothing.
                selectVariant(variants.firstOrNull { it.id == variantId } ?: variants.firstOrNull())
            } else {
                GBLog.e(TAG, "Couldn't load the product $productId: ${response.jsonResponse}")
            }
        }
    }

    /** Picks the variant with the option [name] at [value], keeping the other options where a variant has them. */
    fun selectOption(name: String, value: String) {
        // Works on the variant already published, so before the product loads the call does
        // nothing. Because selectVariant posts its values, the new variant reaches observers on
        // the main thread a moment later.
        variantDetailsLiveData.value?.let { selectVariant(mRepository.findVariant(it, name, value)) }
    }

    /** Adds the quantity chosen of the variant to the bag on the shop's API; isAddingToCart is true meanwhile. */
    fun addToCart() {
        val variant = variantDetailsLiveData.value ?: return
        // This is setValue, so addToCart has to run on the main thread; the answer clears the flag
        // with postValue from its own thread.
        isAddingToCart.value = true
        // Sends a quantity of 1 when none has been chosen yet.
        val params = JSONObject().put("variant_id", variant.id).put("quantity", productQuantity.value ?: 1)
        CommerceRepository.request("POST", "/bag/%s/products/", params, GBBag::class.java) { response ->
            if (response.isSuccess) {
                CommerceRepository.getInstance().bagRepository.setBag(response.dataResponse)
            } else {
                GBLog.e(TAG, "Couldn't add ${variant.id} to the bag: ${response.jsonResponse}")
            }
            // Cleared on success and failure alike; a failure is only logged.
            isAddingToCart.postValue(false)
        }
    }

    private fun selectVariant(variant: GBVariant?) {
        if (variant == null) return
        // postValue lets this run on the request's answer thread; each new variant resets the
        // quantity to 1.
        productQuantity.postValue(1)
        displayedOptions.postValue(mRepository.getDisplayedOptions(variant))
        variantDetailsLiveData.postValue(variant)
    }

    companion object {
        private const val TAG = "ProductDetailsViewModel"
    }
}
