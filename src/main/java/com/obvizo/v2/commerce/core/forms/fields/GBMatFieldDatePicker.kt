/*
 * Shows a date on the inherited picker button and lets the user change it through a dialog,
 * keeping the chosen day in one Calendar. initField creates that Calendar at the current moment,
 * replaces it with the configured default date when that parses, then displays it. The click
 * handler, refreshData and getFieldData all read that same Calendar through !!, so they depend on
 * initField having run first.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.data.Settings

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Material date picker field
 */
class GBMatFieldDatePicker : GBMatFieldBasePicker {
    var mCurrentDate: Calendar? = null

    constructor(context: Context?) : super(context) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        mCurrentDate = Calendar.getInstance()

        val defaultDate = Settings.getGbsettingsSectionsFieldsDefaultdate(sectionId, fieldId)
        if (Utils.isStringValid(defaultDate)) {
            try {
                // The pattern expects a four-digit year, month and day separated by hyphens. A
                // string that fails to parse leaves the current moment in place.
                val formatter = SimpleDateFormat("yyyy'-'MM'-'dd")
                mCurrentDate?.setTime(formatter.parse(defaultDate))
            } catch (e: Exception) {
                // Fail to parse the string (wrong string format)
            }

        }

        refreshDateDisplay()
    }

    /**
     * Refresh the view when the date change
     */
    private fun refreshDateDisplay() {
        // The display uses the default locale's medium date style, while getFieldData sends a
        // numeric year-month-day form.
        pickerButton.setText(DateFormat.getDateInstance().format(Date(mCurrentDate!!.timeInMillis)))
    }

    /**
     * Update the date state when the user selects a date
     */
    private fun refreshCalendar(year: Int, month: Int, day: Int) {
        // The month is zero-based as the dialog delivers it, matching Calendar's own numbering.
        this.mCurrentDate!!.set(year, month, day)
    }

    override fun managePickerButtonClick() {
        // The listener is set on this whole field view, and each click opens a dialog preset to
        // the stored date.
        setOnClickListener {
            val datePicker = DatePickerDialog(context, { view, year, month, dayOfMonth ->
                refreshCalendar(year, month, dayOfMonth)
                refreshDateDisplay()
            },
                    mCurrentDate!!.get(Calendar.YEAR),
                    mCurrentDate!!.get(Calendar.MONTH),
                    mCurrentDate!!.get(Calendar.DAY_OF_MONTH))
            datePicker.show()
        }
    }

    override fun refreshData() {
        refreshDateDisplay()
    }

    fun formatToJson(data: String?): String {
        return "\"" + mId + "\":" + "\"" + data + "\""
    }

    override fun getFieldData(): String {
        val year = mCurrentDate!!.get(Calendar.YEAR)
        // Calendar months start at 0, so the +1 gives the usual month number. There is no zero
        // padding: month index 2 and day 7 produce "-3-7" after the year.
        val month = mCurrentDate!!.get(Calendar.MONTH) + 1
        val day = mCurrentDate!!.get(Calendar.DAY_OF_MONTH)

        return formatToJson(year.toString() + "-" + month + "-" + day)
    }
}
