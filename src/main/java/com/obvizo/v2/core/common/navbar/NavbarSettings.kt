package com.obvizo.v2.core.common.navbar

import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

/** A section's navbar design, from settings.json. */
object NavbarSettings {
    /** Where the navbar's title stands: CENTER centres it. */
    fun getGbsettingsSectionsNavbarHorizontalalign(sectionId: String?): HorizontalAlign =
        Settings.enumOf<HorizontalAlign>(Settings.section(sectionId), "navbar_horizontalalign") ?: HorizontalAlign.LEFT
}
