/*
 * A checkout cell holding a title and a multi-line note field. initUI(UIParams) binds the
 * section's view model and styles both views. It then reads the shop's note visibility to show,
 * hide or require the note, fills the field from the order and watches it. Typing restarts a
 * one-second timer whose end writes the text onto the order and calls updateOrder, and
 * getFieldViewWithError and displayFieldError let the checkout flag an empty required note.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBEditText
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos.FieldVisibility
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * The note the customer leaves with the order: hidden, optional or required as the shop says. What is typed goes
 * to the order a second after the last key.
 */
class CommerceCheckoutCustomerNoteContainer(context: Context) : CommerceCheckoutBaseView(context) {

    val titleTextView = GBTextView(context)
    val noteEditText = GBEditText(context)
    private val mUpdateHandler = Handler(Looper.getMainLooper())
    private var mIsRequired = false

    init {
        addView(titleTextView)
        addView(noteEditText)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(padding, padding, padding, padding)
    }

    fun initUI(uiParams: UIParams) {
        // Must run before mViewModel is read below.
        initUI(uiParams.mSectionId)
        titleTextView.setGBSettingsFont(uiParams.mTitleFont)
        titleTextView.text = uiParams.mTitleValue
        noteEditText.textSize = uiParams.mNoteFieldFont.size
        noteEditText.setTextColor(uiParams.mNoteFieldFont.color)
        noteEditText.setHintTextColor(uiParams.mNoteFieldHintColor)
        noteEditText.hint = uiParams.mNoteFieldHintValue
        noteEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        noteEditText.maxHeight = uiParams.mNoteMaxCharHeight
        // A transparent box whose 1dp outline, converted to pixels for the screen density, uses
        // the hint colour.
        noteEditText.background = UiUtils.createRectangleBackground(Color.TRANSPARENT, 4).apply {
            setStroke(UiUtils.convertDpToPixel(1f).toInt(), uiParams.mNoteFieldHintColor)
        }
        layoutDirection = if (uiParams.isRTL) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR

        val visibility = mViewModel.mCommerceBaseInfosLiveData.value?.customer_note_visibility
        // Only HIDDEN hides the cell; a null visibility, when base infos aren't loaded, shows it.
        this.visibility = if (visibility == FieldVisibility.HIDDEN) View.GONE else View.VISIBLE
        // A list's row keeps its room when gone
        if (visibility == FieldVisibility.HIDDEN) layoutParams?.height = 0
        // Anything but MANDATORY, null included, leaves the note optional.
        mIsRequired = visibility == FieldVisibility.MANDATORY
        // Filled before the watcher is added, so loading the order's note doesn't schedule an
        // update.
        noteEditText.setText(mViewModel.mOrderLiveData.value?.customerNote)
        noteEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Cancels the pending write so only the text standing a second after the last key
                // reaches the order.
                mUpdateHandler.removeCallbacksAndMessages(null)
                mUpdateHandler.postDelayed({
                    val order = mViewModel.mOrderLiveData.value
                    // Skips the call when the text equals the order's note, with a null note
                    // counting as empty. Clearing an already empty note or retyping the same text
                    // therefore sends nothing; with no order loaded the text is dropped.
                    if (order != null && order.customerNote.orEmpty() != s.toString()) {
                        order.customerNote = s.toString()
                        mViewModel.updateOrder()
                    }
                }, 1000L)
            }
        })
    }

    /**
     * A required note holding only spaces counts as empty.
     */
    fun getFieldViewWithError(): View? = if (mIsRequired && noteEditText.text.isNullOrBlank()) noteEditText else null

    fun displayFieldError() {
        // The error goes on the edit text, the only view getFieldViewWithError can return.
        getFieldViewWithError()?.let { noteEditText.error = Languages.getShopErrorFieldRequired() }
    }

    /**
     * Everything initUI(UIParams) needs: section, fonts, texts, hint colour, the note's maximum
     * height and layout direction.
     */
    class UIParams(
        val mSectionId: String,
        val mTitleFont: GBSettingsFont,
        val mTitleValue: String,
        val mNoteFieldFont: GBSettingsFont,
        val mNoteFieldHintColor: Int,
        val mNoteFieldHintValue: String,
        val mNoteMaxCharHeight: Int,
        val isRTL: Boolean
    ) : BaseUIParameters()
}
