package com.obvizo.v2.payment

import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.ShopApi
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse.PaymentStatus
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.payment.offlinepayment.core.data.OfflinePaymentAPIManager
import com.obvizo.v2.payment.sandbox.core.data.SandboxPaymentAPIManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentAPIManagersTest {
    private val server = ShopApi.start()

    @After
    fun stop() = ShopApi.stop(server)

    /** A guest's order with its addresses, terms and shipping method: ready to pay. */
    private fun readyOrder(): GBOrder {
        val id = ShopApi.await<GBOrder> { CheckoutAPIManager.postOrder(ShopApi.bag("v-sandal" to 1), it) }.dataResponse.id
        val address = GBCustomerAddress().apply {
            firstName = "Ana"; lastName = "Lima"; street = "2 rue Sainte"; zipcode = "13001"; city = "Marseille"; country = "FR"
        }
        ShopApi.await<GBOrder> { CheckoutAPIManager.patchOrderAddressChanged(id, "ana@example.com", null, address, "0102", true, false, it) }
        val order = ShopApi.await<GBOrder> { CheckoutAPIManager.patchOrderShippingMethod(id, "home", null, it) }.dataResponse
        assertTrue(order.readyToPay)
        return order
    }

    @Test
    fun sandboxPaysTheOrder() {
        val order = readyOrder()
        val payment = ShopApi.await<GBPaymentResponse> { SandboxPaymentAPIManager.payOrderSandbox(order.id, it) }
        assertTrue(payment.isSuccess)
        assertEquals(PaymentStatus.SUCCESS, payment.dataResponse.status)
        assertEquals(order.orderNumber, payment.dataResponse.orderNum)
        assertEquals("ana@example.com", payment.dataResponse.email)
    }

    @Test
    fun offlinePaymentPlacesTheOrderUnpaidOnTheShopsHost() {
        val payment = ShopApi.await<GBPaymentResponse> { OfflinePaymentAPIManager.payOrderOfflinePayment(readyOrder().id, it) }
        assertEquals(PaymentStatus.OFFLINEPAYMENT, payment.dataResponse.status)
    }
}
