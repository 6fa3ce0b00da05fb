package com.obvizo.v2.data

import android.graphics.Color
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.TemplateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun bagSectionDesignAndStringsComeFromTheBundledFile() {
        val bag = Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG)
        assertEquals(TemplateType.COMMERCE_BAG_CLASSIC, DesignSettings.getGbsettingsSectionsDesignTemplate(bag, DesignType.COMMERCE_BAG))
        val font = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(bag, DesignType.COMMERCE_BAG)
        assertEquals(Color.parseColor("#212121"), font.color)
        assertNotNull(font.getTypeface(GBApplication.getAppContext()))
        // Callers recolour the font they get: the next call still gives the settings' colour.
        font.color = Color.RED
        assertEquals(Color.parseColor("#212121"), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(bag, DesignType.COMMERCE_BAG).color)
        assertEquals("Order 1042", Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]", "1042"))
        assertEquals(listOf("lookbook", "shirts", "shoes"), Settings.getGbsettingsSectionsTargets(Settings.getRootSectionId()))
    }

    @Test
    fun unknownSectionsAndMissingKeysGiveNeutralDefaults() {
        assertEquals(TemplateType.COMMERCE_COLLECTIONS_CLASSIC, DesignSettings.getGbsettingsSectionsDesignTemplate("none", DesignType.COMMERCE_COLLECTIONLIST))
        assertEquals(Color.BLACK, DesignSettings.getGbsettingsSectionsDesignClassicTitlefont(null, DesignType.COMMERCE_COLLECTIONLIST).color)
        assertNull(Settings.getGbsettingsSectionsType("none"))
        assertTrue(Settings.getGbsettingsSectionsTargets("none").isEmpty())
        assertFalse(Settings.getGbsettingsSectionsIsrtl("bag"))
        assertNull(Settings.getCommerceSectionId("999"))
        assertEquals("Failed", Languages.getLanguageString("no_such_key", "Failed"))
        assertEquals("Email *", Settings.getGbsettingsSectionsFieldsPlaceholder("form", "mail", true))
    }
}
