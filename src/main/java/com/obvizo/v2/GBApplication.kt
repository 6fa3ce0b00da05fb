/*
 * Starts the app process: it stores the application context for static access, registers itself
 * for activity lifecycle callbacks and plugs one bridge implementation into each payment module
 * manager. After that, the resume and pause callbacks keep the foreground activity current. The
 * started-activity counter changes only through incrementCounter and decrementCounter, which other
 * code must call. All state sits in the companion, so Java and Kotlin code read it statically.
 */
package com.obvizo.v2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.payment.googlepay.module.GBPaymentGPayModuleBridge
import com.obvizo.v2.payment.mercadopago.module.GBPaymentMercadoPagoModuleBridge
import com.obvizo.v2.payment.offlinepayment.module.GBOfflinePaymentModuleBridge
import com.obvizo.v2.payment.paypal.module.GBPaymentPaypalModuleBridge
import com.obvizo.v2.payment.sandbox.module.GBPaymentSandboxModuleBridge
import com.obvizo.v2.payment.stripe.module.GBPaymentStripeModuleBridge

/**
 * The application: keeps the app context, the activity in the foreground and the count of started
 * activities (0 means the app went to the background).
 */
class GBApplication : Application(), Application.ActivityLifecycleCallbacks {

    override fun onCreate() {
        super.onCreate()
        // Set first so getAppContext works for anything that runs during the rest of onCreate;
        // reading it earlier throws, as the property is lateinit.
        appContext = applicationContext
        // Registered before any activity starts, so the first resumed activity is seen.
        registerActivityLifecycleCallbacks(this)
        // The payment modules that this build holds
        GBPaymentStripeModuleManager.getInstance().bridgeImplementation = GBPaymentStripeModuleBridge()
        GBPaymentSandboxModuleManager.getInstance().bridgeImplementation = GBPaymentSandboxModuleBridge()
        // Some managers are reached through getInstance(), others are Kotlin objects used
        // directly.
        GBOfflinePaymentModuleManager.bridgeImplementation = GBOfflinePaymentModuleBridge()
        GBPaymentPaypalModuleManager.getInstance().bridgeImplementation = GBPaymentPaypalModuleBridge()
        GBPaymentMercadoPagoModuleManager.bridgeImplementation = GBPaymentMercadoPagoModuleBridge()
        GBPaymentGPayModuleManager.getInstance().bridgeImplementation = GBPaymentGPayModuleBridge()
    }

    override fun onActivityResumed(activity: Activity) {
        foregroundActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only when the paused activity is the recorded one, so a late pause of an older
        // activity never wipes a newer foreground activity.
        if (foregroundActivity === activity) foregroundActivity = null
    }

    /**
     * The remaining callbacks are required by the interface and do nothing; onActivityStarted and
     * onActivityStopped leave the counter alone.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private lateinit var appContext: Context
        /**
         * Holds a strong reference to the resumed activity until that activity pauses.
         */
        private var foregroundActivity: Activity? = null
        private var counter = 0

        @JvmStatic
        fun getAppContext(): Context = appContext

        @JvmStatic
        fun getForegroundActivity(): Activity? = foregroundActivity

        @JvmStatic
        fun getCounterStateForBackground(): Int = counter

        @JvmStatic
        fun incrementCounter() {
            counter++
        }

        @JvmStatic
        fun decrementCounter() {
            // Floors at 0, so an extra decrement can't make the count negative.
            if (counter > 0) counter--
        }
    }
}
