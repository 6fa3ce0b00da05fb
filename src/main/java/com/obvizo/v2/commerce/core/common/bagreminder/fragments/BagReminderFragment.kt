/*
 * Shows the shopping bag as a dialog that lists its variants, with a subtotal and checkout and
 * see-bag buttons above a dimmed background. onCreate builds the adapter, and onViewCreated binds
 * the views and styles them from the section's design settings. It then calls initViewModel, which
 * observes a view model scoped to the activity. onResume clears the recorded cell heights and asks
 * the repository to reload the bag, which drives both observers. The cell-height observer collects
 * per-item heights and sizes the list once enough have arrived. The bag-list observer fills the
 * adapter or dismisses the dialog when the bag is empty, and tapping an item opens its product
 * detail and closes the dialog.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.common.bagreminder.adapters.BagReminderAdapter
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderButtonsContainer
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderSubtotalContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

/**
 * Implements the recycler click listener so item taps reach onItemClick; onViewCreated registers
 * this fragment on the adapter.
 */
class BagReminderFragment : DialogFragment(), OnClickRecyclerAdapterViewListener {
    private lateinit var dialogContainer: RelativeLayout
    private lateinit var closeButton: AppCompatImageView
    private lateinit var titleTextView: GBTextView
    private lateinit var titleSeparatorView: View
    private lateinit var recyclerView: GBRecyclerView
    private lateinit var recyclerSeparatorView: View
    private lateinit var subTotalContainer: BagReminderSubtotalContainer
    private lateinit var buttonsContainer: BagReminderButtonsContainer

    private var mBagReminderAdapter: BagReminderAdapter? = null
    /**
     * Resolved once per instance from the commerce bag module; it keys every design lookup and
     * also the view model, so fragments with the same section in one activity share a view model.
     */
    private var mSectionId: String = Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG)
    private var mViewModel: BagReminderViewModel? = null
    /**
     * Heights reported by item cells since the last onResume; updateRecyclerViewHeight sums these
     * to size the list.
     */
    private var mItemsCellsHeight = arrayListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, before any view exists, so onViewCreated can hand it
        // to the recycler view.
        mBagReminderAdapter = BagReminderAdapter(requireContext(), mSectionId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bag_reminder_dialog_fragment, container, false) as ViewGroup
        // A tap that reaches the inflated root view itself dismisses the dialog.
        view.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Requiring dialog window feature where top title bar is hidden
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Allowing the fragment root container background to be set programmatically
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog

        dialog?.let {
            dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val params = dialog.window?.attributes
            // Width is the screen width minus twice commerce_bag_item_padding, e.g. 1080 px with
            // 16 px padding gives 1048 px; the height stays wrap content.
            params?.width = UiUtils.getScreenWidth(context) - resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding) * 2

            dialog.window?.attributes = params
            dialog.window?.setDimAmount(0.7f)
        }
    }

    override fun onResume() {
        super.onResume()

        //clear items cells heights array list
        mItemsCellsHeight.clear()

        // Get the last bag data
        CommerceRepository.getInstance().loadCommerceBag()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        dialogContainer = view.findViewById(R.id.view_dialog_container)

        // Header views
        val headerContainer = view.findViewById<RelativeLayout>(R.id.view_dialog_header_container)
        closeButton = view.findViewById(R.id.view_close_button)
        titleTextView = view.findViewById(R.id.view_tv_dialog_title)
        titleSeparatorView = view.findViewById(R.id.view_title_separator_bottom)

        // Recyclerview and separator views
        val recyclerContainer = view.findViewById<RelativeLayout>(R.id.view_dialog_recycler_container)
        recyclerView = view.findViewById(R.id.view_recycler_view)
        recyclerSeparatorView = view.findViewById(R.id.view_recycler_view_separator_bottom)

        // Subtotal and buttons views
        subTotalContainer = view.findViewById(R.id.view_dialog_subtotal)
        buttonsContainer = view.findViewById(R.id.view_dialog_buttons_view)

        // View Model Initialization
        initViewModel()

        // Common design
        dialogContainer.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignType.COMMERCE_BAG))
        // MULTIPLY tints the close icon with the configured color.
        closeButton.setColorFilter(DesignSettings.getGbsettingsSectionsDesignClosePopupIconColor(mSectionId, DesignType.COMMERCE_BAG), PorterDuff.Mode.MULTIPLY)
        closeButton.setOnClickListener {
            dismiss()
        }

        // Title design
        val pageTitle = DesignSettings.getGbsettingsSectionsDesignPagetitle(mSectionId, DesignType.COMMERCE_BAG)
        // Falls back to the section's own title when the design settings give no valid page title.
        if(Utils.isStringValid(pageTitle)){
            titleTextView.text = pageTitle
        } else {
            titleTextView.text = Settings.getGbsettingsSectionsTitle(mSectionId)
        }

        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignPagetitlefont(mSectionId, DesignType.COMMERCE_BAG))
        titleSeparatorView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignType.COMMERCE_BAG))

        // Recyclerview design
        mBagReminderAdapter?.setOnClickRecyclerAdapterViewListener(this)
        // The click listener is set on the adapter before the adapter is attached, so item taps
        // are routed to onItemClick.
        recyclerView.setGBAdapter(mBagReminderAdapter)
        recyclerSeparatorView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignType.COMMERCE_BAG))

        // Subtotal design
        subTotalContainer.initUI(mSectionId, context)

        // Buttons design
        buttonsContainer.initUI(mSectionId, object : BagReminderListener {
            // Both button callbacks only dismiss the dialog here.
            override fun onCheckoutButtonClick() {
                dismiss()
            }

            override fun onSeeBagButtonClick() {
                dismiss()
            }

        })
    }

    fun initViewModel() {
        // get with mSectionId keys the view model inside the activity's store, so it outlives this
        // dialog and is shared by any other caller using the same key.
        mViewModel = ViewModelProviders.of(requireActivity()).get(mSectionId, BagReminderViewModel::class.java)
        mViewModel?.apply {
            itemCellHeight?.observe(this@BagReminderFragment, Observer{ itemHeight ->
                val listBagVariants = CommerceRepository.getInstance().bagRepository.gbBagLive.value?.items
                // Heights are compared with the live bag size; sizing is triggered once min(item
                // count, 3) heights have arrived. With 5 items it fires on the third height, and
                // with 2 items on the second; exactly 3 items goes to the else branch and also
                // fires on the third.
                if(listBagVariants!!.size > 0){
                    // Zero or negative heights are ignored and do not count toward the target.
                    if (itemHeight > 0) {
                        mItemsCellsHeight.add(itemHeight)
                        if(mMaxItemsDisplayed > listBagVariants.size){
                            if(mItemsCellsHeight.size == listBagVariants.size){
                                updateRecyclerViewHeight()
                            }
                        }else if(mItemsCellsHeight.size == mMaxItemsDisplayed){
                            updateRecyclerViewHeight()
                        }

                    }
                }

            })
        }
        // Every non-empty bag update adjusts quantities, replaces the adapter's data (the true
        // flag), and sets the checkout state.
        mViewModel?.mCommerceBagRepositoryData?.listBagVariants?.observe(this, Observer { listVariant ->
            if(listVariant!=null && listVariant.isNotEmpty()){
                CommerceBagRepositoryData.adjustBagQuantities(listVariant)
                mBagReminderAdapter?.addListData(listVariant, true)
                // Checkout is disabled only while every item in the bag is out of stock.
                buttonsContainer.checkoutButton.isEnabled = !CommerceBagRepositoryData.isWholeBagOutOfStock(listVariant)
            }else{
                // An empty or missing bag leaves nothing to remind about, so the dialog closes.
                dismiss()
            }
        })
    }

    fun updateRecyclerViewHeight(){
        // Usable height is the screen height minus the status bar and the bottom tab bar, scaled
        // by 0.7. For example, (2000 - 80 - 150) * 0.7 = 1239 px.
        val deviceDisplayHeight = UiUtils.getScreenHeight(context) - UiUtils.getStatusBarHeight(context)
        val bottomNavigationBarHeight: Int = resources.getDimensionPixelOffset(appyness.clicfraicheur.R.dimen.browsing_tabbar_bottom_height)
        val dialogAllowedHeight = (deviceDisplayHeight - bottomNavigationBarHeight) * mPercentageScreenHeight

        var recyclerHeight = 0

        val recyclerLayoutParams = recyclerView.layoutParams
        for (i in 0 until mItemsCellsHeight.size) {
            // Only half of the last displayed cell is shown once the maximum is reached
            val cellHeight = if (mItemsCellsHeight.size >= mMaxItemsDisplayed && i == mItemsCellsHeight.size - 1) {
                mItemsCellsHeight[i]/2
            } else {
                mItemsCellsHeight[i]
            }
            recyclerHeight += cellHeight
        }

        // The sum is capped at the allowed height; toInt drops the fraction, e.g. 1239.7 becomes
        // 1239.
        if(recyclerHeight > dialogAllowedHeight){
            recyclerLayoutParams.height = dialogAllowedHeight.toInt()
        }else{
            recyclerLayoutParams.height = recyclerHeight
        }
        recyclerView.layoutParams = recyclerLayoutParams
    }

    override fun onItemClick(view: View?, viewIndicator: GBRecyclerViewIndicator<*, *, *>?, listIndicatorPosition: Int) {
        // Only bag item cells open a product; taps on other indicator types are ignored.
        if (viewIndicator is BagReminderItemIndicator) {
            val objectData: GBBagVariant = viewIndicator.objectData

            // Extras carry the variant and product ids and the commerce section of the product's
            // first collection, plus the adapter's full variant list.
            val extras = CatalogProductDetailActivity.ProductDetailsDataExtra(objectData.variant.id,
                    objectData.variant.product.id, Settings.getCommerceSectionId(objectData.variant.product.getCollectionIdFromIndex(0).toString()))
                    .setVariants(mBagReminderAdapter!!.getListVariants())

            CatalogProductDetailActivity.startActivity(view?.context, extras, false, true)
            // The dialog closes once the product detail screen has been started.
            dismiss()
        }
    }


    companion object {
        // region VARIABLES
        val TAG: String = BagReminderFragment::class.java.simpleName

        /**
         * These caps are the number of cells the list is sized for and the fraction of usable
         * screen height it may take.
         */
        private const val mMaxItemsDisplayed = 3
        private const val mPercentageScreenHeight = 0.7

        // endregion


        // region GLOBAL

        fun newInstance(): BagReminderFragment {
            return BagReminderFragment()
        }


        // endregion
    }
}
