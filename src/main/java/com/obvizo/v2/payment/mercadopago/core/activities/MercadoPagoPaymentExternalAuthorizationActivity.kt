/*
 * Hosts an external payment authorization flow inside a WebView and hands control to
 * MercadoPagoPaymentLoadingCallbackActivity once the page navigates to a redirection callback URL.
 * The starting URL and section id arrive as intent extras, and onCreate passes them to initUI,
 * which configures the WebView and loads the URL. A custom WebViewClient shares isLoadingLiveData
 * with the loading dialog: page starts raise the flag and show the dialog, and page finishes clear
 * it and reveal the WebView. Links outside the allowed payment domains open in the internal
 * browser, and any request whose URL contains "/logout" triggers removeSessionCookies. onStart and
 * onStop keep the app-wide visibility counter and stats tracking in step.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.lifecycle.MutableLiveData

import appyness.clicfraicheur.GBPaymentMercadoPagoModule.R

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager

import java.util.Locale
import java.util.StringTokenizer

class MercadoPagoPaymentExternalAuthorizationActivity : GBNavbarActivity() {

    /**
     * Loading flag shared with the loading dialog fragment; onPageStarted sets it to true and
     * onPageFinished sets it back to false.
     */
    val isLoadingLiveData = MutableLiveData<Boolean>()

    private lateinit var paymentWebView: ObservableWebView
    /**
     * Created in initUI and reused for every page load, so isAdded stops it from being shown
     * twice.
     */
    lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment

    var sectionId: String? = null
        private set

    private var url: String? = null

    init {
        // postValue delivers on the main thread later, so value can still be null at first;
        // onPageFinished checks for null before reading it.
        isLoadingLiveData.postValue(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Read before initUI runs, because initUI loads this URL and hands sectionId to the dialog
        // and the internal browser.
        url = intent.getStringExtra(EXTRA_URL)
        sectionId = intent.getStringExtra(EXTRA_SECTIONID)

        setContentView(R.layout.mercadopago_payment_authorization_layout)

        initUI()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initUI() {

        loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId, Languages.getCommerceCheckoutPaymentLoading(), Color.WHITE, isLoadingLiveData)

        paymentWebView = findViewById(R.id.view_payment_webview)
        paymentWebView.settings.apply {

            domStorageEnabled = true
            databaseEnabled = true
            javaScriptEnabled = true
            allowContentAccess = true
        }

        paymentWebView.webChromeClient = CustomWebChromeClient()

        paymentWebView.webViewClient = object: CustomWebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                super.onPageStarted(view, url, favicon)

                // The WebView stays hidden while a page loads and reappears only in
                // onPageFinished, and only for non-callback URLs.
                paymentWebView.visibility = View.GONE

                if(url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)) {

                    // A callback URL ends this screen: the normalized URL goes to the callback
                    // activity and this activity finishes.
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, refractCallbackUrl(url))

                    finish()
                } else if (isLoadingLiveData.value!! == false
                    && loadingFragment.isAdded == false) {

                    // The flag is raised only when it is false and the dialog is not attached, so
                    // redirects within one load show a single dialog.
                    isLoadingLiveData.postValue(true)
                    loadingFragment.show(supportFragmentManager, TAG)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                // Returning true stops the WebView from loading the URL itself; callback and
                // external URLs are handled here and every other URL goes to the base client.
                return if(Utils.isStringValid(url) && CommerceAPIUtils.isRedirectionUrlCallback(url!!)) {

                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext,
                        refractCallbackUrl(url)
                    )

                    finish()
                    true
                } else if (isExternalUrl(url!!))
                {
                    IntentUtils.startInternalBrowser(this@MercadoPagoPaymentExternalAuthorizationActivity, url, sectionId)
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            // Same routing as the String overload, but reads the URL from the WebResourceRequest.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                return if (request != null && request.url != null && CommerceAPIUtils.isRedirectionUrlCallback(request.url.toString())) {

                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext,
                        refractCallbackUrl(request.url.toString())
                    )

                    finish()
                    true
                } else if (isExternalUrl(request?.url!!.toString())) {
                    IntentUtils.startInternalBrowser(this@MercadoPagoPaymentExternalAuthorizationActivity, request?.url?.toString(), sectionId)
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {

                // Matches "/logout" anywhere in the URL, so query strings or paths that contain it
                // also clear the session cookies; the request still goes on to the base client.
                if(request?.url?.toString()?.contains(URL_LOGOUT) == true) {

                    removeSessionCookies(view)
                }

                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {

                if(url!!.contains(URL_LOGOUT)) {

                    removeSessionCookies(view)
                }

                return super.shouldInterceptRequest(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {

                try {

                    if (isLoadingLiveData.value != null && isLoadingLiveData.value!!) {
                        loadingFragment?.dismiss()
                    }
                } catch (e: Exception) {
                    GBLog.e(TAG, e.message, e)
                }

                // Cleared on every finish, even when dismiss throws, so the next onPageStarted can
                // show the dialog again.
                isLoadingLiveData.postValue(false)

                // Callback URLs stay hidden because this screen is already handing off to the
                // callback activity.
                if(url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url)) {

                    paymentWebView.visibility = View.VISIBLE
                }

                super.onPageFinished(view, url)
            }

            override fun getJavascriptInterfaceNames(): Array<String> {
                // Reports no JavaScript interface names to the base client.
                return arrayOf()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {

                super.onReceivedError(view, errorCode, description, failingUrl)
                GBLog.e(TAG, "Resource load error on url : $failingUrl")
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {

                super.onReceivedError(view, request, error)
                GBLog.e(TAG, "Resource load error on url : ${request?.url}")
            }


        }

        paymentWebView.loadUrl(url!!)
    }

    /**
     * A URL with no host is treated as external. Otherwise the lowercased host is internal only if
     * it falls under one of urlDomains.
     */
    fun isExternalUrl(url: String) : Boolean {

        val host = Uri.parse(url).host?.toLowerCase(Locale.ROOT) ?: return true

        for (urlDomain in urlDomains) {

            if(isHostInDomain(host, urlDomain)) {

                return false
            }
        }

        return true
    }

    private fun isHostInDomain(host: String, domain: String) : Boolean {

        val lastLabel = host.substringAfterLast('.', "")
        val withoutCountry = if (lastLabel.length == 2) host.substringBeforeLast('.') else host

        return listOf(host, withoutCountry).any { it == domain || it.endsWith(".$domain") }
    }

    /**
     * Keeps the first '?' and turns each later '?' into '&'. Example: "a?b?c" gives three tokens
     * and is rebuilt as "a?b&c". StringTokenizer skips empty tokens, so "a??b" counts two tokens
     * and is returned unchanged.
     */
    fun refractCallbackUrl(url: String) : String {

        val st = StringTokenizer(url, "?")

        val totalTokens = st.countTokens()

        //At most one '?' separator, so the URL is returned as it is
        if (totalTokens in 0..2) return url

        var current = 0
        var newUrl = ""

        while (st.hasMoreTokens()) {

            newUrl += st.nextToken()

            if (current == 0) {
                newUrl += "?"

            } else if (current != totalTokens - 1) {
                newUrl += "&"
            }

            current++
        }

        return newUrl
    }

    companion object {

        val TAG = "MercadoPagoPaymentExternalAuthorizationActivity"

        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"

        private const val URL_LOGOUT = "/logout"
        /**
         * Base domains that count as internal; isHostInDomain matches each one exactly or as a
         * parent of subdomains.
         */
        private val urlDomains = arrayOf("mercadopago.com", "mercadolibre.com", "mercadolivre.com")

        fun startActivity(context: Context, url: String, sectionId: String?) {

            val intent = Intent(context, MercadoPagoPaymentExternalAuthorizationActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_SECTIONID, sectionId)

            // NEW_TASK lets callers start this screen from a Context that is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {

        // Back navigates through the WebView history first and leaves the screen only when there
        // is no earlier page.
        if(paymentWebView.canGoBack()) {

            paymentWebView.goBack()
        } else {

            super.onBackPressed()
        }
    }

    override fun onDestroy() {

        // The WebView is destroyed before super.onDestroy runs.
        paymentWebView.destroy()

        super.onDestroy()
    }

    override fun isNavbarCollapsed(): Boolean = false

    override fun onStart() {

        super.onStart()

        // The app-wide counter counts started screens. onStop decrements it and stops tracking
        // when it reaches zero.
        GBApplication.incrementCounter()

        // Tracking starts only when it is not already running, so several started screens do not
        // restart it.
        if (!StatsManager.getInstance().ifStatManagerIsTracking) {
            StatsManager.getInstance().startTracking()
        }
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {

        GBApplication.decrementCounter()

        // The counter is decremented first, so zero here means no counted screen is still started.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)

        super.onStop()
    }
}
