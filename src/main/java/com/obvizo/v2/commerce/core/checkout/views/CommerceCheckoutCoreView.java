/*
 * Gives the checkout cells a vertical layout and a view model bound late. A subclass's initUI
 * calls this one first, which records the section and asks initViewModel for the view model; only
 * after that may the subclass read mViewModel.
 */
package com.obvizo.v2.commerce.core.checkout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;

/**
 * Base of the checkout's cells: a vertical layout bound, once initUI has its section, to the checkout view model of
 * that section (initViewModel says which one).
 */
public abstract class CommerceCheckoutCoreView<VM extends CommerceCheckoutViewModel> extends LinearLayout {

    protected String mSectionID;
    private VM mCheckoutViewModel;

    public CommerceCheckoutCoreView(Context context) {
        this(context, null);
    }

    public CommerceCheckoutCoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommerceCheckoutCoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void initUI(String sectionId) {
        mSectionID = sectionId;
        // A null section leaves the view model as it was, null before any binding, so callers must
        // pass a section before code reading mViewModel runs.
        if (sectionId != null) mCheckoutViewModel = initViewModel(sectionId);
    }

    protected abstract VM initViewModel(String sectionId);

    /**
     * Kotlin subclasses read this as mViewModel.
     */
    public VM getMViewModel() {
        return mCheckoutViewModel;
    }
}
