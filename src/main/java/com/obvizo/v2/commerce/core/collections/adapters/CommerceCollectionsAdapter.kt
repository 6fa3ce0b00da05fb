/*
 * Builds a single-column, linear list of collection entries for one commerce section. On
 * construction it reads the section's design template and its target ids. It turns each id into a
 * CollectionItem with its pretty title and image, and passes the items to addListData. addListData
 * converts each item into a row indicator chosen by the template and hands them to the base
 * adapter.
 */
package com.obvizo.v2.commerce.core.collections.adapters

import android.content.Context

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionListClassicIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionListVisualIndicator
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.TemplateType

class CommerceCollectionsAdapter(c: Context, sectionId: String?) : GBBaseRecyclerAdapter<CommerceCollectionsAdapter.CollectionItem>(c, sectionId) {
    private val template : TemplateType
    private val listItems : ArrayList<CollectionItem>

    init {
        // Must be assigned before addListData runs at the end of init, because generateIndicator
        // reads it for every item.
        template = DesignSettings.getGbsettingsSectionsDesignTemplate(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)
        listItems = ArrayList<CollectionItem>()

        val collectionIds = Settings.getGbsettingsSectionsTargets(mSectionId)
        for (id in collectionIds) {
            listItems.add(CollectionItem(id, Settings.getGbsettingsSectionsPrettytitle(id), Settings.getGbsettingsSectionsCollectionimage(id)))
        }
        // Passing true clears any rows already held, so the list shows exactly the section's
        // targets, in the order Settings returned them.
        addListData(listItems, true)
    }

    override fun addListData(listData: MutableList<CollectionItem>?,
                             clearListFirst: Boolean) {
        val listIndicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()
        // A null list adds no indicators, but addGBListIndicators is still called, so with
        // clearListFirst true the existing rows are removed.
        listData?.let {
            for (item in it) {
                listIndicators.add(generateIndicator(item))
            }
        }
        addGBListIndicators(listIndicators, clearListFirst)
    }

    fun generateIndicator(item: CollectionItem): GBRecyclerViewIndicator<*, *, *> {
        // Only the visual template gets visual rows; the classic template and any other value fall
        // back to classic rows.
        return when (template) {
            TemplateType.COMMERCE_COLLECTIONS_VISUAL -> CollectionListVisualIndicator(item)
            TemplateType.COMMERCE_COLLECTIONS_CLASSIC -> CollectionListClassicIndicator(item)
            else -> CollectionListClassicIndicator(item)
        }
    }

    override fun getLayoutManagerType(): GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType {
        return GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    data class CollectionItem(
        val sectionId: String,
        val title: String,
        val collectionImage: GBSettingsImage
    )
}
