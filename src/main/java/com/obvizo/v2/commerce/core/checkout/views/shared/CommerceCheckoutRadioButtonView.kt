/*
 * Builds one selectable option from an inflated layout and redraws its border, background and
 * radio mark whenever its selection changes. initUI stores the style, sets the direction, fonts
 * and a bottom margin, then draws the current state. setContent gives the option its id, texts and
 * optional icon; changeSelectState, from the radio group interface, sets the selected flag and
 * redraws. Drawing needs the stored UIParams, so a state change before initUI only sets the flag
 * and initUI draws it later. checkoutUIParams builds the style from a section's checkout design
 * settings.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings

/**
 * One option of a single choice (a shipping or payment method): a radio mark, a title, a subtitle and an icon at
 * the end, in a bordered box that takes the selected colours while it is selected. The group handler that it is
 * added to selects it on a tap; its id is the one given to setContent.
 */
open class CommerceCheckoutRadioButtonView : LinearLayout, GBRadioGroupHandler.RadioButtonInterface {

    val container: GBRelativeLayout
    val radioView: View
    val textViewContainer: View
    val titleTextView: GBTextView
    val subtitleTextView: GBTextView
    val iconImageView: ImageView
    val extraContainer: View
    var uiParams: UIParams? = null

    /**
     * Empty until setContent runs; only this class and its subclasses can change it.
     */
    override var radioButtonID: String = ""
        protected set

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        container = findViewById(R.id.view_container)
        radioView = findViewById(R.id.view_radio)
        textViewContainer = findViewById(R.id.view_text_container)
        titleTextView = findViewById(R.id.view_tv_title)
        subtitleTextView = findViewById(R.id.view_tv_subtitle)
        iconImageView = findViewById(R.id.view_iv_icon)
        extraContainer = findViewById(R.id.view_extra_container)
    }

    open fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        this.uiParams = uiParams
        // The inner container is told about RTL separately from this view's own layout direction.
        container.setIsRtl(uiParams.isRtl)
        titleTextView.setGBSettingsFont(uiParams.titleFont)
        subtitleTextView.setGBSettingsFont(uiParams.subtitleFont)
        (layoutParams as? MarginLayoutParams ?: MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)).let {
            // An existing MarginLayoutParams is reused so the parent's width and height are kept;
            // any other kind is replaced with match-parent width and wrap-content height. The 8dp
            // bottom margin spaces stacked options apart.
            it.bottomMargin = UiUtils.convertDpToPixel(8f).toInt()
            layoutParams = it
        }
        // Draws whatever selection state was set before initUI, since drawState skipped it while
        // uiParams was null.
        drawState(isSelected)
    }

    open fun setContent(id: String, titleText: String, subtitleText: String?, iconURL: String?) {
        radioButtonID = id
        titleTextView.text = titleText
        subtitleTextView.text = subtitleText
        // A null subtitle hides its view so it takes no space; an empty string still shows it.
        subtitleTextView.visibility = if (subtitleText != null) View.VISIBLE else View.GONE
        // A null URL leaves the icon view as it was. Before initUI, uiParams is null and the icon
        // shows; a style with hasIcon false keeps it hidden while the image still loads into it.
        if (iconURL != null) {
            iconImageView.visibility = if (uiParams?.hasIcon != false) View.VISIBLE else View.GONE
            DataManager.instance().loadItemImage(iconURL, iconImageView, null)
        }
    }

    fun setIconDrawable(drawable: Drawable?) {
        iconImageView.setImageDrawable(drawable)
        // Shown only with a drawable and when the style allows icons: a null drawable hides it
        // even when hasIcon is true.
        iconImageView.visibility = if (drawable != null && uiParams?.hasIcon != false) View.VISIBLE else View.GONE
    }

    override fun changeSelectState(isSelected: Boolean) {
        // The flag is set first so isSelected agrees with what drawState paints; setSelected also
        // passes the state on to the child views.
        setSelected(isSelected)
        drawState(isSelected)
    }

    /** The box in the selected or plain colours, and the radio mark filled when selected. */
    private fun drawState(isSelected: Boolean) {
        // Without a style nothing is drawn.
        val params = uiParams ?: return
        // A new rectangle background on each call; its 1dp stroke takes the selected radio colour
        // when selected and the border colour otherwise.
        background = UiUtils.createRectangleBackground(if (isSelected) params.selectedBackgroundColor else params.backgroundColor, 4).apply {
            setStroke(UiUtils.convertDpToPixel(1f).toInt(), if (isSelected) params.radioSelectedColor else params.borderColor)
        }
        // Selected: filled and ringed in the selected colour. Not selected: filled with the
        // disabled colour and ringed 2dp in the plain radio colour.
        radioView.background = UiUtils.createOvalBackground(if (isSelected) params.radioSelectedColor else params.disabledRadioColor).apply {
            setStroke(UiUtils.convertDpToPixel(2f).toInt(), if (isSelected) params.radioSelectedColor else params.radioColor)
        }
    }

    class UIParams(
        val sectionId: String,
        val titleFont: GBSettingsFont,
        val subtitleFont: GBSettingsFont,
        val borderColor: Int,
        val backgroundColor: Int,
        val selectedBackgroundColor: Int,
        val radioColor: Int,
        val radioSelectedColor: Int,
        val disabledRadioColor: Int,
        val isRtl: Boolean
    ) {
        /**
         * Mutable and true by default, so a caller turns icons off after building the params;
         * setContent and setIconDrawable both read it.
         */
        var hasIcon: Boolean = true
    }

    companion object {
        /** The options' style of a checkout section. */
        fun checkoutUIParams(sectionId: String): UIParams {
            val type = DesignType.COMMERCE_BAG
            // The option title uses the subtitle font recoloured with the option title colours;
            // the option subtitle uses the text font with the option text colour.
            val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, type).apply {
                color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(sectionId, type)
                selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(sectionId, type)
            }
            val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type).apply {
                color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(sectionId, type)
            }
            // The selected radio colour is the toggle's selected colour, and the unselected radio
            // fill is a fixed grey.
            return UIParams(sectionId, titleFont, textFont,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, type),
                Color.parseColor("#E0E0E0"), Settings.getGbsettingsSectionsIsrtl(sectionId))
        }
    }
}
