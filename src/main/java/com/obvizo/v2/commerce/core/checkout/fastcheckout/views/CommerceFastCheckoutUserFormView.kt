/*
 * Narrows the shared checkout address form by hiding the fields that hiddenFields returns, which
 * subclasses override. Those fields can't be typed in. A watcher on every visible field therefore
 * copies into them, at each keystroke, the current form data's names (when the names are hidden)
 * and the order's phone.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField

/**
 * The fast checkout's delivery address: the standard address form without the names, e-mail and phone, which the user
 * details row holds. The standard form reads every field back into the address and the phone into the order, so the
 * hidden fields first take the values that the address and the order hold.
 */
open class CommerceFastCheckoutUserFormView(context: Context, attrs: AttributeSet?) : CommerceCheckoutUserFormView(context, attrs) {

    init {
        val hiddenFields = hiddenFields()
        hiddenFields.forEach { it.visibility = GONE }
        val hiddenFieldsUpdate = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Returns while mIsUpdatingContent is set, so the writes below, and any fill that
                // sets the flag, don't run this again.
                if (mIsUpdatingContent) return
                mIsUpdatingContent = true
                // The name copy happens only when the names are among the hidden fields.
                if (firstNameField in hiddenFields) {
                    firstNameField.setText(getCurrentUserFormData().firstName)
                    lastNameField.setText(getCurrentUserFormData().lastName)
                }
                phoneNumberField.setText(mOrderLiveData.value?.phone)
                mIsUpdatingContent = false
            }
        }
        // Only visible fields get the watcher; putting the names in hiddenFields both removes them
        // here and turns on the name copy above.
        listOf(firstNameField, lastNameField, companyField, vatNumberField, addressField, address2Field, zipcodeField, cityField)
            .filter { it !in hiddenFields }.forEach { it.editText.addTextChangedListener(hiddenFieldsUpdate) }
    }

    /**
     * Called from init, before a subclass's own initialization, so an override must return only
     * fields of this form.
     */
    protected open fun hiddenFields(): List<GBProfileBasicField> = listOf(firstNameField, lastNameField, emailField, phoneNumberField)
}
