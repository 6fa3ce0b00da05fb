/*
 * Tests single list cells by building a real GBBaseRecyclerAdapter from indicators and binding one
 * view holder directly, with no RecyclerView. list returns a function that rebinds that one holder
 * to a position, as recycling would, and returns its view. The slideshow test uses this to bind
 * the same cell to two widgets in turn, and it reads the button's started activity from the
 * activity's shadow. The tests change the global Settings document and reset it at the end.
 */
package com.obvizo.v2.commerce.core

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsCustomerNoteIndicator
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailCustomerNoteCell
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogSlideshowIndicator
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogSlideshowCell
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBProduct
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComponentCellsTest {
    /**
     * The application context suits cells that start nothing; the slideshow test passes an
     * activity instead.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** A list of the section with these indicators: one cell, bound to a position as the list binds and recycles it. */
    private fun list(indicators: List<GBRecyclerViewIndicator<*, *, *>>, sectionId: String, context: Context = this.context): (Int) -> View {
        // addListData is a no-op because the list's content comes only from the indicators, one
        // position each.
        val adapter = object : GBBaseRecyclerAdapter<Any>(context, sectionId) {
            override fun addListData(listData: List<Any>?, clearListFirst: Boolean) {}
        }
        adapter.addGBListIndicators(indicators, true)
        // One holder, created with position 0's view type and a detached FrameLayout as parent.
        // Every later position is bound into this same holder.
        val holder = adapter.createViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        // Each call rebinds the same holder and returns the same itemView, so a cell taken from an
        // earlier call changes too.
        return { position -> adapter.bindViewHolder(holder, position); holder.itemView }
    }

    @Test
    fun customerNoteRowShowsTheOrdersNoteInTheShopsFonts() {
        val order = GBOrder().apply { customerNote = "Ring twice" }
        val cell = list(listOf(OrderDetailsCustomerNoteIndicator(order)), "bag")(0) as OrderDetailCustomerNoteCell
        assertEquals(Languages.getCommerceOrderCustomerNoteTitle(), cell.titleTextView.text.toString())
        assertEquals("Ring twice", cell.noteTextView.text.toString())
        // parseColor returns opaque colours, for example 0xFF616161, so the checks compare full
        // ARGB values.
        assertEquals(Color.parseColor("#616161"), cell.titleTextView.currentTextColor)
        assertEquals(Color.parseColor("#212121"), cell.noteTextView.currentTextColor)
    }

    @Test
    fun slideshowCellShowsItsVariantAndItsButtonOpensTheVariantsDetailUnlessItsWidgetHidesIt() {
        val product = GBProduct().apply { id = "p1"; title = "Oxford shirt"; summary = "Cotton, slim fit" }
        val variant = GBVariant().apply { id = "v1"; this.product = product }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Adds a widget entry to the process-wide Settings document. The "catalog_slideshow_plain"
        // widget hides its action button, while "catalog_slideshow" keeps the default.
        Settings.document!!.getJSONObject("widgets").put("catalog_slideshow_plain", JSONObject().put("actionbutton_display", false))
        // The cell gets an activity context so that the button's startActivity is recorded in that
        // activity's shadow.
        val cellAt = list(listOf("catalog_slideshow", "catalog_slideshow_plain").map { GBWidgetCatalogSlideshowIndicator(GBWidgetVariant(it, variant)) }, "home", activity)
        val cell = cellAt(0) as WCatalogSlideshowCell
        assertEquals("Oxford shirt", cell.viewTextTitle!!.text.toString())
        assertEquals("Cotton, slim fit", cell.viewTextSubtitle!!.text.toString())
        // No image yet: the placeholder shows
        assertEquals(Color.LTGRAY, (cell.viewImageThumbnail.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        assertEquals(View.VISIBLE, cell.viewButton!!.visibility)

        cell.viewButton!!.performClick()
        // nextStartedActivity returns the intent the click recorded, which is the product detail
        // for this variant.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CatalogProductDetailActivity::class.java.name, intent.component!!.className)
        // Position 1 is bound into the same holder, so cell itself must switch its button from
        // VISIBLE to GONE. This checks that binding resets the visibility rather than only setting
        // it the first time.
        cellAt(1)
        assertEquals(View.GONE, cell.viewButton!!.visibility)
        // Resets the shared document for later tests; this line runs only if every assertion above
        // passed.
        Settings.document = null
    }
}
