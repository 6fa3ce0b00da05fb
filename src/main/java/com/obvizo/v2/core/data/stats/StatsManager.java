/*
 * A process-wide singleton from getInstance. startTracking and stopTracking only flip a flag and
 * log; they keep no count of nesting, so two starts are undone by one stop. The per-screen methods
 * log the activity's simple class name and keep no state.
 */
package com.obvizo.v2.core.data.stats;

import android.app.Activity;

import com.obvizo.v2.core.common.utils.GBLog;

/**
 * The app's statistics: a session is tracked while the app is in the foreground, and the screens
 * report to the outside stats services. Those services are not rebuilt here: the per-screen stats
 * are logged and the commerce events go to CommerceFirebaseManager, a stand-in that logs them.
 */
public class StatsManager {

    public enum PaymentMethod { CREDIT_CARD, MERCADOPAGO }

    public enum CheckoutPath { REGULAR, ONE_CLICK }

    private static final String TAG = "StatsManager";
    private static StatsManager sInstance;

    private final CommerceFirebaseManager mCommerceFirebaseManager = new CommerceFirebaseManager();
    private boolean mIsTracking;

    /**
     * Synchronized, so two threads making the first call at once still share one instance.
     */
    public static synchronized StatsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatsManager();
        }
        return sInstance;
    }

    /**
     * False until startTracking is first called.
     */
    public boolean getIfStatManagerIsTracking() {
        return mIsTracking;
    }

    public void startTracking() {
        mIsTracking = true;
        GBLog.INSTANCE.i(TAG, "session start");
    }

    public void stopTracking() {
        mIsTracking = false;
        GBLog.INSTANCE.i(TAG, "session end");
    }

    public void startTrackingExternStats(Activity activity) {
        GBLog.INSTANCE.i(TAG, "screen start " + activity.getClass().getSimpleName());
    }

    public void stopTrackingExternStats(Activity activity) {
        GBLog.INSTANCE.i(TAG, "screen stop " + activity.getClass().getSimpleName());
    }

    /**
     * Returns the same instance for the manager's whole life.
     */
    public CommerceFirebaseManager getCommerceFirebaseManager() {
        return mCommerceFirebaseManager;
    }
}
