/*
 * A row view that inflates the customer-note layout into the inherited mContent container and
 * keeps references to its container, title and note views. All three constructors repeat the same
 * inflate-and-lookup, so the lateinit fields are set whichever constructor creates the view. init
 * applies direction, fonts, a transparent background and padding from OrderUIParameters. The two
 * setters only replace text, so styling and content are set independently.
 */
package com.obvizo.v2.commerce.core.users.profile.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.cells.CommonCell2

class OrderDetailCustomerNoteCell : CommonCell2{

    /**
     * These are assigned in every constructor right after inflation, so they can be read once the
     * view exists.
     */
    lateinit var cellContainer: GBLinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var noteTextView: GBTextView

    constructor(context: Context?) : super(context){
        // Attaching to mContent puts the inflated views in this view's hierarchy, which lets the
        // findViewById calls below locate them.
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_customer_note_cell, mContent, true)

        cellContainer = findViewById(R.id.customer_note_cell_view)
        titleTextView = findViewById(R.id.order_details_customer_note_title)
        noteTextView = findViewById(R.id.order_details_customer_note_text)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_customer_note_cell, mContent, true)

        cellContainer = findViewById(R.id.customer_note_cell_view)
        titleTextView = findViewById(R.id.order_details_customer_note_title)
        noteTextView = findViewById(R.id.order_details_customer_note_text)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_customer_note_cell, mContent, true)

        cellContainer = findViewById(R.id.customer_note_cell_view)
        titleTextView = findViewById(R.id.order_details_customer_note_title)
        noteTextView = findViewById(R.id.order_details_customer_note_text)
    }


    fun init(uiParams: OrderUIParameters) {
        // The base styling runs first, so the background and padding set after it win over
        // anything initUI applies.
        super.initUI(uiParams)
        cellContainer.setIsRtl(uiParams.mIsRtl)
        titleTextView.setGBSettingsFont(uiParams.mSubtitleFont)
        noteTextView.setGBSettingsFont(uiParams.mInfosFont)
        setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // Padding is split between two views. For example, if the dimension resolves to 16 px, the
        // cell gets 16 px left and right with no vertical padding, and mContent gets 16 px top and
        // bottom.
        val padding = resources.getDimensionPixelOffset(R.dimen.profile_order_cell_padding)
        setPadding(padding, 0, padding, 0)
        mContent.setPadding(0, padding, 0, padding)
    }

    fun setCustomerNoteTitle(title: String){
        titleTextView.text = title
    }

    fun setCustomerNoteText(text: String){
        // Only a non-null String is accepted, and an empty note leaves the text view blank.
        noteTextView.text = text
    }
}
