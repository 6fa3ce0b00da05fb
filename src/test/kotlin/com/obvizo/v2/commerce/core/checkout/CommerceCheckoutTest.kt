/*
 * Drives the checkout end to end against a ShopApi server that is started for each test instance
 * and stopped after every test, with the process-wide payment flags reset. The helpers build on
 * each other. openCheckout waits for the order and its first shipping method, fillGuestForm types
 * an address until the order holds it, and acceptTerms and select wait until the view model
 * reflects the click. After the pay button, each test builds the next screen from the intent the
 * checkout recorded, because Robolectric records starts instead of performing them. Assertions
 * read CommerceCheckoutViewModel LiveData, the top banner and views in the laid-out rows.
 */
package com.obvizo.v2.commerce.core.checkout

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutTermsOfServiceActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutOrderRecapView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupFormView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupOptionalFormView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserFormContainer
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.ShopApi
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentLoadingCallbackActivity
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPaymentCreditCardView
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentLoadingCallbackActivity
import com.stripe.android.Stripe
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceMercadoPagoOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutDeliverySlotsView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageView
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CommerceCheckoutTest : CheckoutScreen() {
    /**
     * JUnit creates a new instance for every test, so each test gets its own server, stopped in
     * stop.
     */
    private val server = ShopApi.start()

    @After
    fun stop() {
        ShopApi.stop(server)
        // Stripe's test flag, Google Pay readiness and its token are process-wide, so they are
        // restored even for tests that never changed them.
        Stripe.paysForTests = false
        GBGooglePayManager.getInstance().isReadyToPayLiveData.value = false
        GBGooglePayManager.getInstance().paymentToken = null
    }

    private lateinit var controller: ActivityController<CommerceCheckoutActivity>
    private lateinit var viewModel: CommerceCheckoutViewModel

    /** The bag of the stand-in in checkout, its order made and its first shipping method chosen. */
    private fun openCheckout() {
        controller = openBagCheckout()
        // Looked up under "bag", the section id the checkout was opened with. The tests read order
        // and payment state from this model.
        viewModel = ViewModelProviders.of(activity).get("bag", CommerceCheckoutViewModel::class.java)
        // The order must carry shipping method "home" and the list must have rows before a test
        // touches anything.
        ShopApi.idleUntil { viewModel.mOrderLiveData.value?.shippingMethodId == "home" && rows().isNotEmpty() }
    }

    /** A guest types the billing address, which is also the shipping one. */
    private fun fillGuestForm() {
        val form = row<CommerceCheckoutUserFormContainer>().billingForm
        // Typing starts once the country list has loaded and nothing is loading.
        wait { form.countryDropdownField.spinner.count > 0 && viewModel.mIsLoading.value == false }
        // The texts reach the order asynchronously. The wait below needs both the billing city and
        // a non-null shipping address, since the billing address doubles as the shipping one.
        listOf(form.firstNameField to "Ada", form.lastNameField to "Lovelace", form.emailField to "ada@example.com", form.phoneNumberField to "+33611111111",
            form.addressField to "3 rue Sainte", form.zipcodeField to "13001", form.cityField to "Marseille").forEach { (field, text) -> field.editText.setText(text) }
        wait { viewModel.mOrderLiveData.value?.billingAddress?.city == "Marseille" && viewModel.mOrderLiveData.value?.shippingAddress != null }
    }

    private fun select(method: String) {
        option(method).performClick()
        // The click only requests the change; this returns once the selected method's serviceName
        // equals method.
        ShopApi.idleUntil { viewModel.mPaymentMethodLiveData.value?.selectedPaymentMethod?.serviceName == method }
    }

    private fun pay(method: String): Intent {
        select(method)
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        // Returns the success screen's intent. Intents of other classes recorded on the way are
        // consumed by next.
        return next(CommercePaymentSuccessActivity::class.java)
    }

    private fun acceptTerms() {
        row<CommerceCheckoutOrderItemsTotalView>().acceptTosCheckbox.performClick()
        // Checking the box is not enough: the order must report both acceptTerms and readyToPay.
        wait { viewModel.mOrderLiveData.value!!.acceptTerms && viewModel.mOrderLiveData.value!!.readyToPay }
    }

    /** The checkout's banner shows [text], and the payment no longer waits. */
    private fun bannerShows(text: String) {
        val banner = activity.findViewById<BannerMessageView>(appyness.clicfraicheur.GBCommerceModule.R.id.view_top_banner)
        // The banner must be visible with exactly text. The second wait makes the test go on only
        // after the payment attempt has stopped.
        ShopApi.idleUntil { banner.visibility == View.VISIBLE && banner.text.toString() == text }
        ShopApi.idleUntil { !viewModel.isPayingLoading }
    }

    private fun signIn() {
        var signedIn = false
        // onRequestFailed does nothing, so a failed login leaves signedIn false and the wait below
        // does not succeed.
        GBApiUserManager.instance().login("jane@example.com", "secret", object : GBApiUserManager.GBApiUserListener {
            override fun onRequestSuccess() {
                signedIn = true
            }

            override fun onRequestFailed(error: String) {}
        })
        ShopApi.idleUntil { signedIn }
    }

    /** The customer follows the billing service's page's links by their texts; the last leads back to the app's callback URL. */
    private fun approve(page: Activity, webView: WebView, vararg links: String = arrayOf("Approve the payment")) {
        // Starts from the URL the WebView last loaded.
        var url = URL(shadowOf(webView).lastLoadedUrl)
        // Each page is fetched over HTTP, and the href of the anchor whose text is link is
        // resolved against the current URL. For example, "approve" on …/pay/ gives …/pay/approve.
        for (link in links) url = URL(url, Regex("href=\"([^\"]+)\">$link<").find(url.readText())!!.groupValues[1])
        // The final URL goes to the page's WebViewClient, which must report it handled and finish
        // the page.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url.toString()))
        assertTrue(page.isFinishing)
    }

    @Test
    fun guestChecksOutTheBagAndSeesTheOrderNumber() {
        openCheckout()
        // The order keeps the bag's item order.
        assertEquals(listOf("Linen shirt", "Canvas sneakers"), viewModel.mOrderLiveData.value!!.items.map { it.product.title })
        fillGuestForm()

        option("express").performClick()
        wait { viewModel.mOrderLiveData.value?.shippingMethodId == "express" }
        row<CommerceCheckoutOrderItemsTotalView>().acceptTosCheckbox.performClick()
        // The checkbox click also opens the terms page. Reading that intent here consumes it
        // before pay looks for the success screen.
        assertEquals(CommerceCheckoutTermsOfServiceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        wait { viewModel.mOrderLiveData.value!!.acceptTerms && viewModel.mOrderLiveData.value!!.readyToPay }

        // Building the success activity from pay's intent is what renders it.
        val success = Robolectric.buildActivity(CommercePaymentSuccessActivity::class.java, pay("sandbox")).setup().get()
        assertTrue(activity.isFinishing)
        val orderNumber = viewModel.mOrderLiveData.value!!.orderNumber
        val texts = views(success.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        // texts.toString() is the failure message, so a failed check lists every text on screen.
        assertTrue(texts.toString(), texts.any { it.contains(orderNumber) })
        assertTrue(texts.any { it.contains("ada@example.com") })
    }

    @Test
    fun aBagProductTheShopNoLongerHasLeavesTheBagAndTheCheckoutCloses() {
        val repository = CommerceRepository.getInstance()
        // The bag holds a sneaker variant and a variant with id "gone". Opening the checkout must
        // drop "gone" from the bag and finish the activity.
        repository.bagRepository.setBag(ShopApi.bag("v-sneaker" to 1, "gone" to 1))
        ShopApi.idleUntil { repository.commerceInfos.value != null && repository.bagRepository.gbBagLive.value!!.items.any { it.variant.id == "gone" } }
        controller = Robolectric.buildActivity(CommerceCheckoutActivity::class.java, Intent().putExtra("sectionId", "bag")).setup()
        ShopApi.idleUntil { controller.get().isFinishing }
        assertTrue(repository.bagRepository.gbBagLive.value!!.items.none { it.variant.id == "gone" })
        controller.destroy()
    }

    @Test
    fun payingWithoutTheTermsShowsTheirBannerThenAnOfflinePaymentEndsOnTheOfflineConfirmation() {
        openCheckout()
        fillGuestForm()
        // Pressing pay before accepting the terms must show the terms banner instead of paying.
        option("offline").performClick()
        ShopApi.idleUntil { viewModel.mPaymentMethodLiveData.value?.selectedPaymentMethod?.serviceName == "offline" }
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        val banner = activity.findViewById<BannerMessageView>(appyness.clicfraicheur.GBCommerceModule.R.id.view_top_banner)
        ShopApi.idleUntil { banner.visibility == View.VISIBLE }
        assertEquals(Languages.getShopErrorTosRequired(), banner.text.toString())

        row<CommerceCheckoutOrderItemsTotalView>().acceptTosCheckbox.performClick()
        wait { viewModel.mOrderLiveData.value!!.readyToPay }
        val success = Robolectric.buildActivity(CommercePaymentSuccessActivity::class.java, pay("offline")).setup().get()
        // The success screen hosts exactly one fragment, the offline confirmation.
        assertTrue(success.supportFragmentManager.fragments.single() is CommerceOfflinePaymentSuccessFragment)
    }

    @Test
    fun refusedPromoCodeShowsItsMessageAndAnAcceptedOneTakesItsPlace() {
        openCheckout()
        val promo = row<CommerceCheckoutPromoteCodeContainer>()
        // The toggle must reveal the code field before a code can be typed.
        promo.promoCodeToggle.toggleSwitch.performClick()
        assertEquals(View.VISIBLE, promo.codeContainer.visibility)
        promo.codeEditText.setText("NOPE")
        promo.applyButton.performClick()
        // A refused code shows the invalid-code message; an accepted one below becomes the order's
        // promoCode and hides the message.
        ShopApi.idleUntil { promo.messageTextView.text.toString() == Languages.getShopErrorPromoCodeInvalid() }
        assertEquals(View.VISIBLE, promo.messageTextView.visibility)

        promo.codeEditText.setText("WELCOME10")
        promo.applyButton.performClick()
        ShopApi.idleUntil { viewModel.mOrderLiveData.value!!.promoCode == "WELCOME10" }
        assertEquals(View.GONE, promo.messageTextView.visibility)
    }

    @Test
    fun signedInCustomerPicksAnotherSavedAddress() {
        signIn()
        openCheckout()
        // A signed-in customer's order starts on saved address "a1".
        assertEquals("a1", viewModel.mOrderLiveData.value!!.shippingAddressId)

        row<CommerceCheckoutUserDetailsView>().shippingAddressView.modifyButton.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // Requests started from a fragment keep the request code in the low 16 bits, so masking
        // with 0xffff recovers REQUEST_ADDRESS.
        assertEquals(CommerceCheckoutCustomerActivity.REQUEST_ADDRESS, request.requestCode and 0xffff)
        val picker = Robolectric.buildActivity(CommerceCheckoutCustomerActivity::class.java, request.intent).setup().get()
        // Picking a2 makes the picker finish with a result, which is passed back to the checkout
        // with the original request's intent.
        views(picker.window.decorView).filterIsInstance<CommerceCheckoutRadioButtonView>().single { it.radioButtonID == "a2" }.performClick()
        assertTrue(picker.isFinishing)
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        wait { viewModel.mOrderLiveData.value!!.shippingAddressId == "a2" }
        assertTrue(row<CommerceCheckoutUserDetailsView>().shippingAddressView.infosTextView.text.contains("8 rue Paradis"))
    }

    @Test
    fun pickupMethodGetsItsFirstFreeSlotFullSlotsCantBePickedAndPayAsksForTheTerms() {
        openCheckout()
        fillGuestForm()
        option("store").performClick()
        // Choosing pickup in store selects the first free slot, s1, by itself.
        wait { viewModel.mOrderLiveData.value?.shippingMethod?.selectedDeliverySlot?.id == "s1" }
        val slots = row<CommerceCheckoutDeliverySlotsView>()
        assertEquals(View.VISIBLE, slots.visibility)
        // The entry at position 2 is a full slot and its adapter disables it; selecting position 3
        // must give slot s3.
        assertEquals(false, (slots.slotsSpinner.adapter as android.widget.BaseAdapter).isEnabled(2))
        slots.slotsSpinner.setSelection(3)
        wait { viewModel.mOrderLiveData.value?.shippingMethod?.selectedDeliverySlot?.id == "s3" }
        // Changing the slot must leave the checkout idle afterwards.
        assertEquals(false, viewModel.mIsLoading.value)
        select("offline")
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        bannerShows(Languages.getShopErrorTosRequired())
    }

    @Test
    fun signingInAfterARefusedSignUpBindsTheOrderToTheCustomer() {
        openCheckout()
        fillGuestForm()
        // This e-mail replaces the typed one, and the password below asks for an account to be
        // created at payment.
        row<CommerceCheckoutUserFormContainer>().billingForm.emailField.editText.setText("jane@example.com")
        row<CommerceCheckoutSignupOptionalFormView>().passwordToggle.toggleSwitch.performClick()
        row<CommerceCheckoutSignupOptionalFormView>().passwordField.editText.setText("secret1")
        acceptTerms()
        select("offline")
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        val banner = activity.findViewById<BannerMessageView>(appyness.clicfraicheur.GBCommerceModule.R.id.view_top_banner)
        // The e-mail has an account already
        ShopApi.idleUntil { banner.visibility == View.VISIBLE && banner.text.contains("1002") && viewModel.mIsLoading.value == false }
        signIn()
        // Signing in after the refusal binds the existing order to user u1 without paying again.
        wait { viewModel.mOrderLiveData.value?.userId == "u1" }
    }

    @Test
    fun guestWhoCreatesAnAccountIsSignedInAndHerOrderIsBoundToHerBeforeThePayment() {
        openCheckout()
        fillGuestForm()
        row<CommerceCheckoutSignupOptionalFormView>().passwordToggle.toggleSwitch.performClick()
        row<CommerceCheckoutSignupOptionalFormView>().passwordField.editText.setText("secret1")
        acceptTerms()
        pay("sandbox")
        // Paying with the sign-up filled creates the account, signs it in and puts that user on
        // the order.
        assertEquals("ada@example.com", GBAppUser.instance().email)
        assertTrue(GBApiUserManager.instance().isLoggedIn)
        assertEquals(GBAppUser.instance().userId, viewModel.mOrderLiveData.value!!.userId)
    }

    @Test
    fun withGuestOrdersOffTheSignUpRowOnScreenShowsItsErrorsAfterItIsRebuilt() {
        val infos = CommerceRepository.getInstance().commerceInfos
        ShopApi.idleUntil { infos.value != null }
        // Turns guest orders off on the shared infos object before the checkout opens; finally
        // turns them back on.
        infos.value!!.guest_order_enabled = false
        try {
            openCheckout()
            fillGuestForm()
            // The sign-up row is rebound to a new holder before pay is pressed. The row is looked
            // up again afterwards, so the errors must appear on the view now on screen.
            rebind(row<CommerceCheckoutSignupFormView>())
            row<CommerceCheckoutOrderRecapView>().payButton.performClick()
            ShopApi.idleUntil { errorShows(row<CommerceCheckoutSignupFormView>(), Languages.getShopErrorFieldRequired()) }
        } finally {
            infos.value!!.guest_order_enabled = true
        }
    }

    @Test
    fun aRotationWhilePayingKeepsTheOrderAndOneLoadingDialogThatClosesWhenThePaymentEnds() {
        openCheckout()
        fillGuestForm()
        acceptTerms()
        select("paypal")
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        next(CommercePaymentExternalAuthorizationActivity::class.java)
        val orderId = viewModel.mOrderLiveData.value!!.id
        // recreate builds a new activity, but the view model survives, so the order id must not
        // change. activity is reassigned so the helpers use the new screen.
        controller.recreate()
        activity = controller.get()
        // Lays out the new list so its views exist before the dialogs are counted.
        rows()
        // The loading dialogs are child fragments of the checkout fragment.
        fun dialogs() = activity.checkoutFragment!!.childFragmentManager.fragments.filterIsInstance<CommerceCheckoutLoadingDialogFragment>()
        ShopApi.settle()
        assertEquals(orderId, viewModel.mOrderLiveData.value?.id)
        // The recreation must not add a second loading dialog.
        assertEquals(1, dialogs().size)
        // Ending the paying state by hand must dismiss the dialog.
        viewModel.setIsPayingLoading(false)
        ShopApi.settle()
        assertTrue(dialogs().isEmpty())
    }

    @Test
    fun guestPicksAStateShownAfterTheEmptyChoiceOrByItsZipCode() {
        openCheckout()
        val form = row<CommerceCheckoutUserFormContainer>().billingForm
        ShopApi.idleUntil { form.countryDropdownField.spinner.count > 0 }
        // Picks the country by its text, whatever its index in the list.
        form.countryDropdownField.setSelection((0 until form.countryDropdownField.spinner.count).single { form.countryDropdownField.spinner.getItemAtPosition(it) == "United States" })
        // Three entries: the empty choice at 0, then two states, so position 1 is the first state,
        // "CA".
        wait { form.stateDropdownField.spinner.count == 3 }
        // A phone typed just before the state goes with it
        form.phoneNumberField.editText.setText("+33622222222")
        form.stateDropdownField.setSelection(1)
        wait { viewModel.mOrderLiveData.value?.billingAddress?.state == "CA" }
        assertEquals("+33622222222", viewModel.mOrderLiveData.value!!.phone)
        // A zip code picks its own state, not the one before it
        form.zipcodeField.editText.setText("10118")
        // The zip code alone must move the state from "CA" to "NY".
        wait { viewModel.mOrderLiveData.value?.billingAddress?.state == "NY" }
    }

    @Test
    fun typedCardIsDeclinedByStripe() {
        openCheckout()
        fillGuestForm()
        acceptTerms()
        select("stripe")
        (option("stripe") as CommerceCheckoutPaymentCreditCardView).inputCard.apply {
            setCardNumber("4242 4242 4242 4242")
            setCardExpiry(12, 2030)
            setCardCVC("123")
        }
        // Pay is pressed only once the typed card has reached the payment method.
        ShopApi.idleUntil { viewModel.mPaymentMethodLiveData.value?.card != null }
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        bannerShows(Languages.getShopErrorPaymentCardDeclined())
    }

    @Test
    fun signedInCustomerPicksAnotherSavedCardAndPaysOnceStripePays() {
        signIn()
        openCheckout()
        select("stripe")
        val card = option("stripe") as CommerceCheckoutPaymentCreditCardView
        // The saved card card_1 is chosen by default and its title shows its last digits.
        ShopApi.idleUntil { card.titleTextView.text.contains("4242") && viewModel.mPaymentMethodLiveData.value?.sourceId == "card_1" }
        card.modifyButton.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CommerceCheckoutCustomerActivity.REQUEST_CARD, request.requestCode and 0xffff)
        // The checkout is paused while the picker is in front and resumed after the result, as in
        // a real app.
        controller.pause()
        val picker = Robolectric.buildActivity(CommerceCheckoutCustomerActivity::class.java, request.intent).setup()
        views(picker.get().window.decorView).filterIsInstance<CommerceCheckoutRadioButtonView>().single { it.radioButtonID == "card_2" }.performClick()
        picker.pause()
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker.get()).resultCode, shadowOf(picker.get()).resultIntent)
        controller.resume()
        wait { viewModel.mPaymentMethodLiveData.value?.sourceId == "card_2" && viewModel.isReadyToPay }
        assertTrue(card.titleTextView.text.contains("4444"))

        // Stripe's test flag and the server's billing flag both have to be set before this payment
        // reaches the success screen.
        Stripe.paysForTests = true
        server.setBillingPays("stripe", true)
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        next(CommercePaymentSuccessActivity::class.java)
    }

    @Test
    fun payPalOpensItsApprovalPageWhoseCallbackEndsOnTheConfirmation() {
        openCheckout()
        fillGuestForm()
        acceptTerms()
        server.setBillingPays("paypal", true)
        select("paypal")
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        val page = Robolectric.buildActivity(CommercePaymentExternalAuthorizationActivity::class.java, next(CommercePaymentExternalAuthorizationActivity::class.java)).setup().get()
        val webView = page.findViewById<WebView>(appyness.clicfraicheur.GBCommerceModule.R.id.view_webview)
        // The page loads with no loading dialog shown, and then shows
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, webView.visibility)
        approve(page, webView)
        // The callback activity started after approval must lead on to the success screen.
        Robolectric.buildActivity(CommercePaymentLoadingCallbackActivity::class.java, next(CommercePaymentLoadingCallbackActivity::class.java)).setup()
        next(CommercePaymentSuccessActivity::class.java)
    }

    @Test
    fun mercadoPagoPageWhoseCallbackShowsTheRefusalThenATicketEndsOnItsOfflineConfirmation() {
        openCheckout()
        fillGuestForm()
        acceptTerms()
        select("mercadopago")
        // First round: approving with billing not set to pay ends in the failed-payment banner.
        // Second round: the ticket link then the back link ends on MercadoPago's offline
        // confirmation.
        for (links in listOf(arrayOf("Approve the payment"), arrayOf("Pay later with a ticket", "Back to the shop"))) {
            row<CommerceCheckoutOrderRecapView>().payButton.performClick()
            val page = Robolectric.buildActivity(MercadoPagoPaymentExternalAuthorizationActivity::class.java, next(MercadoPagoPaymentExternalAuthorizationActivity::class.java)).setup().get()
            approve(page, page.findViewById(appyness.clicfraicheur.GBPaymentMercadoPagoModule.R.id.view_payment_webview), *links)
            Robolectric.buildActivity(MercadoPagoPaymentLoadingCallbackActivity::class.java, next(MercadoPagoPaymentLoadingCallbackActivity::class.java)).setup()
            if (links.size == 1) bannerShows(Languages.getShopErrorPaymentFailed())
        }
        val success = Robolectric.buildActivity(CommercePaymentSuccessActivity::class.java, next(CommercePaymentSuccessActivity::class.java)).setup().get()
        assertTrue(success.supportFragmentManager.fragments.single() is CommerceMercadoPagoOfflinePaymentSuccessFragment)
    }

    @Test
    fun googlePayIsOfferedOnlyWhenReadyAndPaysOnlyWithItsSheetsToken() {
        openCheckout()
        // Without Google Pay readiness, which stop resets to false, there is no "gpay" option.
        assertTrue(rows().flatMap { views(it) }.filterIsInstance<CommerceCheckoutRadioButtonView>().none { it.radioButtonID == "gpay" })
        GBGooglePayManager.getInstance().isReadyToPayLiveData.value = true
        // A new checkout is opened so its rows are built with Google Pay ready.
        openCheckout()
        fillGuestForm()
        acceptTerms()
        select("gpay")
        row<CommerceCheckoutOrderRecapView>().payButton.performClick()
        // Without a token the payment fails and shows the failure banner.
        bannerShows(Languages.getShopErrorPaymentFailed())

        GBGooglePayManager.getInstance().paymentToken = "gpay-token"
        server.setBillingPays("gpay", true)
        // With a token and the server set to pay, the same method reaches the success screen.
        pay("gpay")
    }

    @Test
    fun scanAsksForTheCameraThenTheScannedNumberFillsTheCard() {
        openCheckout()
        select("stripe")
        val input = (option("stripe") as CommerceCheckoutPaymentCreditCardView).inputCard
        input.scanButton.performClick()
        // The first click only asks for the camera permission.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Once the permission is granted, a second click starts the card scanner.
        input.scanButton.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CardIOActivity::class.java.name, request.intent.component!!.className)
        // The masked value is the scanner's request code, 4003.
        assertEquals(4003, request.requestCode and 0xffff)
        // The scan result carries only a number; its digits must fill the card number field
        // unchanged.
        val scan = Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, CreditCard("4242424242424242", 0, 0, null, null, null))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, scan)
        ShopApi.idleUntil { input.numberEditText.text.toString() == "4242424242424242" }
    }
}
