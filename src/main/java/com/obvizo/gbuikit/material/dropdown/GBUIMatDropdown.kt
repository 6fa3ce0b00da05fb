/*
 * Draws a tappable outlined field that shows one text value and, on each tap, builds a popup menu
 * from the current item list. Items come in through setDropdownItems. A menu pick is mapped back
 * to its list index through the menu item id, optionally shown as the new text, then passed to the
 * listener. The shown text and the item list are separate state, so setSelectedValue can show a
 * value that is not in the list.
 */
package com.obvizo.gbuikit.material.dropdown

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatTextView

import appyness.clicfraicheur.R

import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem

/**
 * Material dropdown field: it shows the selected value and opens the list of items on a tap. A pick
 * is reported to the listener; with auto-selection off the shown value changes only through
 * selectItem or setSelectedValue, which don't call the listener.
 */
class GBUIMatDropdown(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    interface OnDropdownEventListener {
        fun onItemSelected(itemPosition: Int, item: GBUIDropdownItem)
    }

    private var mListener: OnDropdownEventListener? = null
    private var mAutoItemSelection = true
    /**
     * Copy of the last list given to setDropdownItems; its indices are the menu item ids and the
     * positions reported to the listener.
     */
    private var mItems: List<GBUIDropdownItem> = ArrayList()

    init {
        // Same padding, minimum height, corner radius and grey border as GBUIMatEditText, so both
        // fields line up in a form; e.g. 16 px padding gives an 8 px corner radius.
        val padding = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)
        setPadding(padding, 0, padding, 0)
        minHeight = resources.getDimensionPixelSize(R.dimen.gb_edittext_hint_height)
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
        background = GradientDrawable().apply {
            cornerRadius = padding / 2f
            setStroke(Math.round(resources.displayMetrics.density), 0xFF9E9E9E.toInt())
        }
        // The arrow sits at the end edge, so it moves to the left in right-to-left layouts.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0)
        setOnClickListener { showItems() }
    }

    fun setDropdownEventListener(listener: OnDropdownEventListener) {
        mListener = listener
    }

    fun setAutoItemSelectionEnabled(enabled: Boolean) {
        mAutoItemSelection = enabled
    }

    fun setDropdownItems(items: List<GBUIDropdownItem>) {
        // Copies the list, so later changes to the caller's list don't reach the menu.
        mItems = ArrayList(items)
    }

    fun selectItem(index: Int) {
        // An index outside the list clears the text instead of throwing.
        text = mItems.getOrNull(index)?.value ?: ""
    }

    fun setSelectedValue(value: String) {
        text = value
    }

    private fun showItems() {
        // A new popup is built on every tap, so it always lists the current items.
        val popup = PopupMenu(context, this)
        // Id and order are both the index, so menuItem.itemId maps straight back into mItems.
        mItems.forEachIndexed { index, item -> popup.menu.add(0, index, index, item.value) }
        popup.setOnMenuItemClickListener { menuItem ->
            if (mAutoItemSelection) selectItem(menuItem.itemId)
            mListener?.onItemSelected(menuItem.itemId, mItems[menuItem.itemId])
            // Returning true marks the click as handled.
            true
        }
        popup.show()
    }
}
