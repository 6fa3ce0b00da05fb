package com.obvizo.v2.core.common.views

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageView
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonViewsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun textViewTakesTheSizeAndColoursOfItsSettingsFont() {
        val textView = GBTextView(context)
        textView.setGBSettingsFont(GBSettingsFont("DejaVuSerif-Bold", 20f, Color.BLUE, Color.RED))
        assertNotEquals(Typeface.DEFAULT, textView.typeface)
        assertEquals(20f * context.resources.displayMetrics.scaledDensity, textView.textSize, 0.01f)
        assertEquals(Color.BLUE, textView.currentTextColor)
        textView.isSelected = true
        assertEquals(Color.RED, textView.currentTextColor)
    }

    @Test
    fun bannerShowsOnlyTheMessagesOfItsIdInTheColoursOfTheirType() {
        val checkout = BannerMessageView(context, null).setErrorBgColor(Color.MAGENTA)
        checkout.setTextColor(Color.YELLOW)
        checkout.setBannerId("checkout")
        val bag = BannerMessageView(context, null)
        bag.setBannerId("bag")

        BannerMessageManager.getInstance().displayMessage("checkout", BannerMessageManager.BannerMessageData("Card declined", BannerMessageManager.InfoBannerType.ERROR))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, checkout.visibility)
        assertEquals("Card declined", checkout.text.toString())
        assertEquals(Color.MAGENTA, (checkout.background as ColorDrawable).color)
        assertEquals(Color.YELLOW, checkout.currentTextColor)
        assertEquals(View.GONE, bag.visibility)

        BannerMessageManager.getInstance().displayMessage("checkout", BannerMessageManager.BannerMessageData("No slot left", BannerMessageManager.InfoBannerType.ORANGE_WARNING))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Color.parseColor("#FF9800"), (checkout.background as ColorDrawable).color)

        // API errors: the translation of the error's key, else the generic error with the code
        BannerMessageManager.getInstance().onAPIResponse("bag", ErrorAPIResponse(2016, null, "shop_error_field_required", null))
        BannerMessageManager.getInstance().onAPIResponse("checkout", null, "3002")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Languages.getShopErrorFieldRequired(), bag.text.toString())
        assertEquals(Languages.getShopErrorGeneric("3002"), checkout.text.toString())
        assertEquals(Color.MAGENTA, (checkout.background as ColorDrawable).color)
    }
}
