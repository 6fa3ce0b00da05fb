package com.obvizo.v2.core.common.utils

import android.webkit.WebChromeClient

/**
 * The app's WebChromeClient.
 */
open class CustomWebChromeClient : WebChromeClient()
