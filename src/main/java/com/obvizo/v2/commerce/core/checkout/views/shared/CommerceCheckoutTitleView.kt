/*
 * Provides a checkout section title row. Each constructor inflates the shared title layout into
 * this view, binds the container and text view, and gives the text equal top and bottom padding
 * from a dimension resource. initUI then applies section-specific settings on top of that, so it
 * must run after construction. It can also replace the constructor padding when a bottom padding
 * is supplied.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings

class CommerceCheckoutTitleView : CommerceCheckoutBaseView {
    lateinit var titleContainer : GBRelativeLayout
    lateinit var titleTextView : GBTextView

    /**
     * All three constructors do the same binding, so both lateinit fields are set before any
     * initUI call can reach them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)

        val margins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        titleContainer = this.findViewById(R.id.view_checkout_title_container)
        titleTextView = this.findViewById(R.id.view_tv_title)
        titleTextView.setPadding(0, margins, 0, margins)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)

        val margins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        titleContainer = this.findViewById(R.id.view_checkout_title_container)
        titleTextView = this.findViewById(R.id.view_tv_title)
        titleTextView.setPadding(0, margins, 0, margins)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)

        val margins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        titleContainer = this.findViewById(R.id.view_checkout_title_container)
        titleTextView = this.findViewById(R.id.view_tv_title)
        titleTextView.setPadding(0, margins, 0, margins)
    }

    fun initUI(sectionId: String, backgroundColor : Int, titleFont : GBSettingsFont, paddingBottom: Int) {
        // The base section setup runs first. The RTL flag, background, font and padding below are
        // applied after it.
        initUI(sectionId)
        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        setBackgroundColor(backgroundColor)
        titleTextView.setGBSettingsFont(titleFont)

        // -1 means no bottom padding override
        if (paddingBottom != -1) {
            setPadding(paddingLeft,paddingTop, paddingRight, paddingBottom)
            // This replaces the constructor's vertical padding on the text, so its top padding
            // drops to 0. For example, paddingBottom 24 gives the whole view a bottom padding of
            // 24 and the text view a padding of 0, 0, 0, 24.
            titleTextView.setPadding(0, 0, 0, paddingBottom)
        }
    }
}
