/*
 * Binds each standard checkout cell to a view model taken from its hosting activity, so every cell
 * of one section in that activity shares the same instance and state.
 */
package com.obvizo.v2.commerce.core.checkout.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;

/** A cell of the standard checkout: its view model is the one its activity keeps for the section. */
public class CommerceCheckoutBaseView extends CommerceCheckoutCoreView<CommerceCheckoutViewModel> {

    public CommerceCheckoutBaseView(Context context) {
        super(context);
    }

    public CommerceCheckoutBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommerceCheckoutBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected CommerceCheckoutViewModel initViewModel(String sectionId) {
        // Keyed by sectionId, so two sections get separate view models; the context must be a
        // FragmentActivity or the cast throws.
        return ViewModelProviders.of((FragmentActivity) getContext()).get(sectionId, CommerceCheckoutViewModel.class);
    }
}
