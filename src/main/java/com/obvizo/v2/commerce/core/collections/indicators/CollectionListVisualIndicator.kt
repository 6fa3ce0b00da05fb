/*
 * Binds a collection item to a CollectionListVisualView card in a recycler list. getUIParameters
 * turns the section's visual design settings into a UIParams: the list background color with its
 * opacity applied, the title font, and the image effect with its gradient color. initCell passes
 * those params to the view's initUI. refreshCell sets the title and picture, spaces the card
 * according to its position and attaches the click action. That action runs the click-to-call link
 * handling or opens the section in a new HomeRootActivity with a lateral animation.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import appyness.clicfraicheur.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter.CollectionItem
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView.UIParams
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

/**
 * Same data flow as the classic indicator but with picture cards; objectData is the CollectionItem
 * given to the constructor.
 */
class CollectionListVisualIndicator(dataObject: CollectionItem) :
    GBRecyclerViewIndicator<CollectionListVisualView, CollectionItem, UIParams>(dataObject) {

    override fun getViewCell(context: Context?, container: ViewGroup?): CollectionListVisualView {
        return CollectionListVisualView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CollectionListVisualView>?, uiParams: UIParams?) {
        // uiParams is forced non-null, so a null here throws NullPointerException; a null holder
        // or view skips setup.
        viewHolder?.view?.initUI(uiParams!!)
    }

    override fun getUIParameters(sectionId: String?): UIParams {
        val uiParams = UIParams()
        // Color and opacity are stored as separate design settings and merged here by
        // UiUtils.addOpacity into the single color the view receives.
        uiParams.listBackgroundColor = UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundcolor(sectionId, DesignType.COMMERCE_COLLECTIONLIST),
            DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundopacity(sectionId, DesignType.COMMERCE_COLLECTIONLIST)
        )
        uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignVisualTitlefont(sectionId, DesignType.COMMERCE_COLLECTIONLIST)
        uiParams.effectImage = DesignSettings.getGbsettingsSectionsDesignVisualEffectimage(sectionId, DesignType.COMMERCE_COLLECTIONLIST)
        // The gradient color is read whether or not an effect image is configured; the view
        // decides how to use it.
        uiParams.effectImageGradient =
            DesignSettings.getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(sectionId, DesignType.COMMERCE_COLLECTIONLIST)
        return uiParams
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CollectionListVisualView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: UIParams?,
        position: Int,
        columnPosition: Int
    ) {
        viewHolder?.view?.titleTextView?.text = objectData.title
        // Unlike the classic row, no placeholder background is set before the picture loads.
        viewHolder?.view?.pictureImageView?.setGBSettingsImage(objectData.collectionImage, false)

        // viewHolder is forced non-null from here on, so a null holder throws NullPointerException
        // where the lines above only skipped; this dimension comes from the commerce module's R
        // imported above.
        val padding = viewHolder!!.view.resources.getDimensionPixelSize(R.dimen.collection_list_visual_padding)
        // Only the first row gets the full top padding; rows in between share half on each side
        val topPadding = if (position == 0) padding else padding / 2
        // Padding is reapplied on every refresh, so a cell recycled away from position 0 drops its
        // extra top padding.
        viewHolder.view?.setPadding(padding, topPadding, padding, padding / 2)

        // Click-to sections handle their link directly; other sections open in a new HomeRootActivity
        viewHolder.view?.setOnClickListener {
            // The section type is checked only at tap time, and the listener is rebound each
            // refresh, so a recycled card always acts on its current item.
            val context = it.context
            val sectionId = objectData.sectionId
            if (Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO) {
                GBLinksManager.instance().manageClickToCallLink(context, sectionId)
            } else {
                val intent = Intent(context, HomeRootActivity::class.java)
                intent.putExtra("sectionId", sectionId)
                context.startActivity(intent)

                if (context is Activity) {
                    // These animations are fully qualified with the app's R because the R imported
                    // in this file is the commerce module's, which the dimension lookup above
                    // uses.
                    context.overridePendingTransition(
                        appyness.clicfraicheur.R.anim.activity_forward_enter_lateral_animation,
                        appyness.clicfraicheur.R.anim.activity_forward_exit_lateral_animation
                    )
                }
            }
        }
    }
}
