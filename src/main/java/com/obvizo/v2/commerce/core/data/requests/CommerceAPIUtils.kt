/*
 * Holds the shop API's shared Gson and its payment callback URL. The Gson writes and reads enums
 * through EnumsByName; the request code uses it for bodies and CommerceAPIResponse uses it for
 * answers. The callback helpers let payment screens tell the shop's return URL apart from other
 * pages.
 */
package com.obvizo.v2.commerce.core.data.requests

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper

object CommerceAPIUtils {

    /** The API's JSON: keys in snake_case, enums by their lowercase names (an unknown name reads as UNKNOWN). */
    @JvmField
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapterFactory(EnumsByName)
        .create()

    /** Where billing services send the customer back; the payment web views catch the URLs under it. */
    fun getCommercePaymentBaseUrl(): String =
        CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/payment/callback/"

    /**
     * A plain prefix test: any URL under the callback path matches, whatever follows it; null
     * never matches.
     */
    fun isRedirectionUrlCallback(url: String?): Boolean = url != null && url.startsWith(getCommercePaymentBaseUrl())

    private object EnumsByName : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            // getEnumConstants is null for non-enum types, and returning null lets Gson fall back
            // to its usual adapters for them.
            val constants = type.rawType.enumConstants ?: return null
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T?) {
                    if (value == null) out.nullValue() else out.value((value as Enum<*>).name.lowercase())
                }

                @Suppress("UNCHECKED_CAST")
                override fun read(reader: JsonReader): T? {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull()
                        return null
                    }
                    val name = reader.nextString()
                    // The match ignores case, so "Active" or "ACTIVE" reads as a constant ACTIVE.
                    // A name that no constant has reads as UNKNOWN when the enum declares it, and
                    // as null otherwise.
                    return (constants.firstOrNull { (it as Enum<*>).name.equals(name, true) }
                        ?: constants.firstOrNull { (it as Enum<*>).name == "UNKNOWN" }) as T?
                }
            }
        }
    }
}
