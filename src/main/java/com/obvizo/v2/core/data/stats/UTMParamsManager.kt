/*
 * One process-wide concurrent map, created on the first getInstance call, so threads can fill and
 * read it at once; it rejects null keys and values.
 */
package com.obvizo.v2.core.data.stats

import java.util.concurrent.ConcurrentHashMap

/** The UTM campaign parameters the app was opened with (utm_source, utm_campaign…), sent with every API request. */
class UTMParamsManager private constructor() {

    val utmParams: MutableMap<String, String> = ConcurrentHashMap()

    companion object {
        private val INSTANCE by lazy { UTMParamsManager() }

        @JvmStatic
        fun getInstance(): UTMParamsManager = INSTANCE
    }
}
