/*
 * Fills the order-detail cell style after the base parameters. The direction comes from the list's
 * own section, but the fonts always come from the bag module's section with the bag design type,
 * whichever section asked.
 */
package com.obvizo.v2.commerce.core.users.profile

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * Style of the order-detail cells: the subtitle and text fonts of the shop's (bag section's) checkout design, and the
 * direction of the list's section.
 */
class OrderUIParameters : CommonListCellBaseUIParameters() {
    /**
     * Default builder fonts until generateParameters runs.
     */
    var mSubtitleFont: GBSettingsFont = GBSettingsFont.Builder().build()
    var mInfosFont: GBSettingsFont = GBSettingsFont.Builder().build()

    override fun generateParameters(sectionId: String?): OrderUIParameters {
        // Runs first, so the values set below win over anything the base sets.
        super.generateParameters(sectionId)
        val type = DesignSettings.DesignType.COMMERCE_BAG
        val bagSectionId = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        mSubtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(bagSectionId, type)
        mInfosFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(bagSectionId, type)
        return this
    }
}
