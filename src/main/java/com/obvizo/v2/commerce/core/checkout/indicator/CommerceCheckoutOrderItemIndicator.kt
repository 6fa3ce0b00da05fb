/*
 * Binds one ordered product variant into a checkout order-list row, built on the
 * GBRecyclerViewIndicator base. getViewCell creates the row view, initCell styles it from the
 * section's UI parameters, and refreshCell fills it from the GBVariantOrder held as objectData.
 * refreshCell sets the title, the price, the quantity, an options line and the thumbnail. The
 * section id passed to the constructor picks the background design settings, and getUIParameters
 * builds the parameters that initCell and refreshCell read.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutOrderItemIndicator(item: GBVariantOrder, private val mSectionId: String) :
    GBRecyclerViewIndicator<CommerceCheckoutOrderItemView, GBVariantOrder, CommerceCheckoutOrderItemView.UIParameters>(
        item
    ) {

    override fun getViewCell(
        context: Context,
        viewGroup: ViewGroup
    ): CommerceCheckoutOrderItemView {
        // The view is built from the parent ViewGroup's context, not from the context parameter.
        return CommerceCheckoutOrderItemView(viewGroup.context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemView>,
        parameters: CommerceCheckoutOrderItemView.UIParameters
    ) {
        viewHolder.view.initUI(parameters)
        // Applies the section's COMMERCE_BAG order-list background color, with the section's
        // configured opacity merged in by UiUtils.addOpacity.
        viewHolder.view.setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(
                    mSectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                ), DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(
                    mSectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                )
            )
        )
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemView>,
        adapter: GBBaseRecyclerAdapter<*>,
        baseUIParameters: CommerceCheckoutOrderItemView.UIParameters,
        position: Int,
        columnPosition: Int
    ) {
        // Missing commerce infos reach setPrice as null.
        val data = CommerceRepository.getInstance().commerceInfos.value

        viewHolder.view.titleTextView.text =
            objectData.product.title
        viewHolder.view.setPrice(objectData.totalPrice, objectData.totalStrikePrice, data)
        // The quantity is prefixed with "x", so a quantity of 3 shows "x3".
        viewHolder.view.quantityTextView.text =
            "x" + objectData.quantity

        // Options are joined as "key: value" separated by " | ". For example {Size=M, Color=Red}
        // gives "Size: M | Color: Red". A null or empty map leaves the info text empty.
        val map = objectData.nameToValueOptionMap
        // Clearing first stops a recycled row from keeping the previous item's options when this
        // item has none.
        viewHolder.view.infoTextView.text = null
        if (map != null && !map.isEmpty()) {
            val variantString = StringBuilder()
            var isFirst = true
            val optionEntries = map.entries
            // In right-to-left layouts only the order of the entries is reversed, so {Size=M,
            // Color=Red} becomes "Color: Red | Size: M" while each pair still reads key then
            // value.
            for (entry in (if (baseUIParameters.mIsRtl) optionEntries.reversed() else optionEntries)) {
                if (!isFirst)
                    variantString.append(" | ")
                variantString.append(entry.key).append(": ").append(entry.value)
                isFirst = false
            }
            viewHolder.view.infoTextView.text = variantString
        }


        // With media, the container is shown and a quarter-screen-width URL in the configured
        // thumb format is loaded. Without media, the container is hidden so a recycled row shows
        // no stale image.
        objectData.media?.let { media ->
            viewHolder.view.imageContainer.visibility = View.VISIBLE
            val imageUrl = media.getMediaUrl(
                baseUIParameters.mThumbFormat,
                CommonConstants.ImageSize.QUARTERSCREEN_WIDTH
            )
            DataManager.instance().loadItemImage(imageUrl, viewHolder.view.itemImageView, null)
        } ?: run {
            viewHolder.view.imageContainer.visibility = View.GONE
        }
    }

    override fun getUIParameters(sectionId: String): CommerceCheckoutOrderItemView.UIParameters {
        // apply returns the new UIParameters itself after generateParameters has filled it for the
        // section.
        return CommerceCheckoutOrderItemView.UIParameters().apply { generateParameters(sectionId) }
    }
}
