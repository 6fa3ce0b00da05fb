package com.obvizo.gbuikit.material.dropdown

import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class GBUIMatDropdownTest {

    private fun pick(index: Int) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(index))
    }

    @Test
    fun aPickIsReportedAndOnlyTheCallerChangesTheShownValue() {
        val dropdown = GBUIMatDropdown(RuntimeEnvironment.getApplication(), null)
        val picks = ArrayList<String>()
        dropdown.setDropdownEventListener(object : GBUIMatDropdown.OnDropdownEventListener {
            override fun onItemSelected(itemPosition: Int, item: GBUIDropdownItem) {
                picks.add("$itemPosition:${item.value}")
            }
        })
        dropdown.setAutoItemSelectionEnabled(false)
        dropdown.setDropdownItems(listOf("1", "2", "10+").map { GBUIDropdownItem(it) })
        dropdown.selectItem(1)
        dropdown.setSelectedValue("12")
        assertEquals("12", dropdown.text.toString())

        dropdown.performClick()
        pick(2)
        assertEquals(listOf("2:10+"), picks)
        assertEquals("12", dropdown.text.toString())

        dropdown.setAutoItemSelectionEnabled(true)
        dropdown.performClick()
        pick(0)
        assertEquals("1", dropdown.text.toString())
    }
}
