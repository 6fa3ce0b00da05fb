/*
 * Builds an address field out of five material edit texts and reports it as one JSON member.
 * initField has to run first. It adds the placeholder text, then one edit text per part in the
 * order street, extra, zipcode, city, country, then the instructions. The check, clear and data
 * methods all go through the addressParts map that initField fills.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings

import org.json.JSONObject

/**
 * Material address field: street, line 2, zip code, city and country. Its data is "id":{"street":"…",…}; a required
 * address needs all but line 2.
 */
class GBMatFieldAddress : GBMatFieldCommon {
    /**
     * Keeps insertion order and is keyed by the JSON names that the field's data uses.
     */
    private val addressParts = LinkedHashMap<String, GBMatEditText>()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)
        addText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired), false)
        mapOf("street" to Languages.getAddress(), "extra" to Languages.getAddressLine2(), "zipcode" to Languages.getPostalOrZipCode(),
                "city" to Languages.getCity(), "country" to Languages.getCountry()).forEach { (key, hint) ->
            val editText = GBMatEditText(context)
            editText.initDefaultMaterialTextFont()
            editText.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
            editText.setRTL(mIsRtl)
            editText.setHint(hint)
            editText.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
            addressParts[key] = editText
            addView(editText)
        }
        addText(mInstructions, true)
    }

    /**
     * A field that isn't required always passes. Before initField the map is empty, so a required
     * field passes too.
     */
    override fun isFieldFilled(): Boolean =
        !mIsRequired || addressParts.filterKeys { it != "extra" }.values.all { Utils.isStringValid(it.text) }

    override fun isRegexOK(): Boolean = true

    override fun animateFieldError() = processErrorTranslateAnimationWithView(this)

    override fun cleanField() = addressParts.values.forEach { it.clearText() }

    /**
     * Each part is trimmed: with mId "addr" this gives "addr":{"street":…,"extra":"",…}, a member
     * ready to sit inside the form's JSON object.
     */
    override fun getFieldData(): String = "\"$mId\":" + JSONObject(addressParts.mapValues { it.value.text.trim() } as Map<*, *>)
}
