/*
 * Binds a CommerceCollectionsAdapter collection item to a CollectionListClassicView row in a
 * recycler list. getUIParameters reads the section's classic design settings (separator color,
 * thumbnail format, title font) and its right-to-left flag into a UIParams. initCell hands such
 * params to the view's initUI. refreshCell fills in the item's title and image, shapes the
 * thumbnail background from the thumb format and attaches the click action. A click either runs
 * the click-to-call link handling or opens the item's section in a new HomeRootActivity.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import appyness.clicfraicheur.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter.CollectionItem
import com.obvizo.v2.commerce.core.collections.views.CollectionListClassicView
import com.obvizo.v2.commerce.core.collections.views.CollectionListClassicView.UIParams
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

/**
 * Holds one CollectionItem, reachable as objectData, and supplies the row's view, its style
 * parameters and its content.
 */
class CollectionListClassicIndicator(dataObject: CollectionItem) :
    GBRecyclerViewIndicator<CollectionListClassicView, CollectionItem, UIParams>(dataObject) {

    override fun getViewCell(context: Context?, container: ViewGroup?): CollectionListClassicView {
        return CollectionListClassicView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CollectionListClassicView>?, uiParams: UIParams?) {
        // uiParams is forced non-null, so a null here throws NullPointerException, while a null
        // holder or view only skips setup silently.
        viewHolder?.view?.initUI(uiParams!!)
    }

    override fun getUIParameters(sectionId: String?): UIParams {
        val uiParams = UIParams()
        // Every design value is looked up for the given section under the COMMERCE_COLLECTIONLIST
        // design type, so two sections can style this list differently.
        uiParams.separatorColor =
            DesignSettings.getGbsettingsSectionsDesignClassicSeparatorcolor(sectionId, DesignType.COMMERCE_COLLECTIONLIST)
        uiParams.thumbFormat =
            DesignSettings.getGbsettingsSectionsDesignClassicThumbformat(sectionId, DesignType.COMMERCE_COLLECTIONLIST)
        uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignClassicTitlefont(sectionId, DesignType.COMMERCE_COLLECTIONLIST)
        uiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        return uiParams
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CollectionListClassicView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: UIParams?,
        position: Int,
        columnPosition: Int
    ) {
        viewHolder?.view?.titleTextView?.text = objectData.title

        // Only ThumbFormat.SQUARE gets a rectangle background; any other format, or a null
        // uiParams, falls through to the oval, so a round thumbnail is the default.
        viewHolder?.view?.imageView?.background = if (uiParams?.thumbFormat == ThumbFormat.SQUARE) {
            UiUtils.createRectangleBackground(Color.parseColor("#F1F1F1"), 0)
        } else {
            UiUtils.createOvalBackground(Color.parseColor("#F1F1F1"))
        }

        // Background and image are both reset on every refresh, so a recycled row never keeps the
        // previous item's shape or picture.
        viewHolder?.view?.imageView?.setGBSettingsImage(objectData.collectionImage, true)
        // Click-to sections handle their link directly; other sections open in a new HomeRootActivity
        viewHolder?.view?.setOnClickListener {
            // The listener is replaced on each refresh and reads objectData and the section type
            // only when tapped, so a recycled row acts on its current item and on the settings as
            // they are at click time.
            val context = it.context
            val sectionId = objectData.sectionId
            if (Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO) {
                GBLinksManager.instance().manageClickToCallLink(context, sectionId)
            } else {
                val intent = Intent(context, HomeRootActivity::class.java)
                intent.putExtra("sectionId", sectionId)
                context.startActivity(intent)

                // The lateral forward animation can only be applied when the view's context is an
                // Activity; otherwise the new screen opens with the default transition.
                if (context is Activity) {
                    context.overridePendingTransition(
                        R.anim.activity_forward_enter_lateral_animation,
                        R.anim.activity_forward_exit_lateral_animation
                    )
                }
            }
        }
    }
}
