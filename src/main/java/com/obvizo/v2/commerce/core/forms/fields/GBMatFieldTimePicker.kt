package com.obvizo.v2.commerce.core.forms.fields

import android.app.TimePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Needed for the unused view parameter of the time-set callback.
 */
@Suppress("UNUSED_PARAMETER")
class GBMatFieldTimePicker : GBMatFieldBasePicker {
    /**
     * Null until initField runs; the display, time and data methods dereference it with !!, so
     * they must only be called after init.
     */
    var mCurrentDate: Calendar? = null

    /**
     * Constructor method to instantiate the Time Picker ObviZo Field
     * @param context : current context
     */
    constructor(context: Context?) : super(context) {}

    /**
     * Constructor method to instantiate the Time Picker ObviZo Field
     * @param context : current context
     * @param attrs : field characteristics
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    /**
     * Constructor method to instantiate the Time Picker ObviZo Field
     * @param context : current context
     * @param attrs : field characteristics
     * @param defStyleAttr : field layout characteristics, referenced in a specific file
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * This method has to be implemented to initiate the field in the form.
     */
    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)
        // Starts at the current time, which stays in place when there is no default or it fails to
        // parse.
        mCurrentDate = Calendar.getInstance()
        val defaultValue: String? = Settings.getGbsettingsSectionsFieldsDefaulttime(sectionId, fieldId)

        /**
         * Here we check if there is a default value set and we try to parse it
         * with the expected format. By default the corresponding calendar is set to the current date.
         */
        if (Utils.isStringValid(defaultValue)) {
            try {
                val sdf = SimpleDateFormat(Languages.getGB_DATEHOUR())
                // A parse failure is swallowed and keeps the current time; the pattern is the same
                // one used for display.
                mCurrentDate?.time = sdf.parse(defaultValue)
            } catch (e: Exception) {
            }
        }
        refreshTimeDisplay()
    }

    /**
     * This method refreshes the text displayed in the button.
     */
    private fun refreshTimeDisplay() {
        val sdf = SimpleDateFormat(Languages.getGB_DATEHOUR())
        pickerButton.setText(sdf.format(Date(mCurrentDate!!.timeInMillis)))
    }

    /**
     * This method refreshes the user selected time in the calendar.
     */
    private fun refreshTime(hourOfDay: Int, minute: Int) {
        // Only hour and minute change; the date and seconds set by the default or by init stay as
        // they were.
        mCurrentDate!!.set(Calendar.HOUR_OF_DAY, hourOfDay)
        mCurrentDate!!.set(Calendar.MINUTE, minute)
    }

    /**
     * This method has to be implemented to specify the display behaviour
     * when the button is clicked.
     */
    override fun managePickerButtonClick() {
        setOnClickListener(View.OnClickListener {
            // Open the dialog on the currently selected time
            val current: Calendar = mCurrentDate ?: Calendar.getInstance()
            val timePicker = TimePickerDialog(context, { view, hourOfDay, minute ->
                refreshTime(hourOfDay, minute)
                refreshTimeDisplay()
            }, current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), !Languages.getGB_DATEHOUR().contains("a"))
            timePicker.show()
        })
    }

    override fun refreshData() {
        refreshTimeDisplay()
    }

    /**
     * A method to merge field data
     * @param data : the field data in string format
     * @return : a cooked json string
     */
    protected fun formatToJson(data: String): String {
        return "\"" + mId + "\":\"" + data + "\""
    }

    /**
     * This method has to be implemented to return the field data in json format.
     * @return json string of the field
     */
    override fun getFieldData(): String {
        // Hour is always 0–23 and the minute is not zero-padded, so 9:05 PM gives "21:5", written
        // as "<mId>":"21:5".
        val hourOfDay: Int = mCurrentDate!!.get(Calendar.HOUR_OF_DAY)
        return formatToJson(hourOfDay.toString() + ":" + mCurrentDate!!.get(Calendar.MINUTE))
    }
}
