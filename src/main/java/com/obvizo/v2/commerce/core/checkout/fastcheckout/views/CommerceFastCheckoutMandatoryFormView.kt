/*
 * Shows a fast-checkout form with company and VAT fields and pushes the values typed there into
 * the order LiveData of the view model. initUI styles both fields from the section's design
 * settings and takes the order LiveData from the view model. updateOrder then fills the visible
 * fields and keeps the order as the one being edited. While a field has focus, its watcher copies
 * the text into that order and calls updateOrderOnServer, which waits 1000 ms for typing to stop
 * before publishing. initUI must run first, because publishing reads the lateinit LiveData.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import appyness.clicfraicheur.GBCommerceModule.R
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

open class CommerceFastCheckoutMandatoryFormView : CommerceFastCheckoutBaseView {

    /**
     * All three constructors repeat these steps, since the non-null fields below have no
     * initializers and each constructor must assign them. The no-argument Handler binds to the
     * looper of the thread building the view.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)

        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)

        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)

        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)

        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)

        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)

        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    companion object {
        /**
         * Wait, in milliseconds, after the last keystroke before the edited order is published.
         */
        val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    var mMandatoryContainer : LinearLayout
    var mCompanyMandatoryTextField: GBProfileBasicField
    var mVatMandatoryTextField: GBProfileBasicField

    /**
     * Assigned only in initUI, and only when the view model exposes an order LiveData. Reading it
     * before then throws UninitializedPropertyAccessException.
     */
    lateinit var mOrderLiveData  : MutableLiveData<GBOrder>

    /**
     * Created once per view, so each field's textWatcherQueue receives a single, stable instance.
     */
    val mVatTextWatcher : TextWatcher
    val mCompanyTextWatcher : TextWatcher

    /**
     * Holds the pending delayed publish; updateOrderOnServer cancels it before scheduling a new
     * one.
     */
    val mUpdateOrderDelayHandler : Handler

    /**
     * Order being edited. updateOrder sets it, and the watchers mutate it in place rather than
     * copying it.
     */
    open var mCurrentOrder: GBOrder? = null

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // When the view model has no order LiveData, mOrderLiveData stays unassigned.
        mViewModel?.mOrderLiveData?.let {
            mOrderLiveData = mViewModel?.mOrderLiveData!!
        }

        setPadding(0,0 , 0, 0)

        // Both fields share one UIParams: a transparent background, the subtitle font for field
        // text, and the text font's color for labels and borders.
        val uiParamsField = GBAbsField.UIParams()

        val textSubtitleStyle = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val textStyle = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)


        uiParamsField.apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = textSubtitleStyle
            mLabelColor = textStyle.color
            mFieldBorderColor = textStyle.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }

        initCompanyField(uiParamsField)
        initVatField(uiParamsField)
    }


    private fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        // The company field is hidden before initField runs; the VAT field gets no such step.
        mCompanyMandatoryTextField.visibility = View.GONE

        // Like the VAT field, it falls back to OPTIONAL when the base infos are not loaded yet.
        mCompanyMandatoryTextField.initField(uiParamsField, mViewModel?.mCommerceBaseInfosLiveData?.value?.company_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL)

        mCompanyMandatoryTextField.setLabel(Languages.getShopCompany())
        mCompanyMandatoryTextField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        // The watcher goes into the container's textWatcherQueue rather than being added to the
        // EditText directly.
        mCompanyMandatoryTextField.editTextContainer.textWatcherQueue.add(mCompanyTextWatcher)

        // Removes horizontal padding while keeping the existing top and bottom padding.
        mCompanyMandatoryTextField.editTextContainer.backgroundView.setPadding(0, mCompanyMandatoryTextField.editTextContainer.backgroundView.paddingTop, 0, mCompanyMandatoryTextField.editTextContainer.backgroundView.paddingBottom)
    }

    private fun initVatField(uiParamsField: GBAbsField.UIParams) {
        // Uses vat_number_visibility from the loaded base infos, or OPTIONAL while they are null.
        val visibilityVatNumberCheckout = if (mViewModel?.mCommerceBaseInfosLiveData?.value != null) mViewModel?.mCommerceBaseInfosLiveData?.value!!.vat_number_visibility else GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        mVatMandatoryTextField.initField(uiParamsField, visibilityVatNumberCheckout)

        mVatMandatoryTextField.setLabel(Languages.getShopVatNumber())
        // Caps VAT input at 50 characters.
        mVatMandatoryTextField.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        mVatMandatoryTextField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        mVatMandatoryTextField.editTextContainer.textWatcherQueue.add(mVatTextWatcher)

        mVatMandatoryTextField.editTextContainer.backgroundView.setPadding(0, mVatMandatoryTextField.editTextContainer.backgroundView.paddingTop, 0, mVatMandatoryTextField.editTextContainer.backgroundView.paddingBottom)
    }

    /**
     * Only fields currently VISIBLE are touched: a value that Utils.isStringValid accepts is
     * written in, any other value clears the field, and hidden fields keep their content.
     * mCurrentOrder is replaced even when order is null, after which the watchers stop at their
     * null check.
     */
    fun updateOrder(order: GBOrder?) {
        order?.let {
            if (Utils.isStringValid(it.company) && mCompanyMandatoryTextField.visibility == VISIBLE)
                mCompanyMandatoryTextField.setText(it.company)
            else if (!Utils.isStringValid(it.company) && mCompanyMandatoryTextField.visibility == VISIBLE)
                mCompanyMandatoryTextField.editTextContainer.clearText()

            if (Utils.isStringValid(it.vatNumber) && mVatMandatoryTextField.visibility == VISIBLE)
                mVatMandatoryTextField.setText(it.vatNumber)
            else if (!Utils.isStringValid(it.vatNumber) && mVatMandatoryTextField.visibility == VISIBLE)
                mVatMandatoryTextField.editTextContainer.clearText()


        }

        mCurrentOrder = order
    }

    private fun onVatTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The focus check limits publishing to user typing; text set by updateOrder while
                // the field is unfocused sends nothing.
                if (mVatMandatoryTextField.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)

                    // Without a current order, the editing state is still flagged but nothing is
                    // sent.
                    if (mCurrentOrder == null) {
                        return
                    }

                    // Comparing with fieldData skips publishing when the text already matches the
                    // order.
                    if (mCurrentOrder!!.vatNumber != mVatMandatoryTextField.fieldData) {
                        mCurrentOrder!!.vatNumber = mVatMandatoryTextField.fieldData
                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }


    private fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            /**
             * Same flow as the VAT watcher, for the company value.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (mCompanyMandatoryTextField.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)

                    if (mCurrentOrder == null) {
                        return
                    }

                    if (mCurrentOrder!!.company != mCompanyMandatoryTextField.fieldData) {
                        mCurrentOrder!!.company = mCompanyMandatoryTextField.fieldData
                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }

    /**
     * Update the order livedata, with a postValue when called without delay.
     * With a delay, several text inputs in a row lead to a single update.
     */
    open fun updateOrderOnServer(withDelay : Boolean) {
        // Cancelling first restarts the timer on every call. For example, three characters typed
        // 300 ms apart produce one publish, 1000 ms after the last one. A hidden view cancels any
        // pending publish and then returns.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        if (visibility != VISIBLE)
            return

        // The editing state is reset as soon as an update is scheduled, not when it is published.
        mViewModel?.changeEditingFormState(false)


        if (withDelay) {
            mUpdateOrderDelayHandler.postDelayed({
                // Visibility is checked again when the delay ends, so hiding both fields in the
                // meantime drops the update.
                if (mCompanyMandatoryTextField.visibility == VISIBLE || mVatMandatoryTextField.visibility == VISIBLE) {
                    mCurrentOrder?.toUpdateOnServer = true
                    // The runnable runs on the handler's looper, so setValue is used here. If
                    // mCurrentOrder is null, null is published.
                    mOrderLiveData.value = mCurrentOrder
                }
            }, TIME_TO_UPDATE_MULTIPLE)
        } else {
            mCurrentOrder?.toUpdateOnServer = true
            // postValue may be called from any thread and delivers the value later on the main
            // thread.
            mOrderLiveData.postValue(mCurrentOrder)
        }
    }

    /**
     * Return the view of the form if it has a field error or null
     */
    fun getFieldViewWithError(fieldId: Int = -1) : View? {
        // A fieldId of -1 checks both fields and returns the company field first when both fail. A
        // specific id checks only that field, and any other id returns null.
        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1)
                && mCompanyMandatoryTextField.visibility == VISIBLE
                && !mCompanyMandatoryTextField.isFieldReadyToBeSent)
            return mCompanyMandatoryTextField
        else if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1)
                && mVatMandatoryTextField.visibility == VISIBLE
                && !mVatMandatoryTextField.isFieldReadyToBeSent)
            return mVatMandatoryTextField

        return null
    }

    fun displayFieldError(fieldId: Int = -1) {
        // Uses the same conditions as getFieldViewWithError. Because of the else-if, only one
        // field is animated per call even when both fail.
        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1)
                && mCompanyMandatoryTextField.visibility == VISIBLE
                && !mCompanyMandatoryTextField.isFieldReadyToBeSent) {
            mCompanyMandatoryTextField.animateFieldError(Languages.getShopErrorFieldRequired())

        } else if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1)
                && mVatMandatoryTextField.visibility == VISIBLE
                && !mVatMandatoryTextField.isFieldReadyToBeSent) {
            mVatMandatoryTextField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }
}
