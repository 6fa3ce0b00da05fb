/*
 * Sets no layout of its own. On first creation it reads the product details from a Gson JSON extra
 * and opens a QuickBuyPopupFragment for that section, product and variant. A fragment lifecycle
 * callback finishes the activity when that popup is destroyed, so closing the popup closes the
 * screen. The companion's startActivity serialises the extra, starts the screen and can slide it
 * in.
 */
package com.obvizo.v2.commerce.core.catalog.detail.activities

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import appyness.clicfraicheur.R

import com.google.gson.Gson
import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment
import com.obvizo.v2.core.data.commerce.models.GBVariant

/**
 * A product's screen: the quick buy of its variant (options, quantity, add to bag) over the screen
 * that opened it. It closes with the popup.
 */
class CatalogProductDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the popup is shown so its destruction is always seen; false limits the
        // callback to this manager's fragments, not their children.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                // Skipped during a configuration change, where the popup is destroyed and
                // recreated and the screen must stay.
                if (f is QuickBuyPopupFragment && !isChangingConfigurations) finish()
            }
        }, false)
        // After recreation the fragment manager restores the popup, so showing it again would
        // stack a second one.
        if (savedInstanceState == null) {
            val extra = Gson().fromJson(intent.getStringExtra(EXTRA_PRODUCT_DETAILS), ProductDetailsDataExtra::class.java)
            // A null section id becomes "".
            QuickBuyPopupFragment.newInstance(extra.sectionId ?: "", extra.productId, extra.variantId)
                .show(supportFragmentManager, QuickBuyPopupFragment.getTAG())
        }
    }

    /** The variant shown, its product and section. */
    class ProductDetailsDataExtra(val variantId: String, val productId: String, val sectionId: String?) {
        /** The variants it is chosen among: this screen shows the one variant, so it keeps none. */
        fun setVariants(variants: List<GBVariant>?): ProductDetailsDataExtra = this
    }

    companion object {
        private const val EXTRA_PRODUCT_DETAILS = "productDetails"

        /** A context that is no activity needs [newTask]; [lateralAnimation] slides the screen in. */
        @JvmStatic
        @JvmOverloads
        fun startActivity(context: Context?, extra: ProductDetailsDataExtra, newTask: Boolean = false, lateralAnimation: Boolean = false) {
            // With no context there is nothing to start, and no error is raised.
            if (context == null) return
            val intent = Intent(context, CatalogProductDetailActivity::class.java).putExtra(EXTRA_PRODUCT_DETAILS, Gson().toJson(extra))
            // Needed when the context is not an activity, since Android won't start an activity
            // from such a context without a new task.
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            // A dialog's view has the activity under its theme's wrapper
            var activity: Context? = context
            // Unwraps wrappers until an Activity or a plain context is reached; an application
            // context ends with no activity and so no animation.
            while (activity is ContextWrapper && activity !is Activity) activity = activity.baseContext
            if (lateralAnimation && activity is Activity) {
                // Must follow startActivity on the same activity to apply to this transition.
                activity.overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation)
            }
        }
    }
}
