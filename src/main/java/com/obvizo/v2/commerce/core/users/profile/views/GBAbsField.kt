/*
 * Lays out a form field as a vertical stack: the label added at construction, then the field a
 * subclass adds, then an error text appended below on the first error. Subclasses call
 * applyUIParams to set the required flag, the label colour and the direction, and expose their
 * value through fieldData. animateFieldError shows a message and shakes the view.
 */
package com.obvizo.v2.commerce.core.users.profile.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout

import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * Base of the profile and checkout form fields: a label over the field, and under it an error message that a failed
 * check shows for a while, the field shaking.
 */
abstract class GBAbsField(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** The fields' style: their background, text font, label and border colours, and direction. */
    class UIParams {
        var mFieldBackgroundColor: Int = Color.TRANSPARENT
        var mFieldTextFont: GBSettingsFont = GBSettingsFont.Builder().build()
        var mLabelColor: Int = Color.BLACK
        var mFieldBorderColor: Int = Color.GRAY
        var mIsRtl: Boolean = false
    }

    private val labelTextView = GBTextView(context)
    private val errorTextView = GBTextView(context)
    /**
     * Set only by applyUIParams.
     */
    protected var mIsRequired = false

    init {
        orientation = VERTICAL
        addView(labelTextView)
        errorTextView.setTextColor(Color.RED)
    }

    /** The field's current value, "" when empty. */
    abstract val fieldData: String

    /** Styles the label and lays the field out. */
    protected fun applyUIParams(params: UIParams, isRequired: Boolean) {
        mIsRequired = isRequired
        labelTextView.setTextColor(params.mLabelColor)
        layoutDirection = if (params.mIsRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    fun setLabel(label: String?) {
        labelTextView.text = label
    }

    fun animateFieldError(message: String?) {
        // Added once, after the subclass's views, so the message sits under the field.
        if (errorTextView.parent == null) addView(errorTextView)
        errorTextView.text = message
        errorTextView.visibility = VISIBLE
        val shift = 8 * resources.displayMetrics.density
        // Moves 8 dp each way: at density 2 the view moves through 0, 16, -16, 8, -8 and 0 px over
        // 400 ms.
        ObjectAnimator.ofFloat(this, "translationX", 0f, shift, -shift, shift / 2, -shift / 2, 0f).setDuration(400).start()
        // The message hides after 2.5 s, while its view stays in the layout for the next error.
        postDelayed({ errorTextView.visibility = GONE }, 2_500L)
    }
}
