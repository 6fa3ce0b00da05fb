package com.obvizo.recyclerindicator

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GBBaseRecyclerAdapterTest {

    class Params(val sectionId: String) : BaseUIParameters()

    /** A row showing its text; counts the cells it styled and the parameters it built. */
    open class TextIndicator(text: String) : GBRecyclerViewIndicator<TextView, String, Params>(text) {
        override fun getViewCell(context: Context, parent: ViewGroup?) = TextView(context)

        override fun initCell(viewHolder: GBRecyclerViewHolder<TextView>, uiParams: Params) {
            initCount++
            viewHolder.view.tag = uiParams.sectionId
        }

        override fun refreshCell(viewHolder: GBRecyclerViewHolder<TextView>, adapter: GBBaseRecyclerAdapter<*>?, uiParams: Params, position: Int, columnPosition: Int) {
            viewHolder.view.text = "$objectData@$position"
        }

        override fun getUIParameters(sectionId: String): Params {
            paramsCount++
            return Params(sectionId)
        }
    }

    class OwnViewIndicator(text: String) : TextIndicator(text) {
        override fun isViewAllowedReuse() = false
    }

    class TextAdapter(context: Context) : GBBaseRecyclerAdapter<String>(context, "shop") {
        override fun addListData(listData: List<String>?, clearListFirst: Boolean) {
            addGBListIndicators(listData.orEmpty().map { if (it.startsWith("own")) OwnViewIndicator(it) else TextIndicator(it) }, clearListFirst)
        }
    }

    @Test
    fun bindsEachIndicatorIntoTheListAndReportsClicks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = GBRecyclerView(activity)
        activity.setContentView(list)
        val adapter = TextAdapter(activity)
        adapter.setHasStableIds(true)
        adapter.addListData(listOf("old"), false)
        adapter.addListData(listOf("a", "b", "own1", "own2"), true)
        var clicked: Pair<GBRecyclerViewIndicator<*, *, *>?, Int>? = null
        adapter.setOnClickRecyclerAdapterViewListener(object : GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {
            override fun onItemClick(view: View?, viewIndicator: GBRecyclerViewIndicator<*, *, *>?, listIndicatorPosition: Int) {
                clicked = viewIndicator to listIndicatorPosition
            }
        })
        initCount = 0
        paramsCount = 0
        list.setGBAdapter(adapter)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)

        assertTrue(list.layoutManager is LinearLayoutManager)
        assertEquals(4, list.childCount)
        val texts = (0 until 4).map { (list.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("a@0", "b@1", "own1@2", "own2@3"), texts)
        assertEquals("shop", list.getChildAt(0).tag)
        assertEquals(4, initCount)
        // One parameter set for the shared type of "a" and "b", one for each cell of its own
        assertEquals(3, paramsCount)
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(1))
        assertNotEquals(adapter.getItemViewType(2), adapter.getItemViewType(3))
        assertNotEquals(adapter.getItemId(0), adapter.getItemId(1))

        list.getChildAt(1).performClick()
        assertEquals("b", clicked!!.first!!.objectData)
        assertEquals(1, clicked!!.second)
    }

    companion object {
        var initCount = 0
        var paramsCount = 0
    }
}
