/*
 * A process-wide holder for Google Pay's checkout state: whether paying is possible, the order
 * being paid, the payment token and the current activity. Nothing in this class changes the
 * readiness or sets the token on its own; callers write them through the LiveData and the setters.
 */
package com.obvizo.v2.commerce.core.data;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.lang.ref.WeakReference;

/**
 * STAND-IN for Google Pay, a billing service that is not rebuilt here: this device has no Google Pay, so it is not
 * ready to pay (isReadyToPayLiveData holds false) and its sheet gives no payment token, unless a test sets them. It
 * keeps the checkout's order and activity for the Google Pay payment module.
 */
public class GBGooglePayManager {
    private static GBGooglePayManager sInstance;

    /**
     * Starts false, so observers see the device as not ready until a caller changes the value.
     */
    private final MutableLiveData<Boolean> mIsReadyToPayLiveData = new MutableLiveData<>(false);
    /**
     * Null until setCheckoutOrderLiveData is called.
     */
    private MutableLiveData<GBOrder> mCheckoutOrderLiveData;
    /**
     * Held weakly so a finished activity is not kept alive; get() may therefore return null.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private String mPaymentToken;

    public static synchronized GBGooglePayManager getInstance() {
        if (sInstance == null) sInstance = new GBGooglePayManager();
        return sInstance;
    }

    public MutableLiveData<Boolean> getIsReadyToPayLiveData() {
        return mIsReadyToPayLiveData;
    }

    public MutableLiveData<GBOrder> getCheckoutOrderLiveData() {
        return mCheckoutOrderLiveData;
    }

    public void setCheckoutOrderLiveData(MutableLiveData<GBOrder> checkoutOrderLiveData) {
        mCheckoutOrderLiveData = checkoutOrderLiveData;
    }

    /** The token of Google Pay's payment sheet, which the shop charges: none here, unless a test sets one. */
    public String getPaymentToken() {
        return mPaymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        mPaymentToken = paymentToken;
    }

    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }
}
