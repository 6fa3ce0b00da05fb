/*
 * Reads the shop API's base URL from settings and strips every trailing slash, so an appended path
 * never produces a double slash.
 */
package com.obvizo.v2.commerce.core.data

import com.obvizo.v2.data.Settings

object CommerceAPIUrlHelper {

    /**
     * The shop API's scheme, host and port from settings, with no trailing slash: callers append "/commerceapi/…".
     * The settings name a single host, so [alternateHost] (false at every call) changes nothing.
     */
    fun getCommerceApiBaseUrl(alternateHost: Boolean): String = Settings.getCommerceApiBaseUrl().trimEnd('/')
}
