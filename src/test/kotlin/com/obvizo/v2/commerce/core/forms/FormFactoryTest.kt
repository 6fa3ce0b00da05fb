/*
 * Builds form fields from the settings' "form" section through FormFactory and checks their types,
 * the JSON fragments they return, and their filled and validation rules. One test sets values on
 * every field type and joins the fragments into one object. Another replays the send flow, where
 * one failing field blocks sending. The last covers required, email and number rules, and the
 * checkout's profile field. Some tests edit the settings document, which is cleared after each
 * test.
 */
package com.obvizo.v2.commerce.core.forms

import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.CompoundButton
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBasic
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldDropdown
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldPrice
import com.obvizo.v2.commerce.core.forms.utils.FormFactory
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.forms.fields.GBFieldEmpty
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.FormsFieldType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FormFactoryTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds the field for fieldId in the "form" section, with the same fixed remaining arguments
     * for every field.
     */
    private fun field(fieldId: String) = FormFactory.createField(context, "form", fieldId, null, false, 0)

    /**
     * Checks every compound button, at any depth, whose text equals text exactly; other views are
     * skipped.
     */
    private fun View.check(text: String): Unit = when (this) {
        is CompoundButton -> if (this.text == text) isChecked = true else Unit
        is ViewGroup -> (0 until childCount).forEach { getChildAt(it).check(text) }
        else -> Unit
    }

    @After
    fun reloadSettings() {
        // Clears the settings document, which
        // requiredEmptyFieldsEmailsAndNumbersWithACommaFollowTheirRules edits.
        Settings.document = null
    }

    @Test
    fun buildsEachFieldTypeOfTheFormSectionAndReadsTheFormsData() {
        val ids = Settings.document!!.getJSONObject("sections").getJSONObject("form").getJSONObject("fields").keys().asSequence().toList()
        val fields = ids.associateWith { field(it) }
        // Each key in the form's fields yields a field whose type is that key upper-cased.
        fields.forEach { (id, field) -> assertEquals(FormsFieldType.valueOf(id.uppercase()), field.formsFieldType) }
        // Equal counts mean the section has exactly one field for each FormsFieldType.
        assertEquals(FormsFieldType.values().size, fields.size)
        // An id that is not in the section gives an empty field, not an exception.
        assertTrue(field("unknown") is GBFieldEmpty)
        // Names and websites are typed as text
        listOf("name", "website").forEach { assertEquals(InputType.TYPE_CLASS_TEXT, (fields.getValue(it) as GBMatFieldBasic).editText.editText.inputType and InputType.TYPE_MASK_CLASS) }

        (fields.getValue("name") as GBMatFieldBasic).setText("Ann \"Nan\" Lee")
        (fields.getValue("number") as GBMatFieldBasic).setText("3,5")
        (fields.getValue("dropdown") as GBMatFieldDropdown).spinner.setSelection(3)
        (fields.getValue("price") as GBMatFieldPrice).priceEditText.setText("12,50")
        // The radio and checkbox groups are chosen by their buttons' texts.
        fields.getValue("radio").check("Phone")
        fields.getValue("checkboxes").check("Shoes")

        // The fields' fragments make one JSON object; the break and the file field send nothing
        val data = JSONObject("{" + fields.values.map { it.getFieldData() }.filter { it.isNotEmpty() }.joinToString(",") + "}")
        assertEquals("Ann \"Nan\" Lee", data.getString("name"))
        // The number's comma becomes a point in its data, so "3,5" gives "3.5", while the price
        // keeps its comma.
        assertEquals("3.5", data.getString("number"))
        assertEquals("L", data.getString("dropdown"))
        assertEquals("12,50", data.getString("price"))
        // The date and time fields were not set, so these values come from the fields as built;
        // their parts are not zero-padded.
        assertEquals("2024-3-5", data.getString("date"))
        assertEquals("21:5", data.getString("time"))
        assertEquals("Phone", data.getString("radio"))
        assertEquals("[\"Shoes\"]", data.getJSONArray("checkboxes").toString())
        // The address field gives an object even when left empty, with an empty street.
        assertEquals("", data.getJSONObject("address").getString("street"))
        assertFalse(data.has("sectionbreak") || data.has("files"))
    }

    @Test
    fun readmeExampleSendsAFormWithAnOptionalFieldLeftEmptyButNotARequiredOneEmptyOrAWrongValue() {
        var sent: JSONObject? = null
        fun send(data: JSONObject) {
            // Records the object the form would send, so the test can see whether a send happened.
            sent = data
        }
        // The README's example, as written
        val form = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val fields = listOf("name", "mail", "number", "dropdown", "date").withIndex().associate { (i, id) ->
            id to FormFactory.createField(context, "form", id, null, i == 0, i).also { form.addView(it); FormFactory.setDefaultFieldValue(it) }
        }
        // On send: a required field left empty, or a filled field whose value is wrong, shakes; an empty optional one passes
        fun onSend() {
            // The first field in list order that fails wins: a filled field fails when its regex
            // check fails, and an empty one fails when the settings mark it required.
            val wrong = fields.entries.firstOrNull { (id, field) ->
                if (field.isFieldFilled()) !field.isRegexOK() else Settings.getGbsettingsSectionsFieldsIsrequired("form", id)
            }
            // Only that one field animates, and nothing is sent.
            if (wrong != null) wrong.value.animateFieldError()
            else send(JSONObject("{" + fields.values.map { it.getFieldData() }.filter { it.isNotEmpty() }.joinToString(",") + "}"))
        }

        // The name is empty and required, so this send is blocked.
        onSend()
        (fields.getValue("name") as GBMatFieldBasic).setText("Ann")
        (fields.getValue("mail") as GBMatFieldBasic).setText("ann@")
        // The name is now filled, but "ann@" fails the mail check, so nothing is sent.
        onSend()
        assertNull(sent)
        (fields.getValue("mail") as GBMatFieldBasic).setText("")
        // With the mail emptied and optional, the form sends; the other fields keep the defaults
        // set when they were built.
        onSend()
        assertEquals("Ann", sent!!.getString("name"))
    }

    @Test
    fun requiredEmptyFieldsEmailsAndNumbersWithACommaFollowTheirRules() {
        // "name" is required in the settings: empty, it is neither filled nor valid
        val name = field("name") as GBMatFieldBasic
        // Both checks must fail while the field is empty.
        assertFalse(name.isFieldFilled() || name.isRegexOK())
        name.setText("Ann")
        assertTrue(name.isFieldFilled() && name.isRegexOK())

        val mail = field("mail") as GBMatFieldBasic
        mail.setText("ann@")
        assertFalse(mail.isRegexOK())
        mail.setText("ann@shop.test")
        assertTrue(mail.isRegexOK())
        // Makes mail required in the settings, and a new field is built after the change.
        Settings.document!!.getJSONObject("sections").getJSONObject("form").getJSONObject("fields").getJSONObject("mail").put("isrequired", true)
        val requiredMail = field("mail") as GBMatFieldBasic
        requiredMail.setText("ann@")
        // Required or not, a malformed address fails.
        assertFalse(requiredMail.isRegexOK())

        val number = field("number") as GBMatFieldBasic
        number.setText("1,5")
        // A single comma counts as a decimal sign, but a second comma fails.
        assertTrue(number.isRegexOK())
        number.setText("1,5,0")
        assertFalse(number.isRegexOK())

        // The checkout's profile fields: empty is ready only when optional; text must pass the validators
        val email = GBProfileBasicField(context, null)
        email.initField(GBAbsField.UIParams(), true)
        // A profile field checks only the validators added to it, here an email validator.
        email.editTextContainer.inputValidators.add(GBEmailInputValidator())
        // Empty and required is not ready; a malformed address is not ready; a valid one is; and
        // an empty field becomes ready once it is optional.
        assertFalse(email.isFieldReadyToBeSent)
        email.setText("ann@")
        assertFalse(email.isFieldReadyToBeSent)
        email.setText("ann@shop.test")
        assertTrue(email.isFieldReadyToBeSent)
        email.setText("")
        email.setIsRequired(false)
        assertTrue(email.isFieldReadyToBeSent)
    }
}
