/*
 * Shows a full-screen quick-buy dialog for one product variant, with its name, image, price,
 * option pickers and a quantity dropdown. newInstance stores the section, product and variant ids
 * as arguments, and onCreate reads them to get and initialize a ProductDetailsViewModel held by
 * the host activity. onViewCreated then registers observers on that view model, so every variant,
 * option or quantity change redraws the popup. A quantity pick is written back to the view model's
 * productQuantity, except "10+", which opens a separate quantity dialog. The popup closes itself
 * once an add-to-cart it saw start reports that it has finished.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import appyness.clicfraicheur.R
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductHeaderDescriptionView
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyPopupView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants

/**
 * Registers itself as the dropdown's event listener, so onItemSelected receives each quantity
 * pick.
 */
class QuickBuyPopupFragment : DialogFragment(), GBUIMatDropdown.OnDropdownEventListener {
    private lateinit var quickBuyPopupView: QuickBuyPopupView
    private val mDropdownItemList: ArrayList<GBUIDropdownItem> = ArrayList()
    private var mViewModel: ProductDetailsViewModel? = null
    private var mSectionId: String? = null
    /**
     * Becomes true on the first true from isAddingToCart, so a false that arrives before any add
     * has started does not close the popup.
     */
    private var mIsAddingToCart = false
    private var mOptionsAdapter: CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter? = null

    companion object {
        private val TAG = QuickBuyPopupFragment::class.simpleName
        fun getTAG(): String? {
            return TAG
        }

        /**
         * The keys written here must match the ones onCreate reads back.
         */
        fun newInstance(sectionId: String, productId: String, variantId: String): QuickBuyPopupFragment {
            val quickBuy = QuickBuyPopupFragment()
            val bundle = Bundle()
            bundle.putString("SECTION_ID", sectionId)
            bundle.putString("EXTRA_PRODUCT_ID", productId)
            bundle.putString("EXTRA_VARIANT_ID", variantId)
            quickBuy.arguments = bundle
            return quickBuy
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null && arguments != null) {
            val productId = arguments!!.getString("EXTRA_PRODUCT_ID")
            val variantForInitId = arguments!!.getString("EXTRA_VARIANT_ID")
            // The view model is keyed by productId inside the activity's store, so other screens
            // of the same activity that use this product id share its state. A missing product id
            // throws here.
            mViewModel = ViewModelProviders.of(activity!!).get(productId!!, ProductDetailsViewModel::class.java)
            mViewModel!!.initializeViewModel(productId, variantForInitId)
            mSectionId = arguments!!.getString("SECTION_ID")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = QuickBuyPopupView(context)
        // If onCreate found no activity or arguments, the view is left uninitialized and the
        // dialog dismisses itself, but the view is still returned.
        if (mSectionId != null && mViewModel != null) {
            view.initUI(mSectionId!!, mViewModel!!)
        } else {
            dismiss()
        }
        view.dismissLayer.setOnClickListener { dismiss() }

        view.quantityDropdown.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.quantityDropdown.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This cast relies on onCreateView returning a QuickBuyPopupView. The lateinit field is
        // first set here, so the refresh methods must not run before this line.
        quickBuyPopupView = view as QuickBuyPopupView
        quickBuyPopupView.titleTextView.text = Languages.getCommerceQuickBuyLayerTitle()

        quickBuyPopupView.closeButtonContainer.setOnClickListener { dismiss() }
        quickBuyPopupView.closeButtonContainer.contentDescription = Languages.getAccessibilityCommerceClosePopupButton()

        val dropdown = quickBuyPopupView.quantityDropdown
        dropdown.setDropdownEventListener(this)
        // The selection shown in the dropdown is set by the productQuantity observer below, not by
        // the dropdown itself.
        dropdown.setAutoItemSelectionEnabled(false)

        quickBuyPopupView.optionsList.isNestedScrollingEnabled = false

        // Each UI observer checks isUIInitialized, which is set only at the end of this method,
        // after every observer is registered.
        mViewModel?.variantDetailsLiveData?.observe(this, {
            if (mViewModel!!.isUIInitialized) {
                refreshVariant(it)
            }
        })

        mViewModel?.displayedOptions?.observe(this, {
            if (mViewModel!!.isUIInitialized) {
                refreshDisplayedOptions(it)
            }
        })

        mViewModel?.isAddingToCart?.observe(this, {
            if (it != null) {
                if (it) {
                    mIsAddingToCart = true
                } else if (!it && mIsAddingToCart) {
                    dismiss()
                }
            }
        })

        mViewModel?.productQuantity?.observe(this, {
            if (mViewModel!!.isUIInitialized && it != null) {
                // Values 1 to 10 map to a list index one lower (3 selects index 2). Larger values,
                // entered through the custom quantity dialog, are shown as text because the list
                // stops at "10+".
                if (it > 10) {
                    quickBuyPopupView.quantityDropdown.setSelectedValue(it.toString())
                } else {
                    quickBuyPopupView.quantityDropdown.selectItem(it - 1)
                }
            }
        })

        mViewModel?.isUIInitialized = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before the dialog gets its content, which is why it is called
        // while the dialog is being created. The transparent background lets the full-screen view,
        // including its dismiss layer, draw edge to edge.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, when the dialog window exists, so that the popup fills the whole
        // screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the window's enter and exit animation style.
        dialog?.window?.attributes?.windowAnimations = R.style.QuickBuyDialog
    }

    /**
     * Rebuilds the quantity choices from stock. A stock of 4 gives "1" to "4". A stock of 10 gives
     * "1" to "10" and no "10+". A stock of 15 or -1 gives "1" to "10" plus "10+". A stock of 0
     * still gives "1", because the loop adds nothing. A null stock leaves the previous list in
     * place.
     */
    private fun setListValues(variantStock: Int?) {
        if (variantStock != null) {

            mDropdownItemList.clear()

            mDropdownItemList.add(GBUIDropdownItem("1"))
            // Up to 10 quantities are listed; a stock of -1 means unlimited
            val size = if (variantStock == -1 || variantStock >= 10) 10 else variantStock
            for (item in 1 until size) {
                mDropdownItemList.add(GBUIDropdownItem((item + 1).toString()))
            }
            if (variantStock > 10 || variantStock == -1) {
                mDropdownItemList.add(GBUIDropdownItem("10+"))
            }

            quickBuyPopupView.quantityDropdown.setDropdownItems(mDropdownItemList)
        }
    }

    /**
     * A null variant changes nothing. Otherwise the method redraws the name, image and prices,
     * rebuilds the quantity list from the view model's availableStock and resets the selection to
     * the first item.
     */
    private fun refreshVariant(variant: GBVariant?) {
        if (variant != null) {
            quickBuyPopupView.productNameTextView.text = variant.product.title

            variant.media?.let {
                quickBuyPopupView.productImageView.visibility = View.VISIBLE
                val loader = GBImageLoader.init()
                loader.displayInto(quickBuyPopupView.productImageView)
                loader.url(variant.media!!.getMediaUrl(SettingsConstants.ThumbFormat.SQUARE, CommonConstants.ImageSize.ORIGINAL))
                loader.addImagePlugin(FocalPointImagePlugin())
                loader.loadImage()

            } ?: run {
                quickBuyPopupView.productImageView.visibility = View.GONE
            }

            quickBuyPopupView.priceTextView.text = CommerceUtils.getFormattedPrice(variant.price)

            // Display Strike price
            if (variant.compareAt > 0) {
                quickBuyPopupView.strikePriceTextView.visibility = View.VISIBLE
                quickBuyPopupView.strikePriceTextView.text = CommerceUtils.getFormattedPrice(variant.compareAt)
                // The OR keeps the text view's existing paint flags and only adds the
                // strike-through.
                quickBuyPopupView.strikePriceTextView.paintFlags = quickBuyPopupView.strikePriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                quickBuyPopupView.strikePriceTextView.visibility = View.GONE
            }

            setListValues(mViewModel!!.availableStock)

            // Reset the selection to the first quantity
            quickBuyPopupView.quantityDropdown.selectItem(0)

            // The dropdown is enabled only if the variant has stock and the bag reports that more
            // of it can be added. If the bag has not loaded yet, the enabled state is left as it
            // was.
            val bag = CommerceRepository.getInstance().bagRepository.gbBagLive.value
            if (bag != null) {
                quickBuyPopupView.quantityDropdown.isEnabled = variant.hasStock() && bag.hasVariantMoreStock(variant.id)
            }
        }
    }

    /**
     * The adapter is created once, on the first emission, and reused for every later list of
     * options. An empty or null list just hides the options view.
     */
    private fun refreshDisplayedOptions(listOptions: List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay?>?) {
        if (mOptionsAdapter == null) {
            mOptionsAdapter = CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter(requireContext(), mSectionId, mViewModel)
            quickBuyPopupView.optionsList.adapter = mOptionsAdapter
        }

        if (listOptions == null || listOptions.isEmpty()) {
            quickBuyPopupView.optionsList.visibility = View.GONE
        } else {
            quickBuyPopupView.optionsList.visibility = View.VISIBLE
            mOptionsAdapter?.addListData(listOptions, true)
        }
    }

    private fun displayQuantityDialog() {
        // The !! throws if the fragment is no longer attached to an activity.
        CatalogQuantityCustomDialogFragment(mViewModel?.productId).show(activity?.supportFragmentManager!!, CatalogQuantityCustomDialogFragment.TAG)
    }

    /**
     * Picking "10+" leaves productQuantity unchanged and opens the custom quantity dialog. Any
     * other item is parsed to an Int and written to productQuantity, whose observer then updates
     * the selection.
     */
    override fun onItemSelected(itemPosition: Int, item: GBUIDropdownItem) {
        if (item.value.contentEquals("10+")) {
            displayQuantityDialog()
        } else {
            mViewModel?.productQuantity?.value = item.value.toInt()
        }
    }
}
