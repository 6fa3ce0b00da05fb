/*
 * Builds the quick buy layer in code: a full-size dimming view, and above it a white card anchored
 * at the bottom. The card holds the header, the product row, the options list, the quantity
 * dropdown and the add button. The fields are public so the caller can fill them and set their
 * listeners. initUI sets only the layout direction and the add button's style, text and click, and
 * that click asks the ProductDetailsViewModel to add to the cart.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

/**
 * The quick buy: a dimmed layer over the screen (a tap closes) and a card at the bottom with a close
 * button, the title, the variant's image, name, price and strike price, its options, the quantity
 * and the add-to-bag button, in the bag's button style.
 */
class QuickBuyPopupView(context: Context?) : FrameLayout(context!!) {
    /**
     * The constructor's !! throws on a null context, so from here on getContext() is non-null for
     * every child view.
     */
    val dismissLayer = View(getContext())
    val closeButtonContainer = FrameLayout(getContext())
    val titleTextView: TextView = GBTextView(getContext())
    val productImageView = ImageView(getContext())
    val productNameTextView: TextView = GBTextView(getContext())
    val priceTextView: TextView = GBTextView(getContext())
    val strikePriceTextView: TextView = GBTextView(getContext())
    val optionsList = RecyclerView(getContext())
    val quantityDropdown = GBUIMatDropdown(getContext(), null)
    val addToBagButton = GBButtonIcon(getContext())

    init {
        // One 16 dp step in pixels. Every size below is a multiple or fraction of it; e.g. the
        // close icon is 48 dp square and the product image is 96 dp square.
        val padding = UiUtils.convertDpToPixel(16f).toInt()
        dismissLayer.setBackgroundColor(Color.parseColor("#99000000"))
        // Added first, so it is drawn under the card and receives only the taps that the card does
        // not take.
        addView(dismissLayer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val card = LinearLayout(getContext())
        card.orientation = LinearLayout.VERTICAL
        card.setBackgroundColor(Color.WHITE)
        // A clickable card consumes its taps, so a touch on the card never reaches the dismiss
        // layer behind it.
        card.isClickable = true
        card.setPadding(padding, padding / 2, padding, padding)
        // Bottom gravity with wrapped height keeps the dismiss layer visible above the card.
        addView(card, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))

        val header = FrameLayout(getContext())
        titleTextView.textSize = 18f
        titleTextView.setTypeface(titleTextView.typeface, Typeface.BOLD)
        // Within the header frame the title sits at the start and the close button at the end, so
        // the two swap sides in RTL.
        header.addView(titleTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.START))
        val closeIcon = ImageView(getContext())
        closeIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        closeButtonContainer.addView(closeIcon, LayoutParams(padding * 3, padding * 3))
        header.addView(closeButtonContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END))
        card.addView(header)

        val product = LinearLayout(getContext())
        productImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        product.addView(productImageView, LinearLayout.LayoutParams(padding * 6, padding * 6))
        val texts = LinearLayout(getContext())
        texts.orientation = LinearLayout.VERTICAL
        texts.setPaddingRelative(padding, 0, 0, 0)
        productNameTextView.textSize = 16f
        priceTextView.setTypeface(priceTextView.typeface, Typeface.BOLD)
        listOf(titleTextView, productNameTextView, priceTextView).forEach { it.setTextColor(Color.parseColor("#212121")) }
        strikePriceTextView.setTextColor(Color.GRAY)
        listOf(productNameTextView, priceTextView, strikePriceTextView).forEach { texts.addView(it) }
        product.addView(texts)
        card.addView(product)

        optionsList.layoutManager = LinearLayoutManager(getContext())
        // Each block is set half a step below the one above it, and the add button a full step
        // below.
        card.addView(optionsList, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = padding / 2 })
        card.addView(quantityDropdown, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = padding / 2 })
        addToBagButton.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4)
        card.addView(addToBagButton, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = padding })
    }

    fun initUI(sectionId: String, viewModel: ProductDetailsViewModel) {
        // The direction follows the product's section, so START and END gravities and relative
        // paddings flip for RTL sections.
        layoutDirection = if (Settings.getGbsettingsSectionsIsrtl(sectionId)) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
        // The button's style comes from the bag module's section, not the product's, so it takes
        // the same apply-button design as the bag's checkout button.
        val bagSectionId = Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG)
        addToBagButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(bagSectionId, DesignType.COMMERCE_BAG))
        addToBagButton.text = Languages.getCommerceQuickBuyLayerTitle()
        // Only a variant that the bag can take more of (the fragment enables the quantity then)
        addToBagButton.setOnClickListener { if (quantityDropdown.isEnabled) viewModel.addToCart() }
    }
}
