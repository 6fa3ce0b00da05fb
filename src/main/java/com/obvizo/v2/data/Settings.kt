/*
 * Loads the settings document from the app's assets on first access and answers each settings
 * question with a lookup in it: top-level ids, then sections by id, then form fields by section
 * and field id. Section and field lookups give null on a null or unknown id, and each getter turns
 * that null into its default. The shared readers for enums, colours, fonts and buttons also serve
 * DesignSettings and WidgetsSettings.
 */
package com.obvizo.v2.data

import android.graphics.Color
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.data.SettingsConstants.FormsFieldType
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign
import com.obvizo.v2.data.SettingsConstants.ModuleType
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's settings, from the bundled assets/settings.json: the webzine id, the commerce API's base URL, the root
 * section and the sections by id (title, type, targets, RTL, checkout styles, form fields). Design values, widgets,
 * the navbar and the language strings are read from the same document. A missing value gives a neutral default.
 */
object Settings {

    /** The settings document, read on first use. A test may change it or set its own; null reads the file again. */
    var document: JSONObject? = null
        get() {
            // The file is read only while the field is null, so assigning null makes the next
            // access read it again.
            if (field == null) {
                // The whole asset is read into one string, and use closes the reader even when
                // reading fails. Invalid JSON throws JSONException.
                field = JSONObject(GBApplication.getAppContext().assets.open("settings.json").bufferedReader().use { it.readText() })
            }
            return field
        }

    /**
     * optString gives an empty string, never null, when the key is missing.
     */
    fun getWebzineid(): String = document!!.optString("webzineid")

    /** The commerce API's base URL: the shop stand-in's loopback address. */
    fun getCommerceApiBaseUrl(): String = document!!.optString("commerce_api_base_url")

    /** The section the app starts on. */
    fun getRootSectionId(): String = document!!.optString("root_section_id")

    /**
     * A null id is never the root, as the root id is never null; with no root_section_id, only an
     * empty id matches.
     */
    fun isSectionOnRoot(sectionId: String?): Boolean = sectionId == getRootSectionId()

    /**
     * Takes the first section of that type in the key order org.json gives; when there is none,
     * the result is an empty string.
     */
    fun getSectionIdForModule(type: ModuleType): String =
        sections().keys().asSequence().firstOrNull { getGbsettingsSectionsType(it) == type } ?: ""

    /** The section that shows the collection [collectionId], or null. */
    fun getCommerceSectionId(collectionId: String?): String? =
        sections().keys().asSequence().firstOrNull { section(it)?.optString("collection_id") == collectionId }

    /**
     * Gives null when missing, while the pretty title below gives an empty string.
     */
    fun getGbsettingsSectionsTitle(sectionId: String?): String? = section(sectionId)?.optString("title", null)

    fun getGbsettingsSectionsPrettytitle(sectionId: String?): String = section(sectionId)?.optString("prettytitle") ?: ""

    /**
     * An absent targets array gives an empty list.
     */
    fun getGbsettingsSectionsTargets(sectionId: String?): List<String> = section(sectionId)?.optJSONArray("targets").strings()

    /** A path that starts with "/" is on the commerce API's host, which serves the images. */
    fun getGbsettingsSectionsCollectionimage(sectionId: String?): GBSettingsImage =
        GBSettingsImage(section(sectionId)?.optString("collectionimage", null)?.let { if (it.startsWith("/")) getCommerceApiBaseUrl() + it else it })

    /**
     * enumOf matches the exact, case-sensitive constant name. A missing key reads as an empty
     * string, which matches no constant, so the type is null.
     */
    fun getGbsettingsSectionsType(sectionId: String?): ModuleType? = enumOf<ModuleType>(section(sectionId), "type")

    fun getGbsettingsSectionsIsrtl(sectionId: String?): Boolean = section(sectionId)?.optBoolean("isrtl") ?: false

    /**
     * Gives CENTER when the key is missing or names no constant.
     */
    fun getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId: String?): HorizontalAlign =
        enumOf<HorizontalAlign>(section(sectionId), "checkout_confirm_horizontalalign") ?: HorizontalAlign.CENTER

    /**
     * Gives transparent when missing, like every colour read without a default.
     */
    fun getGbsettingsSectionsCheckoutInfosErrorbannerbackgroundcolor(sectionId: String?): Int =
        color(section(sectionId), "checkout_infos_errorbannerbackgroundcolor")

    fun getGbsettingsSectionsCheckoutInfosErrorbannertextcolor(sectionId: String?): Int =
        color(section(sectionId), "checkout_infos_errorbannertextcolor")

    fun getGbsettingsSectionsCheckoutInfosTitlefont(sectionId: String?): GBSettingsFont = font(section(sectionId), "checkout_infos_titlefont")

    /**
     * Field lookups follow sections[sectionId].fields[fieldId]; a null field id gives null without
     * reading the section.
     */
    fun getGbsettingsSectionsFieldsFieldtype(sectionId: String?, fieldId: String?): FormsFieldType? =
        enumOf<FormsFieldType>(field(sectionId, fieldId), "fieldtype")

    /** A required field's placeholder ends with " *". */
    fun getGbsettingsSectionsFieldsPlaceholder(sectionId: String?, fieldId: String?, isRequired: Boolean): String? =
        field(sectionId, fieldId)?.optString("placeholder", null)?.let { if (isRequired) "$it *" else it }

    fun getGbsettingsSectionsFieldsPlaceholderontop(sectionId: String?, fieldId: String?): Boolean =
        field(sectionId, fieldId)?.optBoolean("placeholderontop") ?: false

    /**
     * Choices keep their array order.
     */
    fun getGbsettingsSectionsFieldsChoices(sectionId: String?, fieldId: String?): List<String> =
        field(sectionId, fieldId)?.optJSONArray("choices").strings()

    /**
     * The currency code and glyph are empty strings when missing.
     */
    fun getGbsettingsSectionsFieldsCurrencycode(sectionId: String?, fieldId: String?): String =
        field(sectionId, fieldId)?.optString("currencycode") ?: ""

    fun getGbsettingsSectionsFieldsCurrencyglyph(sectionId: String?, fieldId: String?): String =
        field(sectionId, fieldId)?.optString("currencyglyph") ?: ""

    /** "yyyy-MM-dd" */
    fun getGbsettingsSectionsFieldsDefaultdate(sectionId: String?, fieldId: String?): String? =
        field(sectionId, fieldId)?.optString("defaultdate", null)

    /** In the pattern of Languages.getGB_DATEHOUR() */
    fun getGbsettingsSectionsFieldsDefaulttime(sectionId: String?, fieldId: String?): String? =
        field(sectionId, fieldId)?.optString("defaulttime", null)

    /**
     * A field is optional unless the key is true.
     */
    fun getGbsettingsSectionsFieldsIsrequired(sectionId: String?, fieldId: String?): Boolean =
        field(sectionId, fieldId)?.optBoolean("isrequired") ?: false

    /** The text under a form field. */
    fun getGbsettingsSectionsFieldsInstructions(sectionId: String?, fieldId: String?): String? =
        field(sectionId, fieldId)?.optString("instructions", null)

    /** A form section's design: the fonts of the fields' labels and instructions, their border and text colours. */
    fun getGbsettingsSectionsFormTextfont(sectionId: String?): GBSettingsFont = font(section(sectionId), "form_textfont")

    fun getGbsettingsSectionsFormSubtitlefont(sectionId: String?): GBSettingsFont = font(section(sectionId), "form_subtitlefont")

    /**
     * Unlike most colours here, the field border falls back to gray and the field text to black.
     */
    fun getGbsettingsSectionsFormFieldbordercolor(sectionId: String?): Int = color(section(sectionId), "form_fieldbordercolor", Color.GRAY)

    fun getGbsettingsSectionsFormFieldtextcolor(sectionId: String?): Int = color(section(sectionId), "form_fieldtextcolor", Color.BLACK)

    /**
     * A document without "sections" acts as one with no sections.
     */
    private fun sections(): JSONObject = document!!.optJSONObject("sections") ?: JSONObject()

    /**
     * This internal lookup is also where DesignSettings' design reads start.
     */
    internal fun section(sectionId: String?): JSONObject? = sectionId?.let { sections().optJSONObject(it) }

    private fun field(sectionId: String?, fieldId: String?): JSONObject? =
        fieldId?.let { section(sectionId)?.optJSONObject("fields")?.optJSONObject(it) }

    /**
     * Each element goes through getString in order; a null array gives an empty list.
     */
    private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else (0 until length()).map { getString(it) }

    // The readers that the settings objects share. Colours are "#RRGGBB" or "#AARRGGBB".

    internal inline fun <reified T : Enum<T>> enumOf(json: JSONObject?, key: String): T? =
        json?.optString(key)?.let { name -> enumValues<T>().firstOrNull { it.name == name } }

    /**
     * Color.parseColor reads the string, for example "#FF0000" as opaque red or "#80FF0000" as
     * half-transparent red, and throws IllegalArgumentException on a malformed value. A missing
     * key gives the default.
     */
    internal fun color(json: JSONObject?, key: String, default: Int = Color.TRANSPARENT): Int =
        json?.optString(key, null)?.let { Color.parseColor(it) } ?: default

    /** A fresh font on each call, as callers change its colours. */
    internal fun font(json: JSONObject?, key: String): GBSettingsFont {
        // A missing font object leaves every value at its default: no name, size 14 and black.
        val font = json?.optJSONObject(key)
        val color = color(font, "color", Color.BLACK)
        // The selected colour falls back to the font's own colour, so {"color": "#FF0000"} gives
        // red for both, at size 14.
        return GBSettingsFont(font?.optString("name", null), font?.optDouble("size", 14.0)?.toFloat() ?: 14f, color, color(font, "selectedcolor", color))
    }

    internal fun button(json: JSONObject?, key: String): GBSettingsButton {
        val button = json?.optJSONObject(key)
        // The button's font is its nested "font" object, read with the same defaults, and the
        // corner radius is 0 when missing.
        return GBSettingsButton(color(button, "backgroundcolor"), color(button, "bordercolor"), button?.optInt("cornerradius") ?: 0, font(button, "font"))
    }
}
