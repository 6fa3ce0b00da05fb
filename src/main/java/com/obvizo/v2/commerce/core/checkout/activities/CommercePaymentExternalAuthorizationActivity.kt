/*
 * Shows an external payment authorization page in a WebView. It hands off to
 * CommercePaymentLoadingCallbackActivity, then finishes itself, once navigation reaches a URL that
 * CommerceAPIUtils.isRedirectionUrlCallback accepts. Callers pass the start URL, section id and
 * payment method through startActivity's intent extras, and onCreate reads them before initUI
 * builds the WebView. The page-start and page-finish callbacks flip isLoadingLiveData, show or
 * dismiss the loading dialog, and hide the WebView while a page loads. onStart and onStop pair up
 * to move the application counter and stats tracking.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.lifecycle.MutableLiveData

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager

class CommercePaymentExternalAuthorizationActivity : GBNavbarActivity() {

    companion object {
        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"

        val TAG = "CommercePaymentExternalAuthorizationActivity"

        /**
         * Puts all three values under the companion keys, which onCreate reads back with the same
         * names.
         */
        fun startActivity(context: Context, url: String, sectionId: String, paymentMethod: String) {
            val startIntent = Intent(context, CommercePaymentExternalAuthorizationActivity::class.java)
            startIntent.putExtra(EXTRA_URL, url)
            startIntent.putExtra(EXTRA_SECTIONID, sectionId)
            startIntent.putExtra(EXTRA_PAYMENT_METHOD, paymentMethod)
            context.startActivity(startIntent)
        }
    }

    lateinit var url: String
    lateinit var sectionId: String
    lateinit var paymentMethod: String
    lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment

    /**
     * This flag is handed to the loading dialog fragment in initUI and is updated by the WebView
     * callbacks through postValue, so the change arrives later on the main thread.
     */
    val isLoadingLiveData = MutableLiveData<Boolean>()
    private lateinit var webView: ObservableWebView

    /**
     * Seeds the flag with false, which onPageStarted reads through value!! to decide whether to
     * show the dialog.
     */
    init {
        isLoadingLiveData.postValue(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! makes creation throw when an extra is absent, so launch through startActivity,
        // which sets all three.
        this.url = intent.getStringExtra(EXTRA_URL)!!
        this.sectionId = intent.getStringExtra(EXTRA_SECTIONID)!!
        this.paymentMethod = intent.getStringExtra(EXTRA_PAYMENT_METHOD)!!

        setContentView(R.layout.commerce_stripeauthorization_layout)

        initUI()
    }

    private fun initUI() {
        loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(
            sectionId,
            Languages.getCommerceCheckoutPaymentLoading(),
            Color.WHITE,
            isLoadingLiveData)

        // JavaScript and DOM and database storage are switched on for the external page.
        webView = findViewById(R.id.view_webview)
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.allowContentAccess = true

        webView.webChromeClient = CustomWebChromeClient()
        webView.webViewClient = object : CustomWebViewClient() {
            override fun getJavascriptInterfaceNames(): Array<String> {
                return arrayOf()
            }

            // The callback check runs here as well as in shouldOverrideUrlLoading, so a callback
            // URL that starts loading is still handed off. Otherwise the dialog is shown only when
            // no load is in progress and it is not already added, which avoids showing it twice
            // across a chain of page starts.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webView.visibility = View.GONE
                if (url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    CommercePaymentLoadingCallbackActivity.startActivity(
                            baseContext,
                            url,
                            paymentMethod
                    )
                    this@CommercePaymentExternalAuthorizationActivity.finish()
                } else if (!isLoadingLiveData.value!! && !loadingFragment.isAdded) {
                    loadingFragment.show(supportFragmentManager, TAG)
                }
                isLoadingLiveData.postValue(true)
            }

            // The WebView becomes visible again only for a non-callback URL, so a callback page is
            // never revealed while the activity is finishing.
            override fun onPageFinished(view: WebView?, url: String?) {
                isLoadingLiveData.postValue(false)
                if (loadingFragment.isAdded) {
                    loadingFragment.dismiss()
                }
                if (url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    webView.visibility = View.VISIBLE
                }
                super.onPageFinished(view, url)
            }

            // Returning true stops the WebView from loading the callback URL itself; any other URL
            // goes to the parent client's handling.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (Utils.isStringValid(url) && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    CommercePaymentLoadingCallbackActivity.startActivity(
                            baseContext,
                            url!!,
                            paymentMethod
                    )
                    this@CommercePaymentExternalAuthorizationActivity.finish()
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }

            // This overload does the same check on the request's URL; TargetApi marks it as the
            // API N path.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request != null && request.url != null && CommerceAPIUtils.isRedirectionUrlCallback(request.url.toString())) {
                    CommercePaymentLoadingCallbackActivity.startActivity(
                            baseContext,
                            request.url.toString(),
                            paymentMethod
                    )
                    this@CommercePaymentExternalAuthorizationActivity.finish()
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            // Load errors are only logged; the page stays up and the dialog is left to
            // onPageFinished.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                GBLog.e(TAG, "Resource load error on url : $failingUrl")
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                GBLog.e(TAG, "Resource load error on url : " + request?.url)
            }
        }
        webView.loadUrl(url)
    }

    /**
     * The WebView is destroyed before super.onDestroy so its resources go with the activity.
     */
    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    /**
     * Each onStart raises the shared counter and starts global tracking if it is off, then begins
     * external stats for this activity.
     */
    override fun onStart() {
        super.onStart()
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking)
            StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    /**
     * Global tracking stops only when the counter falls back to 0, so other started screens keep
     * it running.
     */
    override fun onStop() {
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    /**
     * Always reports an expanded navbar for this screen.
     */
    override fun isNavbarCollapsed(): Boolean {
        return false
    }
}
