/*
 * Keeps the added buttons in insertion order, along with a single current selection. A tap and
 * selectRadioButtonById both go through select, which skips a repeat, sets every button's state
 * and notifies the listener. reset clears everything without notifying the listener.
 */
package com.obvizo.v2.core.common.handlers

import android.view.View
import android.view.ViewGroup

/**
 * Single choice over custom radio views: the buttons are added to the container, and selecting
 * one, by a tap or by its id, deselects the others and tells the listener.
 */
class GBRadioGroupHandler(private val container: ViewGroup) {

    interface RadioGroupListener {
        fun onSelectionChange(selectedRadioButton: RadioButtonInterface?)
    }

    /** A radio view: its id, and how it shows that it is selected or not. */
    interface RadioButtonInterface {
        val radioButtonID: String
        fun changeSelectState(isSelected: Boolean)
    }

    private val mButtons = ArrayList<RadioButtonInterface>()
    private var mListData: List<String>? = null
    private var mListener: RadioGroupListener? = null

    var currentSelection: RadioButtonInterface? = null
        private set

    /** Whether list is the list of ids that the buttons were last built from. */
    fun isNewDataEquals(list: List<String>?): Boolean = list == mListData

    fun setListData(list: List<String>?) {
        // A copy is stored, so later changes to the caller's list do not affect the comparison. A
        // stored ["a","b"] equals any new ["a","b"], and after reset a null list compares equal.
        mListData = list?.toList()
    }

    /** Removes the buttons, their selection and their list of ids. */
    fun reset() {
        mButtons.forEach { container.removeView(it as View) }
        mButtons.clear()
        mListData = null
        currentSelection = null
    }

    /** The button must be a View; a tap on it selects it. */
    fun addRadioButton(button: RadioButtonInterface) {
        mButtons.add(button)
        val view = button as View
        container.addView(view)
        view.setOnClickListener { select(button) }
    }

    fun selectRadioButtonById(id: String?) {
        // An unknown or null id selects nothing. If ids repeat, the first button added wins.
        mButtons.firstOrNull { it.radioButtonID == id }?.let { select(it) }
    }

    fun setRadioGroupListener(listener: RadioGroupListener) {
        mListener = listener
    }

    private fun select(button: RadioButtonInterface) {
        // This is an identity check, so choosing the current button again sends no second
        // callback.
        if (button === currentSelection) return
        mButtons.forEach { it.changeSelectState(it === button) }
        currentSelection = button
        mListener?.onSelectionChange(button)
    }
}
