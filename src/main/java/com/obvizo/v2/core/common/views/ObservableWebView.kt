package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of the app's web screens.
 */
class ObservableWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
