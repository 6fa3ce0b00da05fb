package com.obvizo.v2.commerce.core.data.requests

import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.users.data.GBAppUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckoutAPIManagerTest {
    private val server = ShopApi.start()

    @After
    fun stop() = ShopApi.stop(server)

    private fun newOrder(): GBOrder =
        ShopApi.await<GBOrder> { CheckoutAPIManager.postOrder(ShopApi.bag("v-tee-m" to 2, "v-sneaker" to 1), it) }.dataResponse

    @Test
    fun orderFromTheBagHasItsLinesAndTotals() {
        val order = newOrder()
        assertEquals(listOf("Linen shirt", "Canvas sneakers"), order.items.map { it.product.title })
        assertEquals(60.0, order.items[0].totalStrikePrice, 0.001)
        assertEquals(90.0, order.subtotal, 0.001)
        assertFalse(order.hasShippingMethodSelected())

        val shipped = ShopApi.await<GBOrder> { CheckoutAPIManager.patchOrderShippingMethod(order.id, "home", null, it) }.dataResponse
        assertEquals("home", shipped.shippingMethod.id)
        assertEquals(GBShippingMethod.ShippingType.TRANSPORT, shipped.shippingType)
        assertEquals(94.9, shipped.total, 0.001)
        assertEquals(1, shipped.getShippingMethodsWithShippingType(GBShippingMethod.ShippingType.PICKUP)!!.size)
    }

    @Test
    fun unknownBagProductsRefuseTheOrderWithTheirIds() {
        val response = ShopApi.await<GBOrder> { CheckoutAPIManager.postOrder(ShopApi.bag("v-sneaker" to 1, "gone" to 1), it) }
        assertFalse(response.isSuccess)
        assertEquals(3001, response.errorResponse.errorCode)
        assertEquals(listOf("gone"), response.errorResponse.errorIds)
    }

    @Test
    fun acceptedPromoCodeComesBackWithItsDiscount() {
        val order = ShopApi.await<GBOrder> { CheckoutAPIManager.patchOrderPromoCode(newOrder().id, "WELCOME10", it) }.dataResponse
        assertEquals("WELCOME10", order.promoCode)
        assertEquals(81.0, order.total, 0.001)
    }

    @Test
    fun refusedPromoCodeIsLeftOffTheOrder() {
        val response = ShopApi.await<GBOrder> { CheckoutAPIManager.patchOrderPromoCode(newOrder().id, "NOPE", it) }
        assertTrue(response.isSuccess)
        assertNull(response.dataResponse.promoCode)
        assertEquals(90.0, response.dataResponse.total, 0.001)
    }

    @Test
    fun signUpSignsInAndTheOrderGoesToTheNewUser() {
        val order = newOrder()
        val signUp = ShopApi.await<GBAppUser> { CheckoutAPIManager.registerUserNoAddress("new@example.com", "secret1", "0102", "Ana", "Lima", it) }
        assertTrue(signUp.isSuccess)
        val userId = GBAppUser.instance().userId!!
        // The server gives the order only to the user whose JWT comes with the call.
        val bound = ShopApi.await<GBOrder> { CheckoutAPIManager.patchOrderUserLoggedinChanged(order.id, userId, null, null, it) }.dataResponse
        assertEquals(userId, bound.userId)
        assertTrue(bound.acceptTerms)
    }
}
