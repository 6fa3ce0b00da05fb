/*
 * An AppCompatEditText with a separate style holder: UIParams starts with a grey border colour and
 * no font, and callers fill it in.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * The app's edit field; UIParams holds its style.
 */
class GBEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    class UIParams {
        var mFieldBorderColor: Int = Color.GRAY
        var mFieldTextFont: GBSettingsFont? = null
    }
}
