/*
 * A CommerceCheckoutFragment that swaps in the fast view model and the fast adapter through its
 * generate hooks. It reports no shipping methods available, so the screen chooses no method by
 * itself.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.fragments

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.adapter.CommerceFastCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * The fast checkout: the standard checkout screen with the fast view model and its rows. The user first picks delivery
 * or pickup; the shipping type row then picks the method, so the screen picks none by itself.
 */
class CommerceFastCheckoutFragment : CommerceCheckoutFragment() {

    companion object {
        fun newInstance(sectionId: String): CommerceFastCheckoutFragment =
            CommerceFastCheckoutFragment().apply { arguments = Bundle().apply { putString(EXTRA_SECTIONID, sectionId) } }
    }

    override fun generateViewModel() {
        // The view model is keyed by section and scoped to the activity, so screens of the same
        // section in that activity share one FastCheckoutViewModel.
        mViewModel = ViewModelProviders.of(activity as FragmentActivity).get(mSectionId, FastCheckoutViewModel::class.java)
    }

    override fun generateAdapter() {
        // context!! throws if this is called while the fragment is detached. The parent adapter
        // casts this context to LifecycleOwner.
        mAdapter = CommerceFastCheckoutOrderAdapter(context!!, mSectionId, childFragmentManager)
    }

    override fun hasShippingMethodsAvailable(order: GBOrder): Boolean = false
}
