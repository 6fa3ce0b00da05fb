/*
 * Base WebViewClient: subclasses list their JavaScript interface names, and removeSessionCookies
 * clears the shared cookie store.
 */
package com.obvizo.v2.core.common.utils

import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The app's WebViewClient; a screen names the JavaScript interfaces its pages may call.
 */
abstract class CustomWebViewClient : WebViewClient() {

    abstract fun getJavascriptInterfaceNames(): Array<String>

    /** Signs the pages out: drops the session cookies. */
    fun removeSessionCookies(view: WebView?) {
        // With a null callback, the removal goes on without reporting when it ends.
        CookieManager.getInstance().removeSessionCookies(null)
    }
}
