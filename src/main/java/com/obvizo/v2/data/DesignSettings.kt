/*
 * Reads design values from sections[sectionId].design[type name] of the settings document through
 * the shared readers in Settings, so each getter is one key lookup with that reader's default. The
 * getters are grouped by screen: checkout confirmation, checkout information, order summary,
 * classic and visual collection rows, then values shared by both types. A missing section, design
 * block or key never throws. Colours fall back to transparent, opacities to 1, fonts to black at
 * size 14, and buttons to transparent with no corner radius. The template falls back to
 * COMMERCE_COLLECTIONS_CLASSIC for both design types, the bag included.
 */
package com.obvizo.v2.data

import com.obvizo.v2.data.SettingsConstants.TemplateType
import com.obvizo.v2.data.SettingsConstants.ThumbFormat
import org.json.JSONObject

/**
 * A section's design values, from its "design" block for the module's design type in settings.json. Colours are
 * Ints, opacities 0..1, fonts and buttons fresh objects on each call; a missing value gives a neutral default.
 */
object DesignSettings {

    /**
     * Each constant's name is used as is as the key under "design", so renaming a constant changes
     * which block is read.
     */
    enum class DesignType { COMMERCE_BAG, COMMERCE_COLLECTIONLIST }

    /**
     * A null or unknown section id, or a section without this type's block, gives null, which
     * every reader below turns into its default.
     */
    private fun design(sectionId: String?, type: DesignType): JSONObject? =
        Settings.section(sectionId)?.optJSONObject("design")?.optJSONObject(type.name)

    /**
     * Goes through Settings.color with no default given, so a missing key gives transparent.
     */
    private fun color(sectionId: String?, type: DesignType, key: String) = Settings.color(design(sectionId, type), key)
    /**
     * The value is read as a double and narrowed to Float. A missing block or key, or a value that
     * is not a number, gives 1, fully opaque; for example, 0.5 stays 0.5.
     */
    private fun opacity(sectionId: String?, type: DesignType, key: String) = design(sectionId, type)?.optDouble(key, 1.0)?.toFloat() ?: 1f
    /**
     * Each call builds a new font object, so a caller that changes its colours alters no other
     * caller's font.
     */
    private fun font(sectionId: String?, type: DesignType, key: String) = Settings.font(design(sectionId, type), key)
    /**
     * A missing button gives transparent colours, a corner radius of 0 and the default font.
     */
    private fun button(sectionId: String?, type: DesignType, key: String) = Settings.button(design(sectionId, type), key)

    /**
     * The checkout confirmation screen: its list background, three text fonts and the button that
     * leads home.
     */
    fun getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_confirm_listbackgroundcolor")
    fun getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId: String?, type: DesignType) = font(sectionId, type, "checkout_confirm_titlefont")
    fun getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId: String?, type: DesignType) = font(sectionId, type, "checkout_confirm_subtitlefont")
    fun getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId: String?, type: DesignType) = font(sectionId, type, "checkout_confirm_textfont")
    fun getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId: String?, type: DesignType) = button(sectionId, type, "checkout_confirm_homebutton")

    /**
     * The checkout information screen: these values style its list, text, hints, toggles, option
     * rows, payment field and buttons.
     */
    fun getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_listbackgroundcolor")
    fun getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId: String?, type: DesignType) = opacity(sectionId, type, "checkout_infos_listbackgroundopacity")
    fun getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId: String?, type: DesignType) = font(sectionId, type, "checkout_infos_titlefont")
    fun getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId: String?, type: DesignType) = font(sectionId, type, "checkout_infos_blocktitlefont")
    fun getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId: String?, type: DesignType) = font(sectionId, type, "checkout_infos_subtitlefont")
    fun getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId: String?, type: DesignType) = font(sectionId, type, "checkout_infos_textfont")
    fun getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_hintcolor")
    /**
     * The unselected and selected toggle colours are separate keys, and neither falls back to the
     * other, so a missing selected colour gives transparent.
     */
    fun getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_togglecolor")
    fun getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_toggleselectedcolor")
    fun getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_optionbordercolor")
    fun getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_optionbackgroundcolor")
    /**
     * An option row's background when it is selected; the unselected one is the key above, and
     * each gives transparent when missing.
     */
    fun getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_optionselectedbackgroundcolor")
    fun getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_optionradiocolor")
    fun getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_titleoptioncolor")
    fun getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_titleoptionselectedcolor")
    fun getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_textoptioncolor")
    fun getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_paymentfieldtextcolor")
    fun getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_infos_buttonbackgroundcolor")
    /**
     * The modify, modify-card and apply buttons each read a whole button object: colours, corner
     * radius and font.
     */
    fun getGbsettingsSectionsDesignCheckoutInfosModifybutton(sectionId: String?, type: DesignType) = button(sectionId, type, "checkout_infos_modifybutton")
    fun getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(sectionId: String?, type: DesignType) = button(sectionId, type, "checkout_infos_modifycardbutton")
    fun getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId: String?, type: DesignType) = button(sectionId, type, "checkout_infos_applybutton")

    /**
     * The order summary's list background colour and its separate opacity.
     */
    fun getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "checkout_order_listbackgroundcolor")
    fun getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(sectionId: String?, type: DesignType) = opacity(sectionId, type, "checkout_order_listbackgroundopacity")

    /**
     * The classic collection rows: list background and opacity, separator colour, thumbnail format
     * and title font.
     */
    fun getGbsettingsSectionsDesignClassicListbackgroundcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "classic_listbackgroundcolor")
    fun getGbsettingsSectionsDesignClassicListbackgroundopacity(sectionId: String?, type: DesignType) = opacity(sectionId, type, "classic_listbackgroundopacity")
    fun getGbsettingsSectionsDesignClassicSeparatorcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "classic_separatorcolor")
    /**
     * An unknown or missing format name gives SQUARE, the only value defined.
     */
    fun getGbsettingsSectionsDesignClassicThumbformat(sectionId: String?, type: DesignType): ThumbFormat =
        Settings.enumOf<ThumbFormat>(design(sectionId, type), "classic_thumbformat") ?: ThumbFormat.SQUARE
    fun getGbsettingsSectionsDesignClassicTitlefont(sectionId: String?, type: DesignType) = font(sectionId, type, "classic_titlefont")

    /**
     * The visual collection rows. The effect-image flag below gives false when missing, and its
     * gradient colour gives transparent.
     */
    fun getGbsettingsSectionsDesignVisualListbackgroundcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "visual_listbackgroundcolor")
    fun getGbsettingsSectionsDesignVisualListbackgroundopacity(sectionId: String?, type: DesignType) = opacity(sectionId, type, "visual_listbackgroundopacity")
    fun getGbsettingsSectionsDesignVisualTitlefont(sectionId: String?, type: DesignType) = font(sectionId, type, "visual_titlefont")
    /** Whether the picture gets a gradient under its title. */
    fun getGbsettingsSectionsDesignVisualEffectimage(sectionId: String?, type: DesignType): Boolean = design(sectionId, type)?.optBoolean("visual_effectimage") ?: false
    /** The colour of that gradient. */
    fun getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(sectionId: String?, type: DesignType) = color(sectionId, type, "visual_effectimagebackgroundcolorgradient")

    /**
     * Values shared by both design types, read from the same design block as the rest.
     */
    fun getGbsettingsSectionsDesignListbackgroundcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "listbackgroundcolor")
    fun getGbsettingsSectionsDesignSeparatorcolor(sectionId: String?, type: DesignType) = color(sectionId, type, "separatorcolor")
    /**
     * Gives null, not an empty string, when the page title is missing.
     */
    fun getGbsettingsSectionsDesignPagetitle(sectionId: String?, type: DesignType): String? = design(sectionId, type)?.optString("pagetitle", null)
    fun getGbsettingsSectionsDesignPagetitlefont(sectionId: String?, type: DesignType) = font(sectionId, type, "pagetitlefont")
    /**
     * The close icon of a popup; it gives transparent when missing, like every colour here.
     */
    fun getGbsettingsSectionsDesignClosePopupIconColor(sectionId: String?, type: DesignType) = color(sectionId, type, "closepopupiconcolor")
    /** The collections list's rows (classic or visual), the bag's checkout (classic or fast). */
    fun getGbsettingsSectionsDesignTemplate(sectionId: String?, type: DesignType): TemplateType =
        Settings.enumOf<TemplateType>(design(sectionId, type), "template") ?: TemplateType.COMMERCE_COLLECTIONS_CLASSIC
}
