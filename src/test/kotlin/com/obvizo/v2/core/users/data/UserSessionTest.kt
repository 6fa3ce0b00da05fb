package com.obvizo.v2.core.users.data

import android.os.Looper
import androidx.lifecycle.Observer
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.ShopApi
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserSessionTest {
    private val server = ShopApi.start()
    private val events = ArrayList<GBApiUserHelper.UserEventType?>()
    private val observer = Observer<GBApiUserHelper.UserEventType?> { events.add(it) }

    init {
        GBApiUserManager.instance().userEventLiveData.observeForever(observer)
        events.clear()
    }

    @After
    fun stop() {
        GBApiUserManager.instance().userEventLiveData.removeObserver(observer)
        ShopApi.stop(server)
    }

    private class Answer : GBApiUserManager.GBApiUserListener {
        var result: String? = null
        var onMainThread = false
        override fun onRequestSuccess() = answer("ok")
        override fun onRequestFailed(error: String) = answer(error)
        private fun answer(text: String) {
            result = text
            onMainThread = Looper.myLooper() == Looper.getMainLooper()
        }
    }

    @Test
    fun signInAndSignUpLeaveTheAppLoggedInAndEmitLoggedIn() {
        val login = Answer()
        GBApiUserManager.instance().login("jane@example.com", "secret", login)
        ShopApi.idleUntil { login.result != null && events.isNotEmpty() }
        assertEquals("ok", login.result)
        assertTrue(GBApiUserManager.instance().isLoggedIn)
        assertEquals(listOf(GBApiUserHelper.UserEventType.LOGGEDIN), events)
        assertEquals("Jane Doe", GBAppUser.instance().displayName)
        assertEquals("a1", GBAppUser.instance().customer.defaultAddress.id)

        GBAppUser.setInstance(null)
        events.clear()
        val signUp = ShopApi.await<GBAppUser> { CheckoutAPIManager.registerUserNoAddress("new@example.com", "secret1", "0102", "Ana", "Lima", it) }
        assertTrue(signUp.isSuccess)
        ShopApi.idleUntil { events.isNotEmpty() }
        assertEquals(listOf(GBApiUserHelper.UserEventType.LOGGEDIN), events)
        assertTrue(GBApiUserManager.instance().isLoggedIn)
    }

    @Test
    fun signedOutUserIsRefusedLoginAndCards() {
        val login = Answer()
        GBApiUserManager.instance().login("jane@example.com", "nope", login)
        ShopApi.idleUntil { login.result != null }
        assertEquals("Wrong email or password", login.result)
        assertFalse(GBApiUserManager.instance().isLoggedIn)
        assertTrue(events.isEmpty())

        val cards = Answer()
        GBApiCommerceUserManager.instance().getCardsList(GBApplication.getAppContext(), cards, false)
        ShopApi.idleUntil { cards.result != null }
        assertEquals("Sign in first", cards.result)
    }

    @Test
    fun cardsArriveOnTheMainThreadIntoTheCustomersStripeData() {
        val login = Answer()
        GBApiUserManager.instance().login("jane@example.com", "secret", login)
        ShopApi.idleUntil { login.result != null }
        val cards = Answer()
        GBApiCommerceUserManager.instance().getCardsList(GBApplication.getAppContext(), cards, false)
        ShopApi.idleUntil { cards.result != null }
        assertTrue(cards.onMainThread)
        val stripeData = GBAppUser.instance().customer.stripeData
        assertEquals(listOf("card_1", "card_2"), stripeData.sources.map { it.id })
        assertEquals("Visa •••• 4242 12/30", CreditCardFormatter.getOneLineCardInfo(stripeData.defaultCustomerSource.card))
    }
}
