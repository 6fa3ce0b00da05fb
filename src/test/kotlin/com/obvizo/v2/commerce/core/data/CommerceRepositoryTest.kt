package com.obvizo.v2.commerce.core.data

import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.commerce.core.data.requests.ShopApi
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBVariant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommerceRepositoryTest {
    private val server = ShopApi.start()
    private val repository = CommerceRepository.getInstance()
    private val bag = repository.bagRepository.gbBagLive

    @After
    fun stop() = ShopApi.stop(server)

    private fun line(stock: Int, quantity: Int) =
        GBBagVariant().apply { variant = GBVariant().apply { this.stock = stock }; this.quantity = quantity }

    @Test
    fun bagLoadsAndLosesTheProductsNotFound() {
        repository.bagRepository.setBag(null)
        ShopApi.idleUntil { bag.value == null }
        repository.loadCommerceBag()
        ShopApi.idleUntil { bag.value != null }
        assertEquals(listOf("v-tee-m" to 2, "v-sneaker" to 1), bag.value!!.items.map { it.variant.id to it.quantity })

        var done = false
        repository.removeProductsNotFoundBag(listOf("v-sneaker")) { done = true }
        ShopApi.idleUntil { done && bag.value!!.items.size == 1 }
    }

    @Test
    fun bagRulesCapQuantitiesAtStockAndSeeAWholeBagOutOfStock() {
        val lines = listOf(line(3, 5), line(-1, 7), line(0, 2))
        CommerceBagRepositoryData.adjustBagQuantities(lines)
        assertEquals(listOf(3, 7, 0), lines.map { it.quantity })
        assertFalse(CommerceBagRepositoryData.isWholeBagOutOfStock(lines))
        assertTrue(CommerceBagRepositoryData.isWholeBagOutOfStock(listOf(line(0, 1), line(0, 3))))
    }

    @Test
    fun quickBuyPicksAnOptionAndAddsItToTheBag() {
        repository.bagRepository.setBag(null)
        ShopApi.idleUntil { bag.value == null }
        repository.loadCommerceBag()
        ShopApi.idleUntil { bag.value != null }
        val viewModel = ProductDetailsViewModel()
        viewModel.initializeViewModel("p-tee", "v-tee-m")
        ShopApi.idleUntil { viewModel.variantDetailsLiveData.value != null }
        // The bag holds 2 of the 10 in stock; size L has none.
        assertEquals(8, viewModel.availableStock)
        val size = viewModel.displayedOptions.value!!.first { it!!.name == "Size" }!!
        assertEquals(listOf("S", "M", "L"), size.values)
        assertEquals(listOf("L"), size.disabledValues)

        viewModel.selectOption("Size", "S")
        ShopApi.idleUntil { viewModel.variantDetailsLiveData.value!!.id == "v-tee-s" }
        viewModel.productQuantity.value = 2
        viewModel.addToCart()
        assertTrue(viewModel.isAddingToCart.value!!)
        ShopApi.idleUntil { viewModel.isAddingToCart.value == false }
        assertEquals(2, bag.value!!.items.first { it.variant.id == "v-tee-s" }.quantity)
    }

    @Test
    fun addressFormsGetCountriesStatesAndTheStateOfAZipCode() {
        val countries = repository.countries
        ShopApi.idleUntil { countries.value != null }
        assertEquals(listOf("FR", "US"), countries.value!!.map { it.countryCode })
        val states = MutableLiveData<List<GBGeoRegion>>()
        repository.loadStates("US", states)
        ShopApi.idleUntil { states.value != null }
        assertEquals("CA", repository.getStateCodeForZipCode(states.value, "90210"))
        repository.loadStates("FR", states)
        ShopApi.idleUntil { states.value!!.isEmpty() }
    }
}
