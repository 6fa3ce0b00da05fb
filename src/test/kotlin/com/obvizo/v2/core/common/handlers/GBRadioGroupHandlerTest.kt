package com.obvizo.v2.core.common.handlers

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GBRadioGroupHandlerTest {

    class Option(context: Context, override val radioButtonID: String) : View(context), GBRadioGroupHandler.RadioButtonInterface {
        override fun changeSelectState(isSelected: Boolean) {
            this.isSelected = isSelected
        }
    }

    @Test
    fun oneOptionOfTheGroupIsSelectedAtATime() {
        val context = RuntimeEnvironment.getApplication()
        val container = LinearLayout(context)
        val handler = GBRadioGroupHandler(container)
        val changes = ArrayList<String?>()
        handler.setRadioGroupListener(object : GBRadioGroupHandler.RadioGroupListener {
            override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
                changes.add(selectedRadioButton?.radioButtonID)
            }
        })
        val options = listOf("stripe", "paypal", "sandbox").map { Option(context, it) }
        options.forEach { handler.addRadioButton(it) }
        handler.setListData(listOf("stripe", "paypal", "sandbox"))
        assertEquals(3, container.childCount)
        assertTrue(handler.isNewDataEquals(listOf("stripe", "paypal", "sandbox")))
        assertFalse(handler.isNewDataEquals(listOf("stripe")))

        handler.selectRadioButtonById("paypal")
        options[2].performClick()
        options[2].performClick()
        assertEquals(listOf(false, false, true), options.map { it.isSelected })
        assertSame(options[2], handler.currentSelection)
        assertEquals(listOf("paypal", "sandbox"), changes)

        handler.reset()
        assertEquals(0, container.childCount)
        assertNull(handler.currentSelection)
        assertFalse(handler.isNewDataEquals(listOf("stripe", "paypal", "sandbox")))
    }
}
