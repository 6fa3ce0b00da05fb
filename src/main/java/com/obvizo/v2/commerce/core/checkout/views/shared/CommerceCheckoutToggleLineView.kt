/*
 * Renders one checkout row made of a label and a Switch. The constructors inflate the row layout
 * into this view and bind the switch, container and label. initUI then sets the direction, font
 * and text, and tints the switch thumb and track with colors that depend on the checked state. The
 * two setters pass the listener and the checked state straight to the switch.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch

import androidx.core.graphics.drawable.DrawableCompat

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutToggleLineView : RelativeLayout {
    lateinit var toggleSwitch : Switch
    lateinit var mainContainer : GBLinearLayout
    lateinit var labelTextView : GBTextView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line, this, true)
        this.toggleSwitch = this.findViewById(R.id.view_toggle_switch)
        this.mainContainer = this.findViewById(R.id.view_toggle_main_container)
        this.labelTextView = this.findViewById(R.id.view_tv_label)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line, this, true)
        this.toggleSwitch = this.findViewById(R.id.view_toggle_switch)
        this.mainContainer = this.findViewById(R.id.view_toggle_main_container)
        this.labelTextView = this.findViewById(R.id.view_tv_label)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line, this, true)
        this.toggleSwitch = this.findViewById(R.id.view_toggle_switch)
        this.mainContainer = this.findViewById(R.id.view_toggle_main_container)
        this.labelTextView = this.findViewById(R.id.view_tv_label)
    }

    fun setSwitchListener(listener : CompoundButton.OnCheckedChangeListener) {
        toggleSwitch.setOnCheckedChangeListener(listener)
    }

    /**
     * Setting isChecked here fires any listener already registered through setSwitchListener
     * whenever the value actually changes, just as a user tap would.
     */
    fun setSwitchChecked(isChecked : Boolean) {
        toggleSwitch.isChecked = isChecked
    }

    fun initUI(labelText : String, textFont : GBSettingsFont, toggleColor : Int, selectedToggleColor : Int, isRtl : Boolean) {
        this.mainContainer.setIsRtl(isRtl)
        this.labelTextView.setGBSettingsFont(textFont)
        this.labelTextView.text = labelText

        // The first entry matches any state without state_checked and the second matches checked,
        // so colorValues and colorTrack pair index 0 with off and index 1 with on. A
        // ColorStateList picks the first matching entry, so this order decides which color
        // applies.
        val colorStates = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        val colorValues = intArrayOf(toggleColor, selectedToggleColor)

        // The track colors come from the same two colors through UiUtils.addOpacity with 0.5f,
        // which keeps each track color tied to the thumb color of the same state.
        val colorTrackOff = UiUtils.addOpacity(toggleColor, 0.5f)
        val colorTrackOn = UiUtils.addOpacity(selectedToggleColor, 0.5f)
        val colorTrack = intArrayOf(colorTrackOff, colorTrackOn)

        // The thumb and track are wrapped with DrawableCompat before tinting so that setTintList
        // also works on older platform versions.
        val drawableThumb = DrawableCompat.wrap(this.toggleSwitch.thumbDrawable)
        DrawableCompat.setTintList(drawableThumb, ColorStateList(colorStates, colorValues))

        val drawableTrack = DrawableCompat.wrap(this.toggleSwitch.trackDrawable)
        DrawableCompat.setTintList(drawableTrack, ColorStateList(colorStates, colorTrack))
    }
}
