package com.obvizo.v2.commerce.core.users.profile

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsCustomerNoteIndicator
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailCustomerNoteCell
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileCellsTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Binds the single indicator of a list, as a list of the section shows it, and gives its cell. */
    private fun bind(indicator: GBRecyclerViewIndicator<*, *, *>, sectionId: String): View {
        val adapter = object : GBBaseRecyclerAdapter<Any>(context, sectionId) {
            override fun addListData(listData: List<Any>?, clearListFirst: Boolean) {}
        }
        adapter.addGBListIndicators(listOf(indicator), true)
        val holder = adapter.createViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        return holder.itemView
    }

    @Test
    fun customerNoteRowShowsTheOrdersNoteInTheShopsFonts() {
        val order = GBOrder().apply { customerNote = "Ring twice" }
        val cell = bind(OrderDetailsCustomerNoteIndicator(order), "bag") as OrderDetailCustomerNoteCell
        assertEquals(Languages.getCommerceOrderCustomerNoteTitle(), cell.titleTextView.text.toString())
        assertEquals("Ring twice", cell.noteTextView.text.toString())
        assertEquals(Color.parseColor("#616161"), cell.titleTextView.currentTextColor)
        assertEquals(Color.parseColor("#212121"), cell.noteTextView.currentTextColor)
    }
}
