/*
 * Renders a checkout form with three order fields (company, VAT number and phone), styles them
 * from the section design settings and takes each field's visibility rule from the view model's
 * commerce base infos. initUI must run first, because it binds mOrderLiveData, which the phone
 * field and every later publish rely on. Typing in a focused field copies its text into
 * mCurrentOrder and calls updateOrderOnServer. That method debounces the changes through one
 * Handler and then pushes the order, flagged for a server update, into the order LiveData.
 * updateOrder goes the other way, filling the fields from an order and adopting it as the order
 * that later edits change.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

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
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.lifecycle.MutableLiveData

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutMandatoryFormView : CommerceCheckoutBaseView {

    companion object {
        /**
         * Debounce window in milliseconds: a publish waits this long after the most recent
         * keystroke in any of the three fields.
         */
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    var mandatoryContainer: LinearLayout
    var companyMandatoryField: GBProfileBasicField
    var vatNumberMandatoryField: GBProfileBasicField
    var phoneNumberMandatoryField: GBProfileBasicField
    /**
     * The order that the text watchers change. It stays null until updateOrder receives a non-null
     * order, and until then the watchers stop right after flagging the editing state.
     */
    private var mCurrentOrder : GBOrder? = null
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the view. It holds at most one pending publish, because updateOrderOnServer
     * clears it before posting.
     */
    val mUpdateOrderDelayHandler : Handler

    val mVatTextWatcher : TextWatcher = onVatTextWatch()
    val mCompanyTextWatcher : TextWatcher = onCompanyTextWatch()
    val mPhoneNumberTextWatcher : TextWatcher = onPhoneNumberTextWatch()

    /**
     * lateinit: it is assigned only in initUI, and only when the view model exposes order live
     * data. Reading it before then throws.
     */
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)

        mUpdateOrderDelayHandler = Handler()
    }
    
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)

        mUpdateOrderDelayHandler = Handler()
    }
    
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)   {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)

        mUpdateOrderDelayHandler = Handler()
    }


    override fun initUI(sectionId: String) {
        super.initUI(sectionId)

        // The assignment happens only when the view model and its order live data exist, so
        // initPhoneNumberField needs both, and a non-null order value, to be present before this
        // call.
        mViewModel?.mOrderLiveData?.let {
            mOrderLiveData = mViewModel?.mOrderLiveData!!
        }

        setPadding(0, 0, 0, 0)

        val uiParams = GBAbsField.UIParams()
        val type = DesignSettings.DesignType.COMMERCE_BAG

        val subtitlefont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, type)
        val textfont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type)

        // Field text uses the checkout subtitle font, while labels and borders take the text
        // font's color, so both parts of the design setting are used.
        uiParams.apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = subtitlefont
            mLabelColor = textfont.color
            mFieldBorderColor = textfont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }

        initCompanyField(uiParams)
        initVatField(uiParams)
        initPhoneNumberField(uiParams)
    }

    /**
     * The field starts hidden. Its visibility rule comes from the base infos, or OPTIONAL when
     * none are loaded yet, and is handed to initField.
     */
    private fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        companyMandatoryField.visibility = View.GONE

        val visibility = if (mViewModel?.mCommerceBaseInfosLiveData?.value != null) {
            mViewModel?.mCommerceBaseInfosLiveData?.value!!.company_visibility } else GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        companyMandatoryField.initField(uiParamsField, visibility)
        companyMandatoryField.setLabel(Languages.getShopCompany())

        companyMandatoryField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        companyMandatoryField.editTextContainer.textWatcherQueue.add(mCompanyTextWatcher)
        // Clears only the left and right padding of the input background, keeping its current top
        // and bottom values. The other two fields repeat this step.
        companyMandatoryField.editTextContainer.backgroundView.setPadding(0, companyMandatoryField.editTextContainer.backgroundView.paddingTop, 0, companyMandatoryField.editTextContainer.backgroundView.paddingBottom)
    }

    private fun initVatField(uiParamsField: GBAbsField.UIParams) {
        val visibility = if (mViewModel?.mCommerceBaseInfosLiveData?.value != null) {
            mViewModel?.mCommerceBaseInfosLiveData?.value!!.vat_number_visibility } else GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        vatNumberMandatoryField.initField(uiParamsField, visibility)

        vatNumberMandatoryField.setLabel(Languages.getShopVatNumber())

        // Assigning a new array replaces any filters already on the EditText, leaving a single
        // 50-character length limit.
        vatNumberMandatoryField.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        vatNumberMandatoryField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        vatNumberMandatoryField.editTextContainer.textWatcherQueue.add(mVatTextWatcher)
        vatNumberMandatoryField.editTextContainer.backgroundView.setPadding(0, vatNumberMandatoryField.editTextContainer.backgroundView.paddingTop, 0, vatNumberMandatoryField.editTextContainer.backgroundView.paddingBottom)
    }

    private fun initPhoneNumberField(uiParamsField: GBAbsField.UIParams) {
        val visibility = if (mViewModel?.mCommerceBaseInfosLiveData?.value != null) {
            mViewModel?.mCommerceBaseInfosLiveData?.value!!.phone_number_visibility } else GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        phoneNumberMandatoryField.visibility = View.GONE

        phoneNumberMandatoryField.initField(uiParamsField, visibility)
        phoneNumberMandatoryField.setLabel(Languages.getShopPhoneNumber())

        phoneNumberMandatoryField.setInputType(InputType.TYPE_CLASS_PHONE)
        // Watchers
        phoneNumberMandatoryField.editTextContainer.textWatcherQueue.add(mPhoneNumberTextWatcher)
        // Phone is the last field, so the keyboard action is Done rather than Next.
        phoneNumberMandatoryField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // Prefills the phone from the current order when it is a valid string. Both non-null
        // assertions require the order live data to hold a value at this point.
        if (Utils.isStringValid(mOrderLiveData.value!!.phone))
            phoneNumberMandatoryField.setText(mOrderLiveData.value!!.phone)

        phoneNumberMandatoryField.editTextContainer.backgroundView.setPadding(0, phoneNumberMandatoryField.editTextContainer.backgroundView.paddingTop, 0, phoneNumberMandatoryField.editTextContainer.backgroundView.paddingBottom)
    }

    /**
     * Null input is ignored. Company and VAT are filled or cleared only while their field is
     * VISIBLE, so hidden fields keep whatever text they had.
     */
    fun updateOrder(updatedOrder: GBOrder?) {
        updatedOrder?.let {
            // A valid company string overwrites the field. An invalid one, such as an empty
            // string, clears the field rather than leaving old text behind.
            if (Utils.isStringValid(updatedOrder.company) && companyMandatoryField.visibility == View.VISIBLE) {
                companyMandatoryField.setText(updatedOrder.company)
            } else if (!Utils.isStringValid(updatedOrder.company) && companyMandatoryField.visibility == View.VISIBLE) {
                companyMandatoryField.editTextContainer.clearText()
            }

            if (Utils.isStringValid(updatedOrder.vatNumber) && vatNumberMandatoryField.visibility == View.VISIBLE) {
                vatNumberMandatoryField.setText(updatedOrder.vatNumber)
            } else if (!Utils.isStringValid(updatedOrder.vatNumber) && vatNumberMandatoryField.visibility == View.VISIBLE) {
                vatNumberMandatoryField.editTextContainer.clearText()
            }

            // Unlike the other two fields, the phone is written whatever its visibility and is
            // never cleared, so an invalid phone leaves the previous text in place.
            if (Utils.isStringValid(updatedOrder.phone))
                phoneNumberMandatoryField.setText(updatedOrder.phone)

            // Assigned after the fields are filled, so any watcher that fires while the text is
            // being set still sees the previous order. The watchers also ignore changes made while
            // their field lacks focus.
            mCurrentOrder = updatedOrder
        }
    }


    /**
     * Reacts only while the VAT field has focus, so text set by code on an unfocused field is not
     * written back to the order.
     */
    private fun onVatTextWatch() = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (vatNumberMandatoryField.hasFocus()) {
                mViewModel?.changeEditingFormState(true)

                mCurrentOrder ?: return

                // Compares before writing, so text that already matches the order does not start a
                // new debounce.
                if (mCurrentOrder!!.vatNumber != vatNumberMandatoryField.fieldData) {
                    mCurrentOrder!!.vatNumber = vatNumberMandatoryField.fieldData
                    updateOrderOnServer(true)
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private fun onCompanyTextWatch() = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (companyMandatoryField.hasFocus()) {
                mViewModel?.changeEditingFormState(true)

                mCurrentOrder ?: return

                if (mCurrentOrder!!.company != companyMandatoryField.fieldData) {
                    mCurrentOrder!!.company = companyMandatoryField.fieldData
                    updateOrderOnServer(true)
                }
            }
        }
        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Unlike the company and VAT watchers, this one copies the phone and schedules a publish on
     * every focused change, even when the text equals the stored value.
     */
    private fun onPhoneNumberTextWatch() = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (phoneNumberMandatoryField.hasFocus()) {
                mViewModel?.changeEditingFormState(true)

                mCurrentOrder ?: return
                mCurrentOrder!!.phone = phoneNumberMandatoryField.fieldData
                updateOrderOnServer(true)
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * With delay true, calls close together collapse into one publish. For example, keystrokes at
     * 0, 300 and 600 ms each cancel the previous post, so one publish runs at about 1600 ms.
     */
    fun updateOrderOnServer(delay: Boolean) {
        // Cancels any pending publish before the visibility check, so even a hidden form drops its
        // queued update.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        if (visibility != View.VISIBLE) {
            return
        }

        // Resets the editing flag that the watchers set to true just before calling here.
        mViewModel?.changeEditingFormState(false)

        if (delay) {
            val runnable = Runnable {
                // Visibility is checked again when the runnable runs, so if all three fields are
                // hidden by then, nothing is published.
                if (companyMandatoryField.visibility == View.VISIBLE || vatNumberMandatoryField.visibility == View.VISIBLE || phoneNumberMandatoryField.visibility == View.VISIBLE) {
                    // The flag goes on the same mCurrentOrder object that the watchers change, and
                    // that object is what the live data observers receive.
                    mCurrentOrder?.toUpdateOnServer = true
                    mOrderLiveData.value = mCurrentOrder
                }
            }

            mUpdateOrderDelayHandler.postDelayed(runnable, TIME_TO_UPDATE_MULTIPLE)

        } else {
            mCurrentOrder?.toUpdateOnServer = true
            // postValue delivers to observers through the main thread, so the immediate path can
            // be called from any thread. The delayed path sets value directly because it already
            // runs on the handler's thread.
            mOrderLiveData.postValue(mCurrentOrder)
        }
    }

    /**
     * Returns the first field in the order company, VAT, phone that is VISIBLE and not ready to be
     * sent. A fieldId of -1 checks all three, while a specific id checks only that field: passing
     * the VAT id returns the VAT field or null, even if the company field is incomplete.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View?
    {
        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1)
            && companyMandatoryField.visibility == View.VISIBLE && !companyMandatoryField.isFieldReadyToBeSent) {
                return companyMandatoryField
        } else if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1)
            && vatNumberMandatoryField.visibility == View.VISIBLE && !vatNumberMandatoryField.isFieldReadyToBeSent){
                return vatNumberMandatoryField
        } else if ((fieldId == R.id.view_tv_phone_number_mandatory_field || fieldId == -1)
            && phoneNumberMandatoryField.visibility == View.VISIBLE &&  !phoneNumberMandatoryField.isFieldReadyToBeSent) {
                return phoneNumberMandatoryField
        }
        return null
    }

    /**
     * Uses the same selection as getFieldViewWithError but animates the required-field error
     * instead of returning the view. Because of the else-if chain, at most one field is animated
     * per call.
     */
    fun displayFieldError(fieldId : Int = -1){
        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1)
            && companyMandatoryField.visibility == View.VISIBLE && !companyMandatoryField.isFieldReadyToBeSent) {
            companyMandatoryField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1)
            && vatNumberMandatoryField.visibility == View.VISIBLE && !vatNumberMandatoryField.isFieldReadyToBeSent){
            vatNumberMandatoryField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_phone_number_mandatory_field || fieldId == -1)
            && phoneNumberMandatoryField.visibility == View.VISIBLE &&  !phoneNumberMandatoryField.isFieldReadyToBeSent) {
            phoneNumberMandatoryField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

}
