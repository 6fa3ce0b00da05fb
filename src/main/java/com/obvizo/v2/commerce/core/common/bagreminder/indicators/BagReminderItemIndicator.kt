/*
 * Binds one bag line to a BagReminderItemView. getViewCell creates the view, initCell styles it
 * for the section, and refreshCell fills it from the GBBagVariant and loads the thumbnail. After
 * layout, the cell's height goes into a BagReminderViewModel that is found through the view's
 * context and keyed by the section id. Every cell of one section therefore writes to the same
 * LiveData.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.indicators

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.data.SettingsConstants

/**
 * One bag line: image, title, options, quantity and price; an out-of-stock line is faded. Once laid
 * out, the cell reports its height to the bag reminder's view model (the section's), which sizes the
 * list. Its parameter is the section id.
 */
class BagReminderItemIndicator(dataObject: GBBagVariant) : GBRecyclerViewIndicator<BagReminderItemView, GBBagVariant, String>(dataObject) {

    override fun getViewCell(context: Context, parent: ViewGroup?) = BagReminderItemView(context)

    override fun initCell(viewHolder: GBRecyclerViewHolder<BagReminderItemView>?, sectionId: String?) {
        viewHolder?.view?.initUI(sectionId)
    }

    override fun getUIParameters(sectionId: String?): String? = sectionId

    /**
     * Returns at once when the holder or its view is missing.
     */
    override fun refreshCell(viewHolder: GBRecyclerViewHolder<BagReminderItemView>?, adapter: GBBaseRecyclerAdapter<*>?, sectionId: String?, position: Int, columnPosition: Int) {
        val view = viewHolder?.view ?: return
        val variant = objectData.variant
        view.titleTextView.text = variant.product?.title
        // Lists options in the map's order; e.g. {Size: M, Color: Red} becomes "Size: M | Color:
        // Red", and no options gives an empty line.
        view.optionsTextView.text = variant.options.orEmpty().entries.joinToString(" | ") { "${it.key}: ${it.value}" }
        view.quantityTextView.text = "x${objectData.quantity}"
        view.priceTextView.text = CommerceUtils.getFormattedPrice(variant.price)
        // The alpha is set on every bind, so a reused cell that showed an out-of-stock line goes
        // back to full opacity.
        view.alpha = if (variant.hasStock()) 1f else 0.5f

        val loader = GBImageLoader.init()
        loader.displayInto(view.imageView)
        loader.url(variant.media?.getMediaUrl(SettingsConstants.ThumbFormat.SQUARE, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH))
        loader.useCache()
        loader.loadImage()

        // Posted so it runs after the view has a height; each refresh overwrites the value, so
        // observers see the most recent cell's height.
        view.post { viewModel(view, sectionId)?.itemCellHeight?.value = view.height }
    }

    private fun viewModel(view: View, sectionId: String?): BagReminderViewModel? {
        // The dialog's context wraps the activity in its theme
        var context = view.context
        // Unwraps context wrappers until it reaches an activity; a chain that holds none gives
        // null, and then no height is reported.
        while (context is ContextWrapper && context !is FragmentActivity) context = context.baseContext
        // Keyed by section id, so two sections on the same activity get separate view models.
        return if (context is FragmentActivity && sectionId != null) ViewModelProviders.of(context).get(sectionId, BagReminderViewModel::class.java) else null
    }
}
