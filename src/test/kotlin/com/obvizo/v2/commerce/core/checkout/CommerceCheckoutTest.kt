package com.obvizo.v2.commerce.core.checkout

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutTermsOfServiceActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutOrderRecapView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserFormContainer
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.ShopApi
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutDeliverySlotsView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageView
import com.obvizo.v2.core.users.data.GBApiUserManager

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommerceCheckoutTest {
    private val server = ShopApi.start()

    @After
    fun stop() = ShopApi.stop(server)

    private lateinit var activity: CommerceCheckoutActivity
    private lateinit var viewModel: CommerceCheckoutViewModel

    /** The bag of the stand-in in checkout, its order made and its first shipping method chosen. */
    private fun openCheckout() {
        val repository = CommerceRepository.getInstance()
        repository.bagRepository.setBag(null)
        repository.loadCommerceBag()
        ShopApi.idleUntil { repository.bagRepository.gbBagLive.value != null && repository.commerceInfos.value != null }
        activity = Robolectric.buildActivity(CommerceCheckoutActivity::class.java, Intent().putExtra("sectionId", "bag")).setup().get()
        viewModel = ViewModelProviders.of(activity).get("bag", CommerceCheckoutViewModel::class.java)
        ShopApi.idleUntil { viewModel.mOrderLiveData.value?.shippingMethodId == "home" && rows().isNotEmpty() }
    }

    /** The checkout's rows, all laid out. */
    private fun rows(): List<View> {
        val list = activity.findViewById<GBRecyclerView>(appyness.clicfraicheur.GBCommerceModule.R.id.view_container)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50_000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 50_000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private inline fun <reified V : View> row(): V = rows().filterIsInstance<V>().single()

    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun option(id: String) = rows().flatMap { views(it) }.filterIsInstance<CommerceCheckoutRadioButtonView>().single { it.radioButtonID == id }

    private fun wait(done: () -> Boolean) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        ShopApi.idleUntil(done)
    }

    /** A guest types the billing address, which is also the shipping one. */
    private fun fillGuestForm() {
        val form = row<CommerceCheckoutUserFormContainer>().billingForm
        ShopApi.idleUntil { form.countryDropdownField.spinner.count > 0 }
        listOf(form.firstNameField to "Ada", form.lastNameField to "Lovelace", form.emailField to "ada@example.com", form.phoneNumberField to "+33611111111",
            form.addressField to "3 rue Sainte", form.zipcodeField to "13001", form.cityField to "Marseille").forEach { (field, text) -> field.editText.setText(text) }
        wait { viewModel.mOrderLiveData.value?.billingAddress?.city == "Marseille" && viewModel.mOrderLiveData.value?.shippingAddress != null }
    }

    private fun pay(method: String): Intent {
        option(method).performClick()
        ShopApi.idleUntil { viewModel.mPaymentMethodLiveData.value?.selectedPaymentMethod?.serviceName == method }
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        var started: Intent? = null
        ShopApi.idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it }?.component?.className == CommercePaymentSuccessActivity::class.java.name }
        return started!!
    }

    @Test
    fun guestChecksOutTheBagAndSeesTheOrderNumber() {
        openCheckout()
        assertEquals(listOf("Linen shirt", "Canvas sneakers"), viewModel.mOrderLiveData.value!!.items.map { it.product.title })
        fillGuestForm()

        option("express").performClick()
        wait { viewModel.mOrderLiveData.value?.shippingMethodId == "express" }
        row<CommerceCheckoutOrderItemsTotalView>().acceptTosCheckbox.performClick()
        assertEquals(CommerceCheckoutTermsOfServiceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        wait { viewModel.mOrderLiveData.value!!.acceptTerms && viewModel.mOrderLiveData.value!!.readyToPay }

        val success = Robolectric.buildActivity(CommercePaymentSuccessActivity::class.java, pay("sandbox")).setup().get()
        assertTrue(activity.isFinishing)
        val orderNumber = viewModel.mOrderLiveData.value!!.orderNumber
        val texts = views(success.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.toString(), texts.any { it.contains(orderNumber) })
        assertTrue(texts.any { it.contains("ada@example.com") })
    }

    @Test
    fun payingWithoutTheTermsShowsTheirBannerThenAnOfflinePaymentEndsOnTheOfflineConfirmation() {
        openCheckout()
        fillGuestForm()
        option("offline").performClick()
        ShopApi.idleUntil { viewModel.mPaymentMethodLiveData.value?.selectedPaymentMethod?.serviceName == "offline" }
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        val banner = activity.findViewById<BannerMessageView>(appyness.clicfraicheur.GBCommerceModule.R.id.view_top_banner)
        ShopApi.idleUntil { banner.visibility == View.VISIBLE }
        assertEquals(Languages.getShopErrorTosRequired(), banner.text.toString())

        row<CommerceCheckoutOrderItemsTotalView>().acceptTosCheckbox.performClick()
        wait { viewModel.mOrderLiveData.value!!.readyToPay }
        val success = Robolectric.buildActivity(CommercePaymentSuccessActivity::class.java, pay("offline")).setup().get()
        assertTrue(success.supportFragmentManager.fragments.single() is CommerceOfflinePaymentSuccessFragment)
    }

    @Test
    fun refusedPromoCodeShowsItsMessageAndAnAcceptedOneTakesItsPlace() {
        openCheckout()
        val promo = row<CommerceCheckoutPromoteCodeContainer>()
        promo.promoCodeToggle.toggleSwitch.performClick()
        assertEquals(View.VISIBLE, promo.codeContainer.visibility)
        promo.codeEditText.setText("NOPE")
        promo.applyButton.performClick()
        ShopApi.idleUntil { promo.messageTextView.text.toString() == Languages.getShopErrorPromoCodeInvalid() }
        assertEquals(View.VISIBLE, promo.messageTextView.visibility)

        promo.codeEditText.setText("WELCOME10")
        promo.applyButton.performClick()
        ShopApi.idleUntil { viewModel.mOrderLiveData.value!!.promoCode == "WELCOME10" }
        assertEquals(View.GONE, promo.messageTextView.visibility)
    }

    @Test
    fun signedInCustomerPicksAnotherSavedAddress() {
        var signedIn = false
        GBApiUserManager.instance().login("jane@example.com", "secret", object : GBApiUserManager.GBApiUserListener {
            override fun onRequestSuccess() {
                signedIn = true
            }

            override fun onRequestFailed(error: String) {}
        })
        ShopApi.idleUntil { signedIn }
        openCheckout()
        assertEquals("a1", viewModel.mOrderLiveData.value!!.shippingAddressId)

        row<CommerceCheckoutUserDetailsView>().shippingAddressView.modityButton.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(4001, request.requestCode and 0xffff)
        val picker = Robolectric.buildActivity(CommerceCheckoutCustomerActivity::class.java, request.intent).setup().get()
        views(picker.window.decorView).filterIsInstance<CommerceCheckoutRadioButtonView>().single { it.radioButtonID == "a2" }.performClick()
        assertTrue(picker.isFinishing)
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        wait { viewModel.mOrderLiveData.value!!.shippingAddressId == "a2" }
        assertTrue(row<CommerceCheckoutUserDetailsView>().shippingAddressView.infosTextView.text.contains("8 rue Paradis"))
    }

    @Test
    fun pickupMethodGetsItsFirstFreeSlotAndFullSlotsCantBePicked() {
        openCheckout()
        option("store").performClick()
        wait { viewModel.mOrderLiveData.value?.shippingMethod?.selectedDeliverySlot?.id == "s1" }
        val slots = row<CommerceCheckoutDeliverySlotsView>()
        assertEquals(View.VISIBLE, slots.visibility)
        assertEquals(false, (slots.slotsSpinner.adapter as android.widget.BaseAdapter).isEnabled(2))
        slots.slotsSpinner.setSelection(3)
        wait { viewModel.mOrderLiveData.value?.shippingMethod?.selectedDeliverySlot?.id == "s3" }
        assertEquals(false, viewModel.mIsLoading.value)
    }

    @Test
    fun guestPicksAStateShownAfterTheEmptyChoice() {
        openCheckout()
        val form = row<CommerceCheckoutUserFormContainer>().billingForm
        ShopApi.idleUntil { form.countryDropdownField.spinner.count > 0 }
        form.countryDropdownField.setSelection((0 until form.countryDropdownField.spinner.count).single { form.countryDropdownField.spinner.getItemAtPosition(it) == "United States" })
        wait { form.stateDropdownField.spinner.count == 3 }
        form.stateDropdownField.setSelection(1)
        wait { viewModel.mOrderLiveData.value?.billingAddress?.state == "CA" }
    }
}
