/*
 * Drives the bag's checkout in its fast-checkout template against the running shop server, and
 * checks how the order and the form rows respond. Each test switches the bag design's template in
 * the settings and opens the checkout. It then waits for the view model's order to load, clicks
 * delivery or payment options, fills rows, and asserts on the order and the rows. The view model
 * is fetched from the activity under the key "bag", so the test reads the same instance the
 * fragment writes. Every click is followed by a wait on the order's fields, because updates reach
 * the order asynchronously.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.CheckoutScreen
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.fastcheckout.fragments.CommerceFastCheckoutFragment
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupMandatoryFormView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutOrderRecapView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.ShopApi
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.Settings

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The bag section's template set to the fast checkout: the guest picks delivery or pickup first. */
@RunWith(RobolectricTestRunner::class)
class FastCheckoutTest : CheckoutScreen() {
    /**
     * A server is started as each test instance is built, and stop shuts it down after that test,
     * so no test sees another's server.
     */
    private val server = ShopApi.start()

    @After
    fun stop() = ShopApi.stop(server)

    private lateinit var viewModel: FastCheckoutViewModel
    /**
     * Reads the view model's current order and throws if none has loaded; it is used only after
     * openFastCheckout has waited for one.
     */
    private val order: GBOrder get() = viewModel.mOrderLiveData.value!!

    private fun openFastCheckout() {
        // The template must be changed before the checkout opens, because the fragment's type is
        // asserted right after; ShopApi.stop clears this edited document after the test.
        Settings.document!!.getJSONObject("sections").getJSONObject("bag").getJSONObject("design").getJSONObject("COMMERCE_BAG")
            .put("template", "COMMERCE_BAG_FASTCHECKOUT")
        openBagCheckout()
        assertTrue(activity.checkoutFragment is CommerceFastCheckoutFragment)
        viewModel = ViewModelProviders.of(activity).get("bag", FastCheckoutViewModel::class.java)
        // Waits for an order, for loading to stop and for rows to exist, all at once; an order
        // alone could arrive before any row is drawn.
        ShopApi.idleUntil { viewModel.mOrderLiveData.value != null && viewModel.mIsLoading.value == false && rows().isNotEmpty() }
        // A new order has no shipping method, so every test starts at the choice between delivery
        // and pickup.
        assertNull(order.shippingMethodId)
    }

    private fun fillUserDetails() {
        // Types the four contact fields of the user-details row; the order takes them up later, so
        // callers wait on its fields afterwards.
        val details = row<CommerceFastCheckoutUserDetailsFormView>()
        listOf(details.firstNameField to "Ada", details.lastNameField to "Lovelace", details.phoneNumberField to "+33611111111", details.emailField to "ada@example.com")
            .forEach { (field, text) -> field.editText.setText(text) }
    }

    @Test
    fun guestPicksUpTheOrderWithNamesAndPhoneOnlyAndPays() {
        openFastCheckout()
        option("PICKUP").performClick()
        // Waits for both the method and its slot, so the assertions below see the rows in their
        // pickup state.
        wait { order.shippingMethodId == "store" && order.shippingMethod?.selectedDeliverySlot?.id == "s1" }
        // With pickup, the address form is hidden and the mandatory pickup form is shown.
        assertEquals(View.GONE, row<CommerceFastCheckoutUserFormContainer>().viewContainer.visibility)
        assertEquals(View.VISIBLE, row<CommerceFastCheckoutPickupMandatoryFormView>().mMandatoryContainer.visibility)
        // Of the three shipping method ids, only "store" is drawn as a radio button once pickup is
        // chosen.
        assertEquals(listOf("store"), rows().flatMap { views(it) }.filterIsInstance<CommerceCheckoutRadioButtonView>()
            .map { it.radioButtonID }.filter { it in listOf("home", "express", "store") }.distinct())

        fillUserDetails()
        wait { order.lastName == "Lovelace" && order.phone == "+33611111111" && viewModel.mIsLoading.value == false }
        // Pickup needs only the names and the phone, so the order still has no shipping address
        // once they arrive and loading stops.
        assertNull(order.shippingAddress)
        row<CommerceCheckoutOrderItemsTotalView>().acceptTosCheckbox.performClick()
        // The contact details are already in, so accepting the terms is the step that makes the
        // order ready to pay.
        wait { order.acceptTerms && order.readyToPay }

        option("sandbox").performClick()
        // Pay is pressed only after the view model's selected payment service reads "sandbox".
        ShopApi.idleUntil { viewModel.mPaymentMethodLiveData.value?.selectedPaymentMethod?.serviceName == "sandbox" }
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        // The success screen is built from the intent the pay flow started, and one of its texts
        // must contain the order number; the text list is the failure message.
        val success = Robolectric.buildActivity(CommercePaymentSuccessActivity::class.java, next(CommercePaymentSuccessActivity::class.java)).setup().get()
        val texts = views(success.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.toString(), texts.any { it.contains(order.orderNumber) })
    }

    @Test
    fun aMissingMandatoryCompanyShowsInThePickupRowOnScreenAfterItIsRebuilt() {
        val infos = CommerceRepository.getInstance().commerceInfos
        ShopApi.idleUntil { infos.value != null }
        // The shop infos live in the repository singleton, so the company field is made mandatory
        // before opening and set back to optional in finally; otherwise later tests would inherit
        // it.
        infos.value!!.company_visibility = GBCommerceBaseInfos.FieldVisibility.MANDATORY
        try {
            openFastCheckout()
            option("PICKUP").performClick()
            wait { order.shippingMethodId == "store" && viewModel.mIsLoading.value == false }
            fillUserDetails()
            wait { order.phone == "+33611111111" && viewModel.mIsLoading.value == false }
            // The pickup row is rebound so it redraws with the company now mandatory; paying must
            // then show the required-field error on that row.
            rebind(row<CommerceFastCheckoutPickupMandatoryFormView>())
            row<CommerceCheckoutOrderRecapView>().payButton.performClick()
            ShopApi.idleUntil { errorShows(row<CommerceFastCheckoutPickupMandatoryFormView>(), Languages.getShopErrorFieldRequired()) }
        } finally {
            infos.value!!.company_visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        }
    }

    @Test
    fun guestBackFromPickupToDeliveryGetsTheAddressesBackAndNoMethod() {
        openFastCheckout()
        option("TRANSPORT").performClick()
        // Delivery selects the "home" method.
        wait { order.shippingMethodId == "home" }
        fillUserDetails()
        wait { order.lastName == "Lovelace" && order.phone == "+33611111111" && viewModel.mIsLoading.value == false }
        val form = row<CommerceFastCheckoutUserFormContainer>().shippingUserForm
        // The country dropdown fills asynchronously, so the address is typed only once it offers
        // choices.
        ShopApi.idleUntil { form.countryDropdownField.spinner.count > 0 }
        listOf(form.addressField to "3 rue Sainte", form.zipcodeField to "13001", form.cityField to "Marseille").forEach { (field, text) -> field.editText.setText(text) }
        // The shipping address takes its first name from the contact details, while the billing
        // address takes the typed city.
        wait { order.billingAddress?.city == "Marseille" && order.shippingAddress?.firstName == "Ada" && viewModel.mIsLoading.value == false }

        option("PICKUP").performClick()
        wait { order.shippingMethodId == "store" && order.shippingMethod?.selectedDeliverySlot?.id == "s1" && viewModel.mIsLoading.value == false }
        option("TRANSPORT").performClick()
        // Going back from pickup to delivery clears the method but keeps the typed address and
        // names on the order.
        wait { order.shippingMethodId == null && order.shippingAddress?.street == "3 rue Sainte" && order.billingAddress?.lastName == "Lovelace" && viewModel.mIsLoading.value == false }
        // The view model's selected method becomes an empty string, not null, and the address form
        // is shown again.
        assertEquals("", viewModel.mShippingMethodSelected.value)
        assertEquals(View.VISIBLE, row<CommerceFastCheckoutUserFormContainer>().viewContainer.visibility)
    }
}
