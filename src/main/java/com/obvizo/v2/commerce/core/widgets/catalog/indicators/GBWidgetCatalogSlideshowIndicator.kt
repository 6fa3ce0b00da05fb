/*
 * Binds a widget variant to a WCatalogSlideshowCell. refreshCell first runs the base refresh and
 * then fills in the content. It shows the product title and summary, loads a thumbnail sized to
 * the cell's width, and shows or hides the action button according to the widget setting. Tapping
 * the title or the button opens product details for that variant in the widget's section.
 * getUIParameters builds the CatalogSlideshowCellUIparams that refreshCell and initCell cast back
 * to, so the parameters passed in must be that type.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogSlideshowCell
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.WidgetsSettings

class GBWidgetCatalogSlideshowIndicator(widgetItem: GBWidgetItem?) : WidgetBaseIndicator(widgetItem){

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<*>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)

        // The holder's view must be the WCatalogSlideshowCell created by getViewCell, or this cast
        // throws.
        val cell = (viewHolder?.itemView as WCatalogSlideshowCell)
        val variant = objectData.variant
        var cellTitle = variant.product.title as String
        cell.viewTextTitle?.visibility = View.VISIBLE
        cell.viewTextTitle?.text = cellTitle
        // Each refresh sets a new listener, so a recycled cell opens the variant bound last. The
        // extra carries the variant id, the product id, the widget's section id and a list holding
        // only this variant.
        cell.viewTextTitle?.setOnClickListener { view ->
            val extra = CatalogProductDetailActivity.ProductDetailsDataExtra(
                variant.id,
                variant.product.id,
                WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.getWidgetId())
            ).setVariants(listOf(variant))
            CatalogProductDetailActivity.startActivity(view.context, extra)
        }


        val cellSubTitle = variant.product.summary as String
        cell.viewTextSubtitle?.visibility = View.VISIBLE
        cell.viewTextSubtitle?.text = cellSubTitle


        val product = variant.product
        // With no product, the image is cleared so that a recycled cell does not keep another
        // variant's picture.
        if (product != null) {
            val parameters = uiParameters as WCatalogSlideshowCell.CatalogSlideshowCellUIparams
            // Full-width cells load the fullscreen-sized thumbnail
            val url = product.getMainThumbnail(
                parameters.mThumbFormat,
                (if (getViewWidth() == 1.0f) {
                    CommonConstants.ImageSize.FULLSCREEN_WIDTH
                } else {
                    // The width check is exact, so any other fraction, such as 0.5f or 0.99f,
                    // takes the half-screen size.
                    CommonConstants.ImageSize.HALFSCREEN_WIDTH
                })
            )
            // The URL, target view, fallback bitmap, cache and both plugins are set before
            // loadImage, which starts the load with them.
            GBImageLoader.init().let { loader ->
                loader.url(url)
                loader.displayInto(cell.viewImageThumbnail)
                loader.defaultBitmap(parameters.mDefaultBitmap)
                loader.useCache()
                loader.addImagePlugin(FocalPointImagePlugin())
                loader.addImagePlugin(FadeDisplayImagePlugin())
                loader.loadImage()
            }
        } else {
            cell.viewImageThumbnail.setImageBitmap(null)
        }

        // The button is shown and wired only when the widget setting enables it, else hidden.
        if (WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetItem.getWidgetId())) {
            cell.viewButton?.visibility = View.VISIBLE
            cell.viewButton?.setOnClickListener { view ->
                val extra =  CatalogProductDetailActivity.ProductDetailsDataExtra(variant.id, variant.product.id, WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.getWidgetId())).setVariants(listOf(variant))
                CatalogProductDetailActivity.startActivity(view.context, extra)
            }
        } else cell.viewButton?.visibility = View.GONE
        // Styling is reapplied after the content on every refresh, using the same parameters type
        // that initCell expects.
        cell.initUI(uiParameters as WCatalogSlideshowCell.CatalogSlideshowCellUIparams)
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): View {
        return WCatalogSlideshowCell(context)
    }

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        val parameters = WCatalogSlideshowCell.CatalogSlideshowCellUIparams()
        // Parameters depend on both the section and the widget id, so two widgets in one section
        // can differ.
        parameters.generateWidgetParameters(sectionId, widgetItem.getWidgetId())
        return parameters
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<View>?, cellUIparameters: CommonListCellBaseUIParameters?) {
        (viewHolder?.itemView as WCatalogSlideshowCell).initUI(cellUIparameters as WCatalogSlideshowCell.CatalogSlideshowCellUIparams)
    }

    override fun getObjectData(): GBWidgetVariant {
        // This narrows the base object data; a widget item holding any other type makes this cast
        // throw.
        return super.getObjectData() as GBWidgetVariant
    }
}
