/*
 * Runs a fast checkout on top of the base checkout view model, where one shipping-type choice
 * (mShippingTypeSelected) decides between a pickup flow with no address and the inherited address
 * flow. Address updates, user registration, shipping-method availability and readiness checks all
 * branch on that choice, while the order and the billing/shipping forms live in LiveData owned by
 * the base class. Every server patch replaces mOrderLiveData with the returned order, or shows an
 * error banner on the checkout screen. No address reaches the server until a shipping type is
 * selected, and saveCurrentOrderInformation must run before resetShippingMethodSelection, which
 * reads the saved copy.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress

import org.json.JSONObject

class FastCheckoutViewModel(application: Application) : CommerceCheckoutViewModel(application) {

    /**
     * Live data that stores the shipping type selected by the user. If set to PICKUP, a different checkout flow is started
     */
    val mShippingTypeSelected: MutableLiveData<GBShippingMethod.ShippingType?> =
        MutableLiveData<GBShippingMethod.ShippingType?>()

    /**
     * Temporary live data that stores the current online order data in case it must be reset on the API
     */
    private val mLocalOrderLiveData = MutableLiveData<GBOrder>()

    init {
        // Runs on construction, so both forms already hold a default fast-checkout address before
        // any observer subscribes.
        generateDefaultCustomerAddress()
    }

    /**
     * Builds one address and assigns that same instance to both forms, so changing a field through
     * either form is seen through the other until one of them is replaced.
     */
    fun generateDefaultCustomerAddress(): GBCustomerAddress {
        val address = GBCustomerAddress()
        address.country = CommerceUtils.getDefaultCountryString()
        address.checkoutAddressType =
            GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        mBillingUserForm.value = address
        mShippingUserForm.value = address
        return address
    }

    /**
     * Specific internal checked function that saves the current order data before modifying it and make it possible to reset all updates when cancelling
     * a shipping method, for example
     */
    fun saveCurrentOrderInformation() {
        // Keeps a reference to the current order; without this call, resetShippingMethodSelection
        // sends a null order id and null addresses.
        mLocalOrderLiveData.value = mOrderLiveData.value
    }

    /**
     * Specific internal checked function that resets the order shipping method by updating the order on the API
     * and restoring the previous local data
     */
    fun resetShippingMethodSelection() {
        // Clears the local selection at once, before the server confirms the change.
        mShippingMethodSelected.value = ""
        changeIsLoadingState(true)
        // Patches the saved order with an empty shipping method, which removes the method on the
        // server.
        CheckoutAPIManager.patchOrderShippingMethod(
            mLocalOrderLiveData.value?.id, "", mSelectedDeliverySlot.value
        ) { response ->
            if (response.isSuccess) {
                // On success the returned order is published, then the saved addresses are sent
                // again. Loading is turned off here only on failure; on success that is left to
                // the address update.
                mOrderLiveData.postValue(response.dataResponse)
                updateCustomerAddressAPI(
                    mLocalOrderLiveData.value?.shippingAddress,
                    mLocalOrderLiveData.value?.billingAddress
                )
            } else {
                changeIsLoadingState(false)
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    response.errorResponse
                )
            }
            // Runs after both outcomes; with the override below, this stays false while no
            // shipping type is selected.
            mIsInitialOrderLoadFinished.postValue(hasCheckoutInitialized())
        }
    }

    override fun setBillingUserForm(value: GBCustomerAddress?) {
        // Tags the address as a fast-checkout address before posting it; a null value is posted
        // unchanged, and postValue lets this be called off the main thread.
        value?.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        mBillingUserForm.postValue(value)
    }

    override fun setShippingUserForm(value: GBCustomerAddress?) {
        value?.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        mShippingUserForm.postValue(value)
    }


    override fun updateCustomerAddressAPI(
        shippingAddress: GBCustomerAddress?,
        billingAddress: GBCustomerAddress?
    ) {
        // Clears the order's pending-update flag before the early return, so the flag is reset
        // even when nothing is sent.
        mOrderLiveData.value?.toUpdateOnServer = false

        // With no shipping type chosen yet, no address request is made.
        if (mShippingTypeSelected.value == null) {
            return
        }

        // For pickup, only the shipping argument is used and billingAddress is ignored; it
        // supplies the names for updateCustomerOrderAddress.
        if (mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            // fast checkout in "no address" mode
            updateCustomerOrderAddress(shippingAddress)
        } else {
            super.updateCustomerAddressAPI(shippingAddress, billingAddress)
        }
    }

    /**
     * Update order address.
     * This function replaces updateCustomerAddressAPI() if the selected shipping method is a pickup.
     * This request will only update the billing address of the order.
     */
    fun updateCustomerOrderAddress(address: GBCustomerAddress?) {
        // A null address skips the form update, but the request is still sent with empty first and
        // last names.
        address?.let {
            address.toUpdateOnServer = false
            mBillingUserForm.postValue(address)
        }

        // Each field falls back to an empty string when Utils.isStringValid rejects it. The names
        // come from the address, the phone from the order, and the email from the signup data.
        val jsonParams = JSONObject()
        jsonParams.put(
            "first_name", if (Utils.isStringValid(address?.firstName)
        ) address?.firstName
        else ""
        )
        jsonParams.put(
            "last_name", if (Utils.isStringValid(address?.lastName)
        ) address?.lastName
        else ""
        )
        jsonParams.put(
            "phone", if (Utils.isStringValid(mOrderLiveData.value?.phone)
        ) mOrderLiveData.value?.phone
        else ""
        )
        jsonParams.put(
            "email", if (Utils.isStringValid(getSignupLiveData().value?.email)
        ) getSignupLiveData().value?.email
        else ""
        )
        // Loading is switched off for both success and failure.
        CheckoutAPIManager.patchOrderParams(mOrderLiveData.value?.id, jsonParams) { response ->
            changeIsLoadingState(false)
            if (response.isSuccess) {
                mOrderLiveData.postValue(response.dataResponse)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    response.errorResponse
                )
            }
        }
    }


    override fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        // Returns true only when the order has shipping methods and at least one of them matches
        // the selected type; with no type selected, the answer depends on how the order matches a
        // null type.
        if (order.hasShippingMethods()) {
            if (order.hasShippingMethodsWithShippingType(mShippingTypeSelected.value)) {
                return true
            }
        }
        return false
    }

    override fun getNotLoggedUserFormPayState(order: GBOrder): ReadyToPayState? {
        // Each name may come from either the default form (the shipping form) or the order, but
        // the phone is checked only on the order. For example, a first name only in the form and a
        // last name only on the order still passes.
        if ((Utils.isStringNonNull(defaultUserFormData.value?.firstName) ||
                Utils.isStringNonNull(order.firstName)) &&
            (Utils.isStringNonNull(defaultUserFormData.value?.lastName) ||
                Utils.isStringNonNull(order.lastName)) &&
            CommerceFormValidator.isPhoneNumberValid(order.phone)
        ) {
            // For pickup, valid user details are enough and every address check is skipped.
            if (mShippingTypeSelected.value != null && mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
                return null
            }
            // The shipping address is checked before the billing address, so when both are invalid
            // the shipping error is the one reported.
            if (CommerceFormValidator.isCheckoutAddressFastValid(mShippingUserForm.value).not()
            ) {
                return ReadyToPayState.INVALID_SHIPPING_ADDRESS
            }
            if (CommerceFormValidator.isCheckoutAddressFastValid(mBillingUserForm.value).not()
            ) {
                return ReadyToPayState.INVALID_BILLING_ADDRESS
            }
            // Throws if the differs-from-billing flag was never set. When it is true, the billing
            // form must also pass the stricter check for a separate billing address.
            if (mShippingFormDiffersFromBilling.value!!) {
                if (CommerceFormValidator.isCheckoutDifferentBillingAddressFastValid(
                        mBillingUserForm.value!!
                    )
                    .not()
                ) {
                    return ReadyToPayState.INVALID_BILLING_ADDRESS
                }
            }
            return null
        }
        return ReadyToPayState.INVALID_USER_DETAILS_FORM
    }

    /**
     * For fast checkout, the user details are read from the shipping form.
     */
    override val defaultUserFormData: MutableLiveData<GBCustomerAddress?> get() {
        // return default address
        return mShippingUserForm
    }

    /***************************************************************************
     * REGISTERING USER
     **************************************************************************/
    override fun registerUser() {
        if (mShippingTypeSelected.value != null && mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            // fast checkout in "no address" mode
            registerUserNoAddress()
        } else {
            super.registerUser()
        }
    }

    /**
     * Request for a shipping type PICKUP, registering the order user data
     * without any address
     *
     * @see updateUserRegisteredToPay
     */
    fun registerUserNoAddress() {
        changeIsLoadingState(true)
        // isReadyToPay comes from the base class; when it is false, no request is made and a
        // generic error banner is shown.
        if (isReadyToPay) {
            // Throws if the order or the signup data is null at this point.
            val mOrder = mOrderLiveData.value!!
            val mSignupUserFormData = getSignupLiveData().value!!
            CheckoutAPIManager.registerUserNoAddress(
                mSignupUserFormData.email,
                mSignupUserFormData.password,
                mOrder.phone,
                mOrder.firstName,
                mOrder.lastName
            ) { response ->

                changeIsLoadingState(false)
                // The response is null-checked here, unlike the other callbacks in this class.
                if (response != null && response.isSuccess) {
                    // exact same behavior as if the user was already logged in when starting the checkout
                    updateUserRegisteredToPay()
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId, response?.errorResponse
                    )
                }
            }
        } else {
            BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                    Languages.getShopErrorGeneric("-1000"),
                    BannerMessageManager.InfoBannerType.ERROR
                )
            )
            changeIsLoadingState(false)
        }
    }

    override fun updateBillingAddress(userFormData: GBCustomerAddress?) {
        // Passes a null shipping address, so in pickup mode the names are sent empty, and with no
        // shipping type nothing is sent at all.
        updateCustomerAddressAPI(null, userFormData)
    }

    override fun updateShippingAddress(userFormData: GBCustomerAddress?) {
        // Throws if the differs-from-billing flag is unset.
        if (mShippingFormDiffersFromBilling.value!!) {
            updateCustomerAddressAPI(userFormData, mBillingUserForm.value)
        } else {
            // Marks the single form object as non-shipping and passes that same instance as both
            // addresses.
            userFormData?.isShipping = false
            updateCustomerAddressAPI(userFormData, userFormData)
        }
    }

    override fun refreshFormAddresses() {
        // update BOTH addresses if need be because shipping and billing addresses are actually the same

        if (mShippingFormDiffersFromBilling.value!!) {
            // Separate forms are sent as they are, with the billing form marked as non-shipping.
            mBillingUserForm.value?.isShipping = false
            updateCustomerAddressAPI(mShippingUserForm.value, mBillingUserForm.value)
        } else {
            mShippingUserForm.value?.isShipping = true
            // Copies the shipping form so that marking the billing copy as non-shipping leaves the
            // shipping form's own flag at true.
            val billingUserForm = GBCustomerAddress.getCopyOf(mShippingUserForm.value)
            billingUserForm?.isShipping = false
            updateCustomerAddressAPI(mShippingUserForm.value, billingUserForm)
        }
    }

    override fun hasCheckoutInitialized(): Boolean {
        // Initialization also requires a shipping type, so the initial-load flag stays false until
        // the user picks one.
        return super.hasCheckoutInitialized() && mShippingTypeSelected.value != null
    }

    override fun updateOrder() {
        // Does nothing when there is no order, and unlike the other requests it never changes the
        // loading state.
        if (mOrderLiveData.value != null) {
            mOrderLiveData.value!!.toUpdateOnServer = false
            val jsonParams = JSONObject()
            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // patch instead of being sent as nulls.
            jsonParams.put("company", mOrderLiveData.value?.company)
            jsonParams.put("vat_number", mOrderLiveData.value?.vatNumber)
            jsonParams.put(
                "customer_note", mOrderLiveData.value?.customerNote
            )
            jsonParams.put(
                "phone", mOrderLiveData.value?.phone
            )
            jsonParams.put(
                "first_name", mOrderLiveData.value?.firstName
            )
            jsonParams.put(
                "last_name", mOrderLiveData.value?.lastName
            )
            CheckoutAPIManager.patchOrderParams(mOrderLiveData.value?.id, jsonParams) { response ->
                if (response.isSuccess) {
                    mOrderLiveData.postValue(response.dataResponse)
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        response.errorResponse
                    )
                }
            }
        }
    }

    override fun getReadyToPayState(): ReadyToPayState {
        var readyToPayState = super.getReadyToPayState()
        // Only the NOT_READY_FROM_API state is refined; every other base state is returned
        // unchanged.
        if (readyToPayState == ReadyToPayState.NOT_READY_FROM_API) {
            if (Utils.isStringValid(mOrderLiveData.value?.firstName) && Utils.isStringValid(
                    mOrderLiveData.value?.lastName
                )
            ) {
                // Example: with both names set, a pickup order whose VAT number or company fails
                // validation becomes MANDATORY_FORM_NOT_VALID. A non-pickup order with both names
                // keeps NOT_READY_FROM_API, and a missing name always gives
                // MANDATORY_FORM_NOT_VALID.
                if (mOrderLiveData.value?.shippingType == GBShippingMethod.ShippingType.PICKUP) {
                    if (CommerceFormValidator.isVatNumberValid(mOrderLiveData.value?.vatNumber)
                            .not() || CommerceFormValidator.isCompanyValid(mOrderLiveData.value?.company)
                            .not()
                    ) {
                        readyToPayState = ReadyToPayState.MANDATORY_FORM_NOT_VALID
                    }
                }
            } else {
                readyToPayState = ReadyToPayState.MANDATORY_FORM_NOT_VALID
            }
        }

        return readyToPayState
    }


}
