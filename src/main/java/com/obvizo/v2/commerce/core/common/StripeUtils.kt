/*
 * Maps a card brand name to a drawable from the app's resources. It loads the drawable with the
 * application context, so no view or activity is needed to call it.
 */
package com.obvizo.v2.commerce.core.common

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import appyness.clicfraicheur.R
import com.obvizo.v2.GBApplication

object StripeUtils {

    /** A card brand's icon: "Multi" is the one for any card; there is none for the others. */
    fun getSvgBrandIcon(brand: String): Drawable? =
        if (brand == "Multi") ContextCompat.getDrawable(GBApplication.getAppContext(), R.drawable.commerce_card_brand_multi) else null
}
