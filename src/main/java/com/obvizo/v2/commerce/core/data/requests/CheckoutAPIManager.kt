/*
 * Builds the checkout's requests to the shop's API and sends them all through one path. Each
 * public call fills a JSON body, url() puts the shop id and the order id into the path, and send()
 * runs AuthJWTRequests on the thread pool, parses the answer into a CommerceAPIResponse and hands
 * it to the listener on that same pool thread. Every order patch goes to the same order URL.
 * Registration wraps the caller's listener so that the new user is signed in first.
 */
package com.obvizo.v2.commerce.core.data.requests

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.Settings

import org.json.JSONArray
import org.json.JSONObject

/**
 * The checkout's calls to the shop's API: the order made from the bag, its patches (each answered with the whole
 * order), its deletion, and sign-up. Each call runs on the pool and answers the listener there. A null value
 * leaves its key out of the body.
 */
object CheckoutAPIManager {

    /**
     * The %s placeholders are filled by url(): the shop's id first, then, for ORDER, the order's
     * id.
     */
    private const val ORDERS = "/commerceapi/v1.3/front/order/%s/"
    private const val ORDER = "/commerceapi/v1.3/front/order/%s/%s/"
    private const val REGISTER = "/commerceapi/v1.3/front/customer/%s/register/"

    /**
     * String.format ignores surplus arguments, so ORDERS and REGISTER take only the shop id even
     * though orderId is always passed.
     */
    private fun url(path: String, orderId: String? = null): String =
        CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(path, Settings.getWebzineid(), orderId)

    /**
     * Serialises a model with the API's snake_case Gson, then reparses it as a JSONObject so it
     * can nest inside a body; a null model stays null.
     */
    private fun toJson(value: Any?): JSONObject? = value?.let { JSONObject(CommerceAPIUtils.gson.toJson(it)) }

    /**
     * Every call gets a 30 s timeout and at most two attempts. The listener runs on the pool
     * thread, so a listener that updates the UI has to move to the main thread itself.
     */
    private fun <T> send(method: String, url: String, params: JSONObject, clazz: Class<T>, listener: CommerceAPIManagerListener<T>) {
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val utmParams = UTMParamsManager.getInstance().utmParams
                // Any method other than POST and PATCH is sent as DELETE.
                val httpResult = when (method) {
                    "POST" -> AuthJWTRequests.post(mUrl, params, utmParams, 30 * 1000, 2)
                    "PATCH" -> AuthJWTRequests.patch(mUrl, params, utmParams, 30 * 1000, 2)
                    else -> AuthJWTRequests.delete(mUrl, params, utmParams, 30 * 1000, 2)
                }
                val apiResponse = CommerceAPIResponse<T>()
                // A deletion answers with no order.
                CommerceAPIResponse.handleAPIResponse(httpResult, clazz, method == "DELETE", apiResponse)
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    /**
     * All order patches go to the ORDER URL and are parsed as the updated GBOrder.
     */
    private fun patch(orderId: String?, params: JSONObject, listener: CommerceAPIManagerListener<GBOrder>) =
        send("PATCH", url(ORDER, orderId), params, GBOrder::class.java, listener)

    /** An order of the bag's lines; with no bag, of the bag the server keeps. */
    fun postOrder(bag: GBBag?, listener: CommerceAPIManagerListener<GBOrder>) {
        // Each bag line becomes {variant_id, quantity}; a bag with null items sends an empty items
        // array.
        val params = JSONObject()
        if (bag != null) {
            params.put("bag_id", bag.id)
            params.put("items", JSONArray(bag.items.orEmpty().map { JSONObject().put("variant_id", it.variant.id).put("quantity", it.quantity) }))
        }
        send("POST", url(ORDERS), params, GBOrder::class.java, listener)
    }

    /**
     * Sends an empty JSON object, so success here depends on the 2xx status alone.
     */
    fun deleteOrder(orderId: String?, listener: CommerceAPIManagerListener<GBOrder>) =
        send("DELETE", url(ORDER, orderId), JSONObject(), GBOrder::class.java, listener)

    /** "" takes the choice back. */
    fun patchOrderShippingMethod(orderId: String?, shippingMethodId: String?, deliverySlot: GBDeliverySlots?, listener: CommerceAPIManagerListener<GBOrder>) =
        patch(orderId, JSONObject().put("shipping_method_id", shippingMethodId ?: "").put("delivery_slot", toJson(deliverySlot)), listener)

    /** One of the signed-in customer's addresses; the other follows it unless billing differs from shipping. */
    fun patchOrderAddressIdChanged(orderId: String?, isShippingAddress: Boolean, addressId: String, listener: CommerceAPIManagerListener<GBOrder>, isBillingDifferentFromShipping: Boolean) =
        patch(orderId, JSONObject().put(if (isShippingAddress) "shipping_address_id" else "billing_address_id", addressId)
            .put("billing_differs_from_shipping", isBillingDifferentFromShipping), listener)

    /** The order goes to the signed-in user (the server checks the JWT); null addresses keep the order's. */
    fun patchOrderUserLoggedinChanged(orderId: String?, userId: String?, shippingAddress: GBCustomerAddress?, billingAddress: GBCustomerAddress?, listener: CommerceAPIManagerListener<GBOrder>) =
        patch(orderId, JSONObject().put("user_id", userId).put("shipping_address", toJson(shippingAddress)).put("billing_address", toJson(billingAddress)), listener)

    /** The order comes back with the code only if the shop took it. */
    fun patchOrderPromoCode(orderId: String?, promoCode: String, listener: CommerceAPIManagerListener<GBOrder>) =
        patch(orderId, JSONObject().put("promo_code", promoCode), listener)

    /**
     * Sends the whole contact step at once. A null email, phone or address leaves that key out,
     * while the two booleans are always sent.
     */
    fun patchOrderAddressChanged(orderId: String?, email: String?, shippingAddress: GBCustomerAddress?, billingAddress: GBCustomerAddress?, phone: String?,
                                 acceptTerms: Boolean, shippingDiffersFromBilling: Boolean, listener: CommerceAPIManagerListener<GBOrder>) =
        patch(orderId, JSONObject().put("email", email).put("shipping_address", toJson(shippingAddress)).put("billing_address", toJson(billingAddress))
            .put("phone", phone).put("accept_terms", acceptTerms).put("shipping_differs_from_billing", shippingDiffersFromBilling), listener)

    /**
     * Passes a body the caller built straight through, for changes that the typed patches don't
     * cover.
     */
    fun patchOrderParams(orderId: String?, params: JSONObject, listener: CommerceAPIManagerListener<GBOrder>) = patch(orderId, params, listener)

    fun patchOrderTermsOfService(orderId: String?, isAccepted: Boolean, listener: CommerceAPIManagerListener<GBOrder>) =
        patch(orderId, JSONObject().put("accept_terms", isAccepted), listener)

    /**
     * Registers with addresses; the answer is parsed as a GBAppUser and, on success, signed in by
     * register().
     */
    fun registerUser(email: String?, password: String?, phone: String?, shippingAddress: GBCustomerAddress?, billingAddress: GBCustomerAddress?,
                     shippingDiffersFromBilling: Boolean, listener: CommerceAPIManagerListener<GBAppUser>) =
        register(JSONObject().put("email", email).put("password", password).put("phone", phone).put("shipping_address", toJson(shippingAddress))
            .put("billing_address", toJson(billingAddress)).put("shipping_differs_from_billing", shippingDiffersFromBilling), listener)

    /**
     * Same as registerUser, with names instead of addresses; null fields are left out of the body.
     */
    fun registerUserNoAddress(email: String?, password: String?, phone: String?, firstName: String?, lastName: String?, listener: CommerceAPIManagerListener<GBAppUser>) =
        register(JSONObject().put("email", email).put("password", password).put("phone", phone).put("first_name", firstName).put("last_name", lastName), listener)

    /** The new user is signed in (GBAppUser: its JWT and id) before the listener hears of it. */
    private fun register(params: JSONObject, listener: CommerceAPIManagerListener<GBAppUser>) =
        send("POST", url(REGISTER), params, GBAppUser::class.java) { response ->
            if (response.isSuccess) GBApiUserManager.instance().signIn(response.dataResponse)
            // Called on failure too, and after the sign-in on success; it still runs on the pool
            // thread.
            listener.onRequestResponse(response)
        }
}
