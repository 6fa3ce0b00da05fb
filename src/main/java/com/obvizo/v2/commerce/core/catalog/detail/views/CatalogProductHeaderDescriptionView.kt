/*
 * Turns a variant's options into a list of rows, each a name and a dropdown of that option's
 * values. The adapter wraps every option in an indicator that shares the product's view model. On
 * each bind the indicator fills the row, and a pick in the dropdown calls selectOption with the
 * option name and the picked value, leaving the view model to choose the matching variant.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData.DropdownOptionDisplay
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView

/** The product's header on its screen; its variant options list serves the quick buy too. */
class CatalogProductHeaderDescriptionView {

    /** One dropdown per option of the variant (size, colour…): a pick selects the variant with that value. */
    class CatalogVariantOptionsAdapter(context: Context, sectionId: String?, private val viewModel: ProductDetailsViewModel?) :
        GBBaseRecyclerAdapter<DropdownOptionDisplay?>(context, sectionId) {

        override fun addListData(listData: List<DropdownOptionDisplay?>?, clearListFirst: Boolean) {
            // A null list gives no rows, and null options are dropped.
            addGBListIndicators(listData.orEmpty().filterNotNull().map { OptionIndicator(it, viewModel) }, clearListFirst)
        }
    }

    private class OptionView(context: Context) : LinearLayout(context) {
        val nameTextView = GBTextView(context)
        val dropdown = GBUIMatDropdown(context, null)

        init {
            gravity = Gravity.CENTER_VERTICAL
            // 8 dp converted to pixels: rows get 4 dp above and below, and the name gets 8 dp at
            // its end.
            val padding = UiUtils.convertDpToPixel(8f).toInt()
            setPadding(0, padding / 2, 0, padding / 2)
            nameTextView.setPaddingRelative(0, 0, padding, 0)
            // Minimum name width is ten paddings, 80 dp, so the dropdowns start at the same place
            // in rows with short names.
            nameTextView.minWidth = padding * 10
            addView(nameTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            // Zero width with weight 1 gives the dropdown the rest of the row.
            addView(dropdown, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private class OptionIndicator(option: DropdownOptionDisplay, private val viewModel: ProductDetailsViewModel?) :
        GBRecyclerViewIndicator<OptionView, DropdownOptionDisplay, Unit>(option) {

        override fun getViewCell(context: Context, parent: ViewGroup?) = OptionView(context)

        /**
         * No styling: the parameters are Unit and the row needs no one-time setup.
         */
        override fun initCell(viewHolder: GBRecyclerViewHolder<OptionView>?, uiParams: Unit?) {}

        override fun getUIParameters(sectionId: String?) = Unit

        override fun refreshCell(viewHolder: GBRecyclerViewHolder<OptionView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: Unit?, position: Int, columnPosition: Int) {
            // A holder without a view leaves the row as it is.
            val view = viewHolder?.view ?: return
            view.nameTextView.text = objectData.name
            // Items, value and listener are all reset on every bind, because the row may be a
            // recycled view that showed another option.
            view.dropdown.setDropdownItems(objectData.values.map { GBUIDropdownItem(it) })
            // Shows the model's current value; null shows an empty field.
            view.dropdown.setSelectedValue(objectData.selectedValue ?: "")
            // The dropdown's auto-selection stays on, so the picked value shows at once; with no
            // view model a pick only changes the text.
            view.dropdown.setDropdownEventListener(object : GBUIMatDropdown.OnDropdownEventListener {
                override fun onItemSelected(itemPosition: Int, item: GBUIDropdownItem) {
                    viewModel?.selectOption(objectData.name, item.value)
                }
            })
        }
    }
}
