/*
 * Every getter goes through getLanguageString, which looks the key up in the "languages" object of
 * Settings.document on each call. Nothing is cached, so a replaced document takes effect on the
 * next call. Settings.document must be set before the first call, since the !! throws otherwise. A
 * null key, a missing table or a missing key all yield the default.
 */
package com.obvizo.v2.core.data.languages

import com.obvizo.v2.data.Settings

/** The UI strings by key, from the "languages" table of settings.json; a missing one is "". */
object Languages {

    /** The string of [key] (e.g. an error's language key from the server), else [defaultValue]. */
    fun getLanguageString(key: String?, defaultValue: String): String =
        key?.let { Settings.document!!.optJSONObject("languages")?.optString(it, null) } ?: defaultValue

    /**
     * This is the default of every getter below. An absent key shows as empty text rather than as
     * the key, and callers can't tell an absent key from an empty value.
     */
    private fun string(key: String) = getLanguageString(key, "")

    /**
     * Keys are lowercase with underscores and must match settings.json exactly; a misspelt key
     * silently yields "".
     */
    fun getModify() = string("modify")
    fun getEmail() = string("email")
    fun getAddress() = string("address")
    fun getAddressLine2() = string("address_line2")
    fun getCity() = string("city")
    fun getCountry() = string("country")
    fun getPostalOrZipCode() = string("postal_or_zip_code")
    fun getStateOrRegion() = string("state_or_region")
    fun getProfileNewAddress() = string("profile_new_address")
    /** A time pattern of SimpleDateFormat ("a" for 12 hours). */
    fun getGB_DATEHOUR() = string("gb_datehour")
    fun getAccessibilityCommerceClosePopupButton() = string("accessibility_commerce_close_popup_button")

    fun getShopFirstName() = string("shop_first_name")
    fun getShopLastName() = string("shop_last_name")
    fun getShopCompany() = string("shop_company")
    fun getShopVatNumber() = string("shop_vat_number")
    fun getShopPhoneNumber() = string("shop_phone_number")
    fun getShopCardRegister() = string("shop_card_register")
    fun getShopProfileNoAddress() = string("shop_profile_no_address")

    /** The generic error, its "[CODE]" replaced by [code]. */
    fun getShopErrorGeneric(code: String) = string("shop_error_generic").replace("[CODE]", code)
    /**
     * These shop errors hold no placeholder and come back as stored. getShopErrorGeneric above
     * fills one, replacing every "[CODE]": a stored "Error [CODE], try again" with code "402"
     * gives "Error 402, try again". With that key missing the result is "" and the code is lost.
     */
    fun getShopErrorFieldRequired() = string("shop_error_field_required")
    fun getShopErrorFirstnameRequired() = string("shop_error_firstname_required")
    fun getShopErrorLastnameRequired() = string("shop_error_lastname_required")
    fun getShopErrorEmailRequired() = string("shop_error_email_required")
    fun getShopErrorTosRequired() = string("shop_error_tos_required")
    fun getShopErrorWrongCardPayment() = string("shop_error_wrong_card_payment")
    fun getShopErrorPaymentFailed() = string("shop_error_payment_failed")
    fun getShopErrorPaymentAuthFailed() = string("shop_error_payment_auth_failed")
    fun getShopErrorPaymentAuthRequired() = string("shop_error_payment_auth_required")
    fun getShopErrorPaymentCardDeclined() = string("shop_error_payment_card_declined")
    fun getShopErrorPromoCodeInvalid() = string("shop_error_promo_code_invalid")
    fun getShopErrorNoDeliverySlotsAvailable() = string("shop_error_no_delivery_slots_available")
    fun getShopErrorDeliverySlotRequired() = string("shop_error_delivery_slot_required")

    fun getCommerceCheckoutCheckout() = string("commerce_checkout_checkout")
    fun getCommerceCheckoutDetails() = string("commerce_checkout_details")
    fun getCommerceCheckoutBillDifferent() = string("commerce_checkout_bill_different")
    fun getCommerceCheckoutShippingDifferent() = string("commerce_checkout_shipping_different")
    fun getCommerceCheckoutShippingPlaceholderUnavailable() = string("commerce_checkout_shipping_placeholder_unavailable")
    fun getCommerceCheckoutPayment() = string("commerce_checkout_payment")
    fun getCommerceCheckoutPaymentSubtitle() = string("commerce_checkout_payment_subtitle")
    fun getCommerceCheckoutPaymentEmptyMessage() = string("commerce_checkout_payment_empty_message")
    fun getCommerceCheckoutPaymentLoading() = string("commerce_checkout_payment_loading")
    fun getCommerceCheckoutCreditCard() = string("commerce_checkout_credit_card")
    fun getCommerceCheckoutMercado() = string("commerce_checkout_mercado")
    fun getCommerceCheckoutFakePayment() = string("commerce_checkout_fake_payment")
    fun getCommerceCheckoutOfflinePayment() = string("commerce_checkout_offline_payment")
    fun getCommerceCheckoutCustomerNoteTitle() = string("commerce_checkout_customer_note_title")
    fun getCommerceCheckoutCustomerNotePlaceholder() = string("commerce_checkout_customer_note_placeholder")

    fun getCommerceCheckoutOrder() = string("commerce_checkout_order")
    fun getCommerceCheckoutShipping() = string("commerce_checkout_shipping")
    fun getCommerceCheckoutDeliverySlot() = string("commerce_checkout_delivery_slot")
    fun getCommerceCheckoutPromoCode() = string("commerce_checkout_promo_code")
    fun getCommerceCheckoutPromoCodePlaceholder() = string("commerce_checkout_promo_code_placeholder")
    fun getCommerceCheckoutPromoCodeApply() = string("commerce_checkout_promo_code_apply")
    fun getCommerceCheckoutCreateAccount() = string("commerce_checkout_create_account")
    fun getCommerceCheckoutPassword() = string("commerce_checkout_password")
    fun getCommerceCheckoutSubtotal() = string("commerce_checkout_subtotal")
    fun getCommerceCheckoutDiscount() = string("commerce_checkout_discount")
    fun getCommerceCheckoutTotal() = string("commerce_checkout_total")
    fun getCommerceCheckoutAcceptTos() = string("commerce_checkout_accept_tos")
    fun getCommerceCheckoutPay() = string("commerce_checkout_pay")
    fun getCommerceCheckoutTermsOfServiceTitle() = string("commerce_checkout_terms_of_service_title")
    fun getCommerceCheckoutTermsOfService() = string("commerce_checkout_terms_of_service")

    /**
     * The confirmation strings below keep their "[X]" and "[EMAIL]" placeholders. Nothing here
     * replaces them, so whoever shows them must, or the brackets appear on screen.
     */
    fun getCommerceCheckoutPaymentConfirmTitle() = string("commerce_checkout_payment_confirm_title")
    /** Holds "[X]" for the order number. */
    fun getCommerceCheckoutPaymentConfirmSubtitle() = string("commerce_checkout_payment_confirm_subtitle")
    /** Holds "[EMAIL]". */
    fun getCommerceCheckoutPaymentConfirmText() = string("commerce_checkout_payment_confirm_text")
    /** Holds "[EMAIL]". */
    fun getCommerceCheckoutOfflinePaymentConfirmText() = string("commerce_checkout_offline_payment_confirm_text")
    fun getCommerceCheckoutPaymentConfirmReturnHomeButton() = string("commerce_checkout_payment_confirm_return_home_button")

    fun getCommerceOrderShippingAddress() = string("commerce_order_shipping_address")
    fun getCommerceOrderBillingAddress() = string("commerce_order_billing_address")
    fun getCommerceOrderCustomerNoteTitle() = string("commerce_order_customer_note_title")
    fun getCommerceQuickBuyLayerTitle() = string("commerce_quick_buy_layer_title")
}
