package com.obvizo.v2.core.common.activities

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appyness.clicfraicheur.GBCommerceModule.R
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListClassicFragment
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListVisualFragment
import com.obvizo.v2.commerce.core.data.requests.ShopApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeRootActivityTest {
    private val server = ShopApi.start()

    @After
    fun stop() = ShopApi.stop(server)

    private fun rowTitles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).texts().first() }

    private fun android.view.View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Taps the row of [title] in the activity's list; returns the activity that the tap opens. */
    private fun tap(activity: HomeRootActivity, title: String): HomeRootActivity {
        val list = activity.findViewById<RecyclerView>(R.id.view_list)!!
        list.getChildAt(rowTitles(list).indexOf(title)).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(HomeRootActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(HomeRootActivity::class.java, intent).setup().get()
    }

    @Test
    fun rootCollectionsOpenTheirSections() {
        val home = Robolectric.buildActivity(HomeRootActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, home.supportFragmentManager.fragments.filterIsInstance<CollectionListClassicFragment>().size)
        assertEquals(listOf("Lookbook", "Shirts", "Shoes"), rowTitles(home.findViewById(R.id.view_list)!!))

        val lookbook = tap(home, "Lookbook")
        assertEquals("lookbook", lookbook.intent.getStringExtra("sectionId"))
        assertEquals(1, lookbook.supportFragmentManager.fragments.filterIsInstance<CollectionListVisualFragment>().size)
        assertEquals(listOf("Shirts", "Shoes"), rowTitles(lookbook.findViewById(R.id.view_list)!!))

        val shirts = tap(lookbook, "Shirts")
        assertEquals(listOf("Shirts"), shirts.window.decorView.texts().filter { it.isNotEmpty() })
    }
}
