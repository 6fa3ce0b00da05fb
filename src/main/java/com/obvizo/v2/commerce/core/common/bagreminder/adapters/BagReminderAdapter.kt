/*
 * Keeps the bag's lines in two parallel lists: the variants that getListVariants reads, and one
 * indicator per line for the base adapter to show.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.adapters

import android.content.Context

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant

/** The bag's lines, one cell each. */
class BagReminderAdapter(context: Context, sectionId: String) : GBBaseRecyclerAdapter<GBBagVariant>(context, sectionId) {
    private val listItems = ArrayList<GBBagVariant>()

    /**
     * A null list counts as empty, but clearListFirst still empties both lists; e.g. adding [a, b]
     * and then [c] with clearing leaves only c.
     */
    override fun addListData(listData: List<GBBagVariant>?, clearListFirst: Boolean) {
        if (clearListFirst) listItems.clear()
        listItems.addAll(listData.orEmpty())
        addGBListIndicators(listData.orEmpty().map { BagReminderItemIndicator(it) }, clearListFirst)
    }

    fun getListVariants(): List<GBVariant> = listItems.map { it.variant }
}
