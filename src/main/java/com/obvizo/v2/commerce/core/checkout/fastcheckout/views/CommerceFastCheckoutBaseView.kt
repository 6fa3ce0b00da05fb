/*
 * Builds the fast-checkout view model for this view from the hosting activity's ViewModelProvider,
 * keyed by section id.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCoreView

open class CommerceFastCheckoutBaseView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CommerceCheckoutCoreView<FastCheckoutViewModel>(context, attrs, defStyleAttr) {

    override fun initViewModel(sectionId: String) : FastCheckoutViewModel {
        // The cast throws ClassCastException unless the context is a FragmentActivity; views
        // sharing a sectionId in one activity receive the same instance.
        return ViewModelProviders.of(context as FragmentActivity).get(sectionId, FastCheckoutViewModel::class.java)
    }
}
