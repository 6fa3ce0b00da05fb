/*
 * Enum constants whose names must match the strings in settings.json exactly, as Settings.enumOf
 * compares names case-sensitively; an unmatched string gives null.
 */
package com.obvizo.v2.data

/** The values that settings.json gives by name. */
object SettingsConstants {

    enum class FormsFieldType {
        SINGLE_LINE, MAIL, NAME, PHONE, WEBSITE, NUMBER, PARAGRAPH, SECTIONBREAK,
        RADIO, CHECKBOXES, DROPDOWN, DATE, TIME, PRICE, ADDRESS, FILES
    }

    enum class HorizontalAlign { LEFT, RIGHT, CENTER }

    /**
     * A section's type; getSectionIdForModule finds the first section of each type.
     */
    enum class ModuleType { CLICKTO, COMMERCE_BAG, COMMERCE_COLLECTIONLIST }

    /** A section's layout: the collections list's rows, the bag's standard or fast checkout. */
    enum class TemplateType { COMMERCE_COLLECTIONS_CLASSIC, COMMERCE_COLLECTIONS_VISUAL, COMMERCE_BAG_CLASSIC, COMMERCE_BAG_FASTCHECKOUT }

    enum class ThumbFormat { SQUARE }
}
