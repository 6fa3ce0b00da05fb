/*
 * Lets the customer choose a delivery slot for the order. initUI binds the view model, styles the
 * texts, sets the selection listener and observes the order's slot list. Each new list goes
 * through updateSlots, which decides visibility, rebuilds the dropdown when the slot ids change
 * and mirrors the order's chosen slot. mSlots holds the list the adapter was built from, offset by
 * one from the dropdown positions, and a pick is sent back through updateDeliverySlotSelection.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod.ShippingType
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The delivery (or pickup) slot of the chosen shipping method, picked in a dropdown where the full slots are dimmed
 * and can't be picked. Shown only when the shop uses slots and the method is not a plain transport.
 */
class CommerceCheckoutDeliverySlotsView(context: Context) : CommerceCheckoutBaseView(context) {

    val titleTextView = GBTextView(context)
    val slotsSpinner = Spinner(context)
    val emptyTextView = GBTextView(context)
    private var mSlots: List<GBDeliverySlots> = emptyList()

    init {
        addView(titleTextView)
        addView(slotsSpinner)
        addView(emptyTextView)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(padding, padding, padding, padding)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        val type = DesignSettings.DesignType.COMMERCE_BAG
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, type))
        titleTextView.text = Languages.getCommerceCheckoutDeliverySlot()
        emptyTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, type))
        emptyTextView.text = Languages.getShopErrorNoDeliverySlotsAvailable()
        slotsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the empty choice; the slot the order has already is not sent again.
                val slot = mSlots.getOrNull(position - 1) ?: return
                // Full slots are ignored even if selected, and re-selecting the order's current
                // slot, as setSelection in updateSlots does, sends nothing.
                if (slot.available && slot.id != mViewModel.mOrderLiveData.value?.shippingMethod?.selectedDeliverySlot?.id) {
                    mViewModel.updateDeliverySlotSelection(slot)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The context must be a LifecycleOwner whose lifecycle the observer follows; a null list
        // is treated as empty.
        mViewModel.orderDeliverySlotsLiveData.observe(context as LifecycleOwner, Observer { slots -> updateSlots(sectionId, slots.orEmpty()) })
    }

    private fun updateSlots(sectionId: String?, slots: List<GBDeliverySlots>) {
        val order = mViewModel.mOrderLiveData.value
        // A null order passes both type checks, so the cell then shows whenever slots are enabled.
        val isShown = mViewModel.mCommerceBaseInfosLiveData.value?.delivery_slots_enabled == true
                && order?.shippingType != ShippingType.TRANSPORT && order?.shippingType != ShippingType.UNKNOWN
        visibility = if (isShown) View.VISIBLE else View.GONE
        // A list's row keeps its room when gone
        layoutParams?.height = if (isShown) LayoutParams.WRAP_CONTENT else 0
        // With no free slot, empty list included, the message replaces the dropdown and no slot is
        // picked; mSlots keeps the previous list.
        if (slots.none { it.available }) return displayEmptyContainer()
        emptyTextView.visibility = View.GONE
        slotsSpinner.visibility = View.VISIBLE
        // Compared by id, so a list with the same ids in the same order keeps the current adapter
        // and mSlots.
        if (slots.map { it.id } != mSlots.map { it.id }) {
            mSlots = slots
            val font = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            // Entries are the empty choice, then one label per slot, and disabled positions are
            // shifted by one. Slots [A free, B full, C free] give entries "", A, B, C, with
            // position 2 disabled.
            slotsSpinner.adapter = DeliverySlotDropdownCustomAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                listOf("") + slots.map { label(it) }, font.color, font.size.toInt(), Typeface.DEFAULT, true, Settings.getGbsettingsSectionsIsrtl(sectionId))
                .setDisabledIndexList(slots.indices.filter { !slots[it].available }.map { it + 1 })
        }
        // indexOfFirst gives -1 when the order's slot isn't in the list or none is chosen, so the
        // empty entry at 0 is shown. A chosen C at index 2 selects position 3.
        slotsSpinner.setSelection(slots.indexOfFirst { it.id == order?.shippingMethod?.selectedDeliverySlot?.id } + 1)
        // A method just chosen gets its first free slot; the checkout stays loading until then.
        if (visibility == View.VISIBLE && order?.shippingMethod?.selectedDeliverySlot == null) {
            // Cannot throw: the return above ensures at least one free slot.
            mViewModel.updateDeliverySlotSelection(slots.first { it.available })
        }
    }

    /** "Mon 3 Jun 10:00 - 12:00" */
    private fun label(slot: GBDeliverySlots): String {
        // Slot dates are parsed in Locale.US with a fixed pattern, whatever the device's language,
        // then shown in the default locale with the shop's time pattern. An unparsable date
        // throws.
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val time = SimpleDateFormat(Languages.getGB_DATEHOUR(), Locale.getDefault())
        val start = parser.parse(slot.startDate)!!
        return SimpleDateFormat("EEE d MMM ", Locale.getDefault()).format(start) + time.format(start) + " - " + time.format(parser.parse(slot.endDate)!!)
    }

    fun displayEmptyContainer() {
        // mSlots and the adapter are left as they are.
        slotsSpinner.visibility = View.GONE
        emptyTextView.visibility = View.VISIBLE
    }
}
