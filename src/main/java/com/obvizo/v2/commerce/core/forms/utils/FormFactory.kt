/*
 * Builds form field views from the settings of a section and field, then offers two helpers that
 * act on views already built. createField reads the configured field type, creates the matching
 * material field, applies per-type setup, runs initField and may zero the vertical padding.
 * setDefaultFieldValue and refreshDisplayedContent accept any View and do nothing unless its
 * runtime type matches.
 */
package com.obvizo.v2.commerce.core.forms.utils

import android.content.Context
import android.view.View
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldAddress
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBasic
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBreak
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldCheckboxes
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldCommon
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldDatePicker
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldDropdown
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldFile
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldPrice
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldRadio
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldTimePicker
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.fields.GBFieldEmpty
import com.obvizo.v2.core.forms.fields.GBFieldFile
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.FormsFieldType

/**
 * Class that instantiates the ObviZo form fields in the same way.
 */
class FormFactory {
    companion object {
        /**
         * Factory method to create a new form field with a specific content.
         *
         * @param c : current context
         * @param sectionId : the id of the section holding the field
         * @param fieldId : the id of the field
         * @param formFileFieldListener : the file listener to initiate the registering tasks
         * @param isFirstField : first field to ignore top and bottom padding
         * @param index : the child id given to basic fields
         * @return : the generated field
         */
        fun createField(c: Context,
                        sectionId: String,
                        fieldId: String,
                        formFileFieldListener: GBFieldFile.FormFileFieldListener?,
                        isFirstField: Boolean,
                        index: Int): GBFieldCommon {
            // The per-type setup in apply runs before initField in also, so the child index and
            // file listener are already set when the field initializes. Any type not listed,
            // including section types without a material field, falls back to GBFieldEmpty, which
            // still gets initField.
            val field = when (Settings.getGbsettingsSectionsFieldsFieldtype(sectionId, fieldId)) {
                FormsFieldType.SINGLE_LINE,
                FormsFieldType.MAIL,
                FormsFieldType.NAME,
                FormsFieldType.PHONE,
                FormsFieldType.WEBSITE,
                FormsFieldType.NUMBER,
                FormsFieldType.PARAGRAPH ->
                    GBMatFieldBasic(c).apply {
                        // Only the basic text types receive the index as a child id; no other type
                        // is given it.
                        this.setChildId(index)
                    }
                FormsFieldType.SECTIONBREAK -> GBMatFieldBreak(c)
                FormsFieldType.RADIO -> GBMatFieldRadio(c)
                FormsFieldType.CHECKBOXES -> GBMatFieldCheckboxes(c)
                FormsFieldType.DROPDOWN -> GBMatFieldDropdown(c)
                FormsFieldType.DATE -> GBMatFieldDatePicker(c)
                FormsFieldType.TIME -> GBMatFieldTimePicker(c)
                FormsFieldType.PRICE -> GBMatFieldPrice(c)
                FormsFieldType.ADDRESS -> GBMatFieldAddress(c)
                FormsFieldType.FILES -> GBMatFieldFile(c).apply {
                    // The listener is passed through as given, even when it is null.
                    this.setFormFieldListener(formFileFieldListener)
                }
                else -> GBFieldEmpty(c)
            }.also { it.initField(sectionId, fieldId) }

            // This runs after initField, so it overrides any padding initField added. For example,
            // a first radio field whose initField added the border padding on every side keeps it
            // left and right, but top and bottom become 0.
            if (isFirstField) {
                field.setPadding(field.paddingLeft,
                        0,
                        field.paddingRight,
                        0)
            }

            return field
        }

        fun setDefaultFieldValue(formField: View) {
            if(formField is GBMatFieldBasic) {
                val currentText = formField.basicEditText.text.toString()
                // Prefilling happens only for a logged-in user and only when the text is not valid
                // per Utils.isStringValid, so anything already typed is never overwritten.
                if(GBApiUserManager.instance().isLoggedIn && !Utils.isStringValid(currentText)) {
                    // Only mail and name fields are prefilled; every other basic type is left
                    // unchanged.
                    when(formField.formsFieldType) {
                        FormsFieldType.MAIL -> formField.setText(GBAppUser.instance().email)
                        FormsFieldType.NAME -> formField.setText(GBAppUser.instance().displayName)
                        else -> Unit
                    }
                }
            }
        }

        fun refreshDisplayedContent(formField: View) {
            // Views that are not GBMatFieldCommon, such as GBFieldEmpty, are ignored.
            if(formField is GBMatFieldCommon) {
                formField.refreshDisplayedContent()
            }
        }
    }
}
