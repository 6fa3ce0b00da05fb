/*
 * Decides whether checkout address fields pass and which optional form fields are shown, based on
 * per-field visibility settings read from a shared LiveData of commerce base infos. Each field
 * check reads that LiveData's current value at call time, so results follow whatever the
 * repository last delivered. While the value is null, no field counts as MANDATORY and none as
 * HIDDEN. The address checks combine Utils.isStringValid tests on the plain fields with the
 * company and VAT checks.
 */
package com.obvizo.v2.commerce.core.data

import androidx.lifecycle.LiveData

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.users.data.GBCustomerAddress

object CommerceFormValidator {
    /**
     * Read by every field check below; it points at the repository's commerce infos LiveData and
     * can only be replaced from inside this object.
     */
    var mCommerceBaseInfosLiveData: LiveData<GBCommerceBaseInfos> =
            CommerceRepository.getInstance().commerceInfos
        private set

    /**
     * Fetches the LiveData again from the repository singleton, so later checks read its current
     * commerceInfos rather than the one captured when this object was first used.
     */
    fun resetData() {
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().commerceInfos
    }

    fun isAddressValid(address: GBCustomerAddress?): Boolean {
        if (address == null) return false
        // Fast-checkout addresses are accepted without looking at any field; every other type,
        // including a null type, goes through the full field check.
        if (address.checkoutAddressType == GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST) {
            return true
        }
        return isCheckoutAddressNormalValid(address)
    }

    fun isCheckoutAddressNormalValid(address: GBCustomerAddress): Boolean {
        return (Utils.isStringValid(address.firstName)
                && Utils.isStringValid(address.lastName)
                && isCompanyValid(address.company)
                && isVatNumberValid(address.vatNumber)
                && Utils.isStringValid(address.street)
                && Utils.isStringValid(address.zipcode)
                && Utils.isStringValid(address.city)
                && Utils.isStringValid(address.country)
                && Utils.isStringValid(address.firstName))
    }

    /**
     * Same field rules as the normal check, except that first and last name are not required.
     */
    fun isCheckoutAddressFastValid(address: GBCustomerAddress?): Boolean {
        if (address == null) return false
        return (isCompanyValid(address.company)
                && isVatNumberValid(address.vatNumber)
                && Utils.isStringValid(address.street)
                && Utils.isStringValid(address.zipcode)
                && Utils.isStringValid(address.city)
                && Utils.isStringValid(address.country))
    }

    fun isCheckoutDifferentBillingAddressFastValid(address: GBCustomerAddress?): Boolean {
        if (address == null) return false
        return (Utils.isStringValid(address.firstName)
                && Utils.isStringValid(address.lastName)
                && isCompanyValid(address.company)
                && isVatNumberValid(address.vatNumber)
                && Utils.isStringValid(address.street)
                && Utils.isStringValid(address.zipcode)
                && Utils.isStringValid(address.city)
                && Utils.isStringValid(address.country))
    }

    /**
     * Valid unless company visibility is MANDATORY, in which case the company must pass
     * Utils.isStringValid; for example, before the infos are loaded, a null company is still
     * valid.
     */
    fun isCompanyValid(company: String?): Boolean {
        val infos = mCommerceBaseInfosLiveData.value
        return (
                infos?.company_visibility != GBCommerceBaseInfos.FieldVisibility.MANDATORY
                        || Utils.isStringValid(company)
                )
    }

    /**
     * Shown only when visibility is not HIDDEN and the company does not already pass
     * Utils.isStringValid, so a field that already holds a value is not offered again.
     */
    fun shouldDisplayCompanyField(company: String?): Boolean {
        val infos = mCommerceBaseInfosLiveData.value
        return (
                infos?.company_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN
                        && !Utils.isStringValid(company)
                )
    }

    fun shouldDisplayVATnumberField(vatNumber: String?): Boolean {
        val infos = mCommerceBaseInfosLiveData.value
        return (
                infos?.vat_number_visibility
                        != GBCommerceBaseInfos.FieldVisibility.HIDDEN
                        && !Utils.isStringValid(vatNumber)
                )
    }

    /**
     * Same MANDATORY rule as isCompanyValid, applied to the VAT number visibility.
     */
    fun isVatNumberValid(vatNumber: String?): Boolean {
        val infos = mCommerceBaseInfosLiveData.value
        return (
                infos?.vat_number_visibility
                        != GBCommerceBaseInfos.FieldVisibility.MANDATORY
                        || Utils.isStringValid(vatNumber)
                )
    }

    /**
     * Same MANDATORY rule, applied to the customer note visibility.
     */
    fun isCustomerNoteValid(customerNote: String?): Boolean {
        val infos = mCommerceBaseInfosLiveData.value
        return (
                infos?.customer_note_visibility
                        != GBCommerceBaseInfos.FieldVisibility.MANDATORY
                        || Utils.isStringValid(customerNote)
                )
    }

    fun isPhoneNumberValid(phoneNumber: String?): Boolean {
        val infos = mCommerceBaseInfosLiveData.value
        return (
                infos?.phone_number_visibility
                        != GBCommerceBaseInfos.FieldVisibility.MANDATORY
                        || Utils.isStringValid(phoneNumber)
                )
    }

    /**
     * Hidden when visibility is HIDDEN or when Utils.isStringNonNull accepts the given phone
     * number.
     */
    fun shouldDisplayPhoneNumberField(phoneNumber: String?): Boolean {
        val infos = mCommerceBaseInfosLiveData.value
        return (
                infos?.phone_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN
                        && !Utils.isStringNonNull(phoneNumber)
                )
    }
}
