/*
 * Shows one customer address block in checkout: a header title, the formatted address or a
 * no-address message, and a modify button. initUI records the section id, applies RTL and fonts
 * from the section's design settings, and wires the button to report the isShipping flag to
 * onModifyClickListener. updateContent must be called after initUI because it reads mSectionId to
 * restyle the button. It switches the body text and the button label depending on whether an
 * address is present.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.AddressFormatter
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserAddressView : RelativeLayout {

    /**
     * Receives the isShipping value captured by initUI, so a single listener can tell a shipping
     * block from another address block.
     */
    interface OnModifyClickListener {
        fun onClickListener(isShipping : Boolean)
    }

    /**
     * Only initUI sets this. Reading it earlier, as updateContent does, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSectionId : String
    /**
     * This is looked up at click time, so a listener set after initUI still receives clicks. A
     * null listener makes the button do nothing.
     */
    @JvmField var onModifyClickListener : OnModifyClickListener? = null
    fun setOnModifyClickListener(listener: OnModifyClickListener?) { onModifyClickListener = listener }

    lateinit var infosContainer : GBLinearLayout
    lateinit var headerContainer : RelativeLayout
    lateinit var headerTitleTextView : GBTextView
    lateinit var modifyButton : GBButtonIcon
    lateinit var infosTextView : GBTextView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
        this.infosContainer = this.findViewById(R.id.view_infos_container)
        this.headerContainer = this.findViewById(R.id.view_header_container)
        this.headerTitleTextView = this.findViewById(R.id.view_tv_header_title)
        this.modifyButton = this.findViewById(R.id.view_btn_modify)
        this.infosTextView = this.findViewById(R.id.view_tv_infos)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
        this.infosContainer = this.findViewById(R.id.view_infos_container)
        this.headerContainer = this.findViewById(R.id.view_header_container)
        this.headerTitleTextView = this.findViewById(R.id.view_tv_header_title)
        this.modifyButton = this.findViewById(R.id.view_btn_modify)
        this.infosTextView = this.findViewById(R.id.view_tv_infos)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
        this.infosContainer = this.findViewById(R.id.view_infos_container)
        this.headerContainer = this.findViewById(R.id.view_header_container)
        this.headerTitleTextView = this.findViewById(R.id.view_tv_header_title)
        this.modifyButton = this.findViewById(R.id.view_btn_modify)
        this.infosTextView = this.findViewById(R.id.view_tv_infos)
    }

    fun initUI(sectionId : String, title: String, isShipping : Boolean) {
        mSectionId = sectionId
        this.infosContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId))

        this.headerTitleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        this.headerTitleTextView.text = title

        modifyButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        modifyButton.text = Languages.getModify()
        infosTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // The lambda captures isShipping from this call, so a later initUI call with a different
        // value replaces the handler.
        modifyButton.setOnClickListener { onModifyClickListener?.onClickListener(isShipping) }
    }

    fun setShipping (isShipping: Boolean) {
    }
    /**
     * A non-null address is rendered through AddressFormatter and the button gets the Modify
     * label. A null address shows the no-address text and the new-address label instead. Both
     * branches restyle the button at level 2 from the section's modify-button design before
     * changing its text, just as initUI does.
     */
    fun updateContent(customerAddress: GBCustomerAddress?) {
        customerAddress?.let {
            modifyButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
            infosTextView.text = AddressFormatter.getFormattedAddress(it)
            modifyButton.text = Languages.getModify()
        } ?: run {
            modifyButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
            infosTextView.text = Languages.getShopProfileNoAddress()
            modifyButton.text = Languages.getProfileNewAddress()
        }
    }

}
