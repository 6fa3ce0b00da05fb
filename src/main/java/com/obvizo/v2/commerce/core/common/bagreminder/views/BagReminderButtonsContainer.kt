/*
 * Lays out two equal buttons side by side. initUI styles them from the section's bag design and
 * wires their clicks. Each click starts its activity first and then tells the BagReminderListener.
 * initUI must run before the buttons show text or react to taps.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings

/** The bag reminder's buttons: "See bag" opens the bag's section, "Checkout" the checkout; then the listener hears it. */
class BagReminderButtonsContainer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val checkoutButton = GBButtonIcon(context)
    private val seeBagButton = GBButtonIcon(context)

    init {
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        // The container's half padding plus each button's half margin make the outer edges and the
        // gap between the buttons equal to one full padding; e.g. a 16 px dimension gives 16 px in
        // all three places.
        setPadding(padding / 2, padding, padding / 2, padding)
        listOf(seeBagButton, checkoutButton).forEach {
            it.setPadding(padding / 2, padding * 3 / 4, padding / 2, padding * 3 / 4)
            // Zero width with weight 1 splits the row evenly; "See bag" is added first, so it sits
            // at the start.
            addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(padding / 2, 0, padding / 2, 0) })
        }
    }

    fun initUI(sectionId: String, listener: BagReminderListener) {
        seeBagButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(sectionId, DesignType.COMMERCE_BAG))
        seeBagButton.text = Languages.getLanguageString("commerce_bag_see_bag", "")
        seeBagButton.setOnClickListener {
            context.startActivity(Intent(context, HomeRootActivity::class.java).putExtra("sectionId", sectionId))
            listener.onSeeBagButtonClick()
        }

        val style = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId, DesignType.COMMERCE_BAG)
        // The code below casts the background to GradientDrawable, which throws ClassCastException
        // if the background here is any other drawable.
        checkoutButton.styleButtonWithLevel(1, style)
        // A bag that is all out of stock can't be checked out: its button is greyed
        val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf())
        (checkoutButton.background as GradientDrawable).color = ColorStateList(states, intArrayOf(Color.LTGRAY, style.backgroundColor))
        // The disabled entry comes first because a state list takes the first entry that matches,
        // and the empty set matches every state; in the other order, the grey would never show.
        checkoutButton.setTextColor(ColorStateList(states, intArrayOf(Color.DKGRAY, style.font.color)))
        checkoutButton.text = Languages.getCommerceCheckoutCheckout()
        // checkoutButton is public so its owner can enable or disable it; a disabled button does
        // not fire this listener on taps.
        checkoutButton.setOnClickListener {
            CommerceCheckoutActivity.startActivity(context, sectionId)
            listener.onCheckoutButtonClick()
        }
    }
}
