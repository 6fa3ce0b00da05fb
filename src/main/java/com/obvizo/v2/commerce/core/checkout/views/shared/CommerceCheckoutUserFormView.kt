/*
 * Shows an Android checkout address form and keeps a shared GBCustomerAddress in step with what
 * the user types or picks. Each constructor inflates the layout, binds the field views and
 * subscribes to the country, state and auto-detected-state LiveData, but the form only works once
 * initUI has run: that call sets the view model, the address and order LiveData, configures every
 * field and fills them from the stored address. After that, text watchers and dropdown listeners
 * rebuild the address from the fields and hand it to updateAddressServer, which pushes it at once
 * or after TIME_TO_UPDATE_MULTIPLE with toUpdateOnServer set. The country list feeds the country
 * dropdown, which requests states, and the state list then applies any state saved while it was
 * missing. mIsUpdatingContent is raised while the form is filled from data, so the text watcher
 * writes nothing back during that fill.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

import java.util.Locale

/**
 * Form view for one checkout address; when its id is view_userform_shipping the phone field is
 * removed and a stored company can reveal the VAT field.
 */
open class CommerceCheckoutUserFormView : CommerceCheckoutBaseUserFormView {

    /**
     * Root of the delayed transition that animates the VAT field appearing or disappearing.
     */
    var formContainer: LinearLayout

    var firstNameField: GBProfileBasicField
    var lastNameField: GBProfileBasicField
    var companyField: GBProfileBasicField
    var vatNumberField: GBProfileBasicField
    var emailField: GBProfileBasicField
    var phoneNumberField: GBProfileBasicField
    var addressField: GBProfileBasicField
    var address2Field: GBProfileBasicField
    var zipcodeField: GBProfileBasicField
    var cityField: GBProfileBasicField
    var dropdownsContainer: GBLinearLayout
    var countryDropdownField: GBProfileDropdown
    var stateDropdownField: GBProfileDropdown

    /**
     * Set through setHasEmailField; initUI reads it as the email field's required flag, and the
     * text watcher copies email changes into mSignupData only while it is true.
     */
    var mHasEmailField: Boolean = false
    /**
     * True only inside updateViewContent; while it is set, the text watcher and both dropdown
     * listeners neither change the address nor push it.
     */
    var mIsUpdatingContent = false
    /**
     * State code held back by updateViewContent until a states list that contains it arrives;
     * onStatesObserve selects it and then clears it.
     */
    var mPendingStateSelection: String? = null

    /**
     * Phone typed in the form, kept apart from the address because it is written to the order in
     * mOrderLiveData, not to GBCustomerAddress; initUI overwrites the initial "" with the order's
     * phone.
     */
    var mPhoneFormData: String? = ""

    /**
     * Signup data whose email is kept equal to the email field while mHasEmailField is true; stays
     * null until setSignupLiveData is called.
     */
    var mSignupData: MutableLiveData<CommerceCheckoutSignupData>? = null

    /**
     * Shared by every text field: each keystroke rebuilds the whole address and schedules a
     * delayed push.
     */
    val mTextWatcher: TextWatcher
    /**
     * Attached only to the zip code field, alongside mTextWatcher.
     */
    val mAutoCompletionTextWatcher: TextWatcher
    /**
     * Attached only to the company field; shows or hides the VAT field when VAT is optional.
     */
    val mCompanyTextWatcher: TextWatcher

    /**
     * The three constructors run the same body, so a change to one must be copied to the others;
     * the context must be a LifecycleOwner or the cast fails.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_layout, this, true)

        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)

        // The observers are bound to the hosting lifecycle owner rather than to this view, so they
        // stay registered for as long as that owner is alive.
        mStatesLiveData.observe((context as LifecycleOwner), onStatesObserve())
        mCountriesLiveData.observe(context, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context, onAutoDetectedStateObserve())

        // The watchers are only built here; initUI attaches them to the fields.
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same setup as the one-argument constructor, with XML attributes passed to the parent class.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_layout, this, true)

        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)

        mStatesLiveData.observe((context as LifecycleOwner), onStatesObserve())
        mCountriesLiveData.observe(context, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context, onAutoDetectedStateObserve())

        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same setup as the one-argument constructor, with a default style attribute passed on as
     * well.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_layout, this, true)

        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)

        mStatesLiveData.observe((context as LifecycleOwner), onStatesObserve())
        mCountriesLiveData.observe(context, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context, onAutoDetectedStateObserve())

        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Must be called once before the user can edit: it sets mUserFormDataLiveData and
     * mOrderLiveData, which the listeners and updateViewContent read, then fills the fields and
     * auto-fills the names.
     */
    fun initUI(
        sectionId: String?,
        userFormDataLiveData: MutableLiveData<GBCustomerAddress?>,
        orderLivedata: MutableLiveData<GBOrder>
    ) {
        // The view model is fetched under the section id as its key, so forms of the same section
        // in one activity share it; with a null id, mViewModel is left as it was, and the context
        // must be a FragmentActivity.
        if (sectionId != null) mViewModel = ViewModelProviders.of(context as FragmentActivity)
            .get(sectionId, CommerceCheckoutViewModel::class.java)

        dropdownsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        // One UIParams object styles every field and dropdown, so changes made here apply to the
        // whole form.
        val uiParamsField = GBAbsField.UIParams()

        val subtitleTextFont: GBSettingsFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        val baseTextFont: GBSettingsFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )

        uiParamsField.mFieldBackgroundColor = Color.TRANSPARENT
        uiParamsField.mFieldTextFont = subtitleTextFont
        uiParamsField.mLabelColor = baseTextFont.color
        uiParamsField.mFieldBorderColor = baseTextFont.color
        uiParamsField.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        // The second argument of initField marks the field required; last name, first name,
        // address, zip code and city pass true.
        lastNameField.initField(uiParamsField, true)
        lastNameField.setLabel(Languages.getShopLastName())
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        lastNameField.editText.addTextChangedListener(mTextWatcher)

        firstNameField.initField(uiParamsField, true)
        firstNameField.setLabel(Languages.getShopFirstName())
        firstNameField.setInputType(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        )
        firstNameField.editText.addTextChangedListener(mTextWatcher)

        // Company, VAT and phone take their visibility from the base infos present at this moment;
        // when those infos are not loaded yet, each falls back to OPTIONAL.
        initCompanyField(uiParamsField)
        initVatField(uiParamsField)

        // The email field is required only when setHasEmailField(true) was called before this
        // line; setHasEmailField can also change it later.
        emailField.initField(uiParamsField, mHasEmailField)
        emailField.setLabel(Languages.getEmail())
        emailField.editTextContainer.inputValidators.add(GBEmailInputValidator())
        emailField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        emailField.editText.addTextChangedListener(mTextWatcher)

        initPhoneNumberField(uiParamsField)

        // The phone comes from the order, not the address, and must be read before
        // updateViewContent below copies it into the phone field; it is null when the order
        // LiveData holds no value.
        mPhoneFormData = mOrderLiveData.value?.phone

        addressField.initField(uiParamsField, true)
        addressField.setLabel(Languages.getAddress())
        addressField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        addressField.editText.addTextChangedListener(mTextWatcher)

        address2Field.initField(uiParamsField, false)
        address2Field.setLabel(Languages.getAddressLine2())
        address2Field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        address2Field.editText.addTextChangedListener(mTextWatcher)

        zipcodeField.initField(uiParamsField, true)
        zipcodeField.setLabel(Languages.getPostalOrZipCode())
        zipcodeField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        zipcodeField.editText.addTextChangedListener(mTextWatcher)
        // The zip code carries both the general watcher and the auto-completion watcher, each
        // firing on every change.
        zipcodeField.editText.addTextChangedListener(mAutoCompletionTextWatcher)

        zipcodeField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        cityField.initField(uiParamsField, true)
        cityField.setLabel(Languages.getCity())
        cityField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        cityField.editText.addTextChangedListener(mTextWatcher)

        cityField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        countryDropdownField.initFieldMaterialStyle(uiParamsField, true)
        countryDropdownField.setLabel(Languages.getCountry())

        // Builds the country entries before the listeners are attached and before the stored
        // address selects a country.
        generateCountriesElements()

        countryDropdownField.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // States are requested on every selection, even while content is being filled, so
                // the state list always follows the country shown.
                requestStatesForSelectedDropdown()
                val countryCodeSelected: String = getCountryCodeFromSelectedDropdown()
                val curFormData: GBCustomerAddress = getCurrentUserFormData()
                // Nothing is pushed while the form is being filled or when the selected code
                // equals the stored one, so reselecting the current country sends no update.
                if (!mIsUpdatingContent && !countryCodeSelected.equals(
                        curFormData.country
                    )
                ) {
                    curFormData.country = getCountryCodeFromSelectedDropdown()
                    // A country change is pushed with a delay, so a state picked within
                    // TIME_TO_UPDATE_MULTIPLE cancels it and goes out in one immediate push
                    // carrying both changes.
                    updateAddressServer(true, curFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })

        stateDropdownField.initFieldMaterialStyle(uiParamsField, true)
        stateDropdownField.setLabel(Languages.getStateOrRegion())
        stateDropdownField.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Returns "" when the empty choice or no valid position is selected, which then
                // counts as a change from a stored state.
                val stateCodeSelected: String = getStateCodeFromSelectedDropdown()
                val curFormData: GBCustomerAddress = getCurrentUserFormData()
                if (!mIsUpdatingContent && !stateCodeSelected.equals(
                        curFormData.state
                    )
                ) {
                    curFormData.state = stateCodeSelected
                    // State changes are pushed at once and cancel any delayed push still waiting.
                    updateAddressServer(false, curFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                val curFormData: GBCustomerAddress = getCurrentUserFormData()
                // When the spinner loses its selection outside a content fill and its label
                // differs from the stored state, the state is cleared and a delayed push is
                // scheduled.
                if (!mIsUpdatingContent && !stateDropdownField.fieldData.equals(
                        curFormData.state
                    )
                ) {
                    curFormData.state = ""
                    updateAddressServer(true, curFormData)
                }
            }
        })

        // Fields are filled from the stored address first; autoFillFields then runs with
        // mIsUpdatingContent already false, so logged-in names replace the stored ones and the
        // watchers are not held back.
        updateViewContent(userFormDataLiveData.value)
        autoFillFields()
    }

    /**
     * Returns the LiveData's own address object, so callers that change it change the stored value
     * in place; when no value is stored, a new address is returned and is saved only by a later
     * updateAddressServer call.
     */
    fun getCurrentUserFormData(): GBCustomerAddress {
        return if (mUserFormDataLiveData.value != null) {
            mUserFormDataLiveData.value as GBCustomerAddress
        } else {
            GBCustomerAddress()
        }
    }

    /**
     * Company visibility is read once here; later changes to the base infos do not reach this
     * field.
     */
    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        val companyVisibility: GBCommerceBaseInfos.FieldVisibility =
            if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).company_visibility
            } else {
                GBCommerceBaseInfos.FieldVisibility.OPTIONAL
            }

        companyField.initField(uiParamsField, companyVisibility)
        companyField.setLabel(Languages.getShopCompany())
        companyField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        companyField.editText.addTextChangedListener(mTextWatcher)
        companyField.editText.addTextChangedListener(mCompanyTextWatcher)
    }

    /**
     * Only MANDATORY forces the VAT field visible here; for other settings its visibility is left
     * to the layout, updateViewContent and the company watcher.
     */
    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        val vatNumberVisibility: GBCommerceBaseInfos.FieldVisibility =
            if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).vat_number_visibility
            } else {
                GBCommerceBaseInfos.FieldVisibility.OPTIONAL
            }

        if (vatNumberVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            vatNumberField.visibility = View.VISIBLE
        }

        vatNumberField.initField(uiParamsField, vatNumberVisibility)
        vatNumberField.setLabel(Languages.getShopVatNumber())
        // setFilters replaces any filters already on the edit text with a single 50-character
        // limit.
        vatNumberField.editText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(50)))
        vatNumberField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        vatNumberField.editText.addTextChangedListener(mTextWatcher)
    }

    fun initPhoneNumberField(uiParamsField: GBAbsField.UIParams) {
        // The shipping form never shows a phone, so its phone field is hidden and detached rather
        // than configured.
        if (id != R.id.view_userform_shipping) {
            val phoneNumberVisibility: GBCommerceBaseInfos.FieldVisibility =
                if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                    (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).phone_number_visibility
                } else {
                    GBCommerceBaseInfos.FieldVisibility.OPTIONAL
                }

            phoneNumberField.initField(uiParamsField, phoneNumberVisibility)
            phoneNumberField.setLabel(Languages.getShopPhoneNumber())
            phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE)
            // The phone watcher goes into the container's textWatcherQueue instead of being added
            // straight to the edit text like the other fields.
            phoneNumberField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        } else {
            phoneNumberField.visibility = View.GONE
            removeView(phoneNumberField)
            phoneNumberField.removeAllViews()
        }
    }

    /**
     * Loads the address into the fields with mIsUpdatingContent raised; with a null address only
     * the email is filled, and the flag is always lowered at the end.
     */
    fun updateViewContent(userFormData: GBCustomerAddress?) {
        if (userFormData != null) {
            mIsUpdatingContent = true

            // On the shipping form, a stored company reveals the VAT field unless the base infos
            // mark VAT as HIDDEN.
            if (id == R.id.view_userform_shipping
                && Utils.isStringValid(userFormData.company) && mViewModel.mCommerceBaseInfosLiveData.value != null &&
                (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN
            ) {
                vatNumberField.visibility = View.VISIBLE
            }

            firstNameField.setText(userFormData.firstName)
            lastNameField.setText(userFormData.lastName)
            companyField.setText(userFormData.company)
            vatNumberField.setText(userFormData.vatNumber)
            // The phone comes from mPhoneFormData, which was read from the order, not from the
            // address.
            phoneNumberField.setText(if (mPhoneFormData == null) "" else mPhoneFormData)
            addressField.setText(userFormData.street)
            address2Field.setText(userFormData.extra)
            zipcodeField.setText(userFormData.zipcode)
            cityField.setText(userFormData.city)

            // The country can be selected at once, but the state waits in mPendingStateSelection
            // because its list depends on that country and arrives later.
            if (Utils.isStringNonNull(userFormData.country)) selectCountry(userFormData.country!!)

            if (Utils.isStringNonNull(userFormData.state)) mPendingStateSelection =
                userFormData.state
        }

        // The email is taken from the signup data only; when that data holds no value the field is
        // set to null.
        if (mHasEmailField && mSignupData != null) {
            emailField.setText(
                if (mSignupData != null && mSignupData!!.value != null) mSignupData!!.value!!.getEmail() else null
            )
        }
        mIsUpdatingContent = false
    }

    /**
     * Every call first cancels the pending delayed push, so a burst of changes sends only its last
     * one; for example, three keystrokes inside TIME_TO_UPDATE_MULTIPLE leave one delayed
     * runnable.
     */
    fun updateAddressServer(withDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        mUpdateDelayHandler.removeCallbacksAndMessages(null)

        // Marks editing as finished; for a keystroke this comes straight after the text watcher
        // has set it to true.
        mViewModel.changeEditingFormState(false)

        // Observers get the address at once, before toUpdateOnServer is set on the delayed path.
        mUserFormDataLiveData.value = currentUserFormData

        if (withDelay) {
            mUpdateDelayHandler.postDelayed({
                // After the delay the phone is copied to the order, and the order is set again to
                // notify its observers, only when the phone differs from the one stored.
                mPhoneFormData?.let { phone ->
                    if (mOrderLiveData.value?.phone != phone) {
                        mOrderLiveData.value?.phone = phone
                        mOrderLiveData.value = mOrderLiveData.value
                    }
                }

                currentUserFormData.apply {
                    toUpdateOnServer = true
                }
                mUserFormDataLiveData.value = currentUserFormData
            }, TIME_TO_UPDATE_MULTIPLE)
        } else {
            // The phone of a cancelled delayed push goes with this one.
            mPhoneFormData?.let { mOrderLiveData.value?.phone = it }
            currentUserFormData.apply {
                toUpdateOnServer = true
            }
            // postValue hands the address to observers later on the main thread, and the phone
            // assigned just above does not re-notify order observers.
            mUserFormDataLiveData.postValue(currentUserFormData)
        }
    }

    /**
     * The dropdown holds country names, so the code is turned into a name and its index is looked
     * up; if the code is not found, indexOf returns -1 and that index is passed on unchanged.
     */
    private fun selectCountry(countryCode: String) {
        val countriesList: List<GBGeoRegion>? = mCountriesLiveData.value
        val countryName: String? = ShippingUtils.getCountryNameByCode(countriesList, countryCode)
        val listCountriesName: List<String> = ShippingUtils.getCountriesNameList(countriesList)
        val countryIndex = listCountriesName.indexOf(countryName)
        countryDropdownField.refreshSpinnerElements(listCountriesName, countryIndex)
    }

    /**
     * Only for a logged-in user, and only names that Utils.isStringValid accepts, are written over
     * what the stored address put in the fields.
     */
    private fun autoFillFields() {
        if (GBApiUserManager.instance().isLoggedIn) {
            val customer = GBAppUser.instance().customer

            if (Utils.isStringValid(customer.firstName)) {
                firstNameField.setText(customer.firstName)
            }

            if (Utils.isStringValid(customer.lastName)) {
                lastNameField.setText(customer.lastName)
            }
        }
    }

    // Fields are checked in order and the first invalid one wins; -1 checks every field.
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        // Returns null when every checked field is ready; a specific id checks only that field, so
        // passing the zip code id tests the zip code alone.
        var fieldWithError: View? = null
        // VAT counts only while visible, and the state only while its spinner has entries; this
        // branch order must match displayFieldError so the returned view and the animated error
        // are the same field.
        when {
            (fieldId == R.id.view_tv_firstname_field || fieldId == -1)
                    && !firstNameField.isFieldReadyToBeSent -> fieldWithError = firstNameField
            (fieldId == R.id.view_tv_lastname_field || fieldId == -1)
                    && !lastNameField.isFieldReadyToBeSent -> fieldWithError = lastNameField
            (fieldId == R.id.view_tv_email_field || fieldId == -1)
                    && !emailField.isFieldReadyToBeSent -> fieldWithError = emailField
            (fieldId == R.id.view_tv_company_field || fieldId == -1)
                    && !companyField.isFieldReadyToBeSent -> fieldWithError = companyField
            (fieldId == R.id.view_tv_vat_number_field || fieldId == -1)
                    && !vatNumberField.isFieldReadyToBeSent && vatNumberField.visibility == View.VISIBLE -> fieldWithError =
                vatNumberField
            (fieldId == R.id.view_tv_phonenumber_field || fieldId == -1)
                    && !phoneNumberField.isFieldReadyToBeSent -> fieldWithError = phoneNumberField
            (fieldId == R.id.view_tv_address_field || fieldId == -1)
                    && !addressField.isFieldReadyToBeSent -> fieldWithError = addressField
            (fieldId == R.id.view_tv_address2_field || fieldId == -1)
                    && !address2Field.isFieldReadyToBeSent -> fieldWithError = address2Field
            (fieldId == R.id.view_tv_zipcode_field || fieldId == -1)
                    && !zipcodeField.isFieldReadyToBeSent -> fieldWithError = zipcodeField
            (fieldId == R.id.view_tv_city_field || fieldId == -1)
                    && !cityField.isFieldReadyToBeSent -> fieldWithError = cityField
            (fieldId == R.id.view_dropdown_country_field || fieldId == -1)
                    && !Utils.isStringValid(getCountryCodeFromSelectedDropdown()) -> fieldWithError =
                countryDropdownField
            (fieldId == R.id.view_dropdown_state_field || fieldId == -1)
                    && stateDropdownField.spinner.count > 0 && !Utils.isStringValid(
                stateDropdownField.fieldData
            ) -> fieldWithError = stateDropdownField
        }
        return fieldWithError
    }

    // Only the first invalid field in order gets its error animated.
    fun displayFieldError(fieldId: Int = -1) {
        // The branches and their conditions mirror getFieldViewWithError; a change to one list
        // must be made in the other.
        when {
            (fieldId == R.id.view_tv_firstname_field || fieldId == -1)
                    && !firstNameField.isFieldReadyToBeSent -> firstNameField.animateFieldError(
                Languages.getShopErrorFirstnameRequired()
            )
            (fieldId == R.id.view_tv_lastname_field || fieldId == -1)
                    && !lastNameField.isFieldReadyToBeSent -> lastNameField.animateFieldError(
                Languages.getShopErrorLastnameRequired()
            )
            (fieldId == R.id.view_tv_email_field || fieldId == -1)
                    && !emailField.isFieldReadyToBeSent -> emailField.animateFieldError(
                Languages.getShopErrorEmailRequired()
            )
            (fieldId == R.id.view_tv_company_field || fieldId == -1)
                    && !companyField.isFieldReadyToBeSent -> companyField.animateFieldError(
                Languages.getShopErrorFieldRequired()
            )
            (fieldId == R.id.view_tv_vat_number_field || fieldId == -1)
                    && !vatNumberField.isFieldReadyToBeSent && vatNumberField.visibility == View.VISIBLE -> vatNumberField.animateFieldError(
                Languages.getShopErrorFieldRequired()
            )
            (fieldId == R.id.view_tv_phonenumber_field || fieldId == -1)
                    && !phoneNumberField.isFieldReadyToBeSent -> phoneNumberField.animateFieldError(
                Languages.getShopErrorFieldRequired()
            )
            (fieldId == R.id.view_tv_address_field || fieldId == -1)
                    && !addressField.isFieldReadyToBeSent -> addressField.animateFieldError(
                Languages.getShopErrorFieldRequired()
            )
            (fieldId == R.id.view_tv_address2_field || fieldId == -1)
                    && !address2Field.isFieldReadyToBeSent -> address2Field.animateFieldError(
                Languages.getShopErrorFieldRequired()
            )
            (fieldId == R.id.view_tv_zipcode_field || fieldId == -1)
                    && !zipcodeField.isFieldReadyToBeSent -> zipcodeField.animateFieldError(
                Languages.getShopErrorFieldRequired()
            )
            (fieldId == R.id.view_tv_city_field || fieldId == -1)
                    && !cityField.isFieldReadyToBeSent -> cityField.animateFieldError(
                Languages.getShopErrorFieldRequired()
            )
            (fieldId == R.id.view_dropdown_country_field || fieldId == -1)
                    && !Utils.isStringValid(getCountryCodeFromSelectedDropdown()) -> countryDropdownField.animateFieldError(
                Languages.getShopErrorFieldRequired()
            )
            (fieldId == R.id.view_dropdown_state_field || fieldId == -1)
                    && stateDropdownField.spinner.count > 0 && !Utils.isStringValid(
                stateDropdownField.fieldData
            ) -> stateDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

    /**
     * Changes visibility and required state together, so a hidden email field is never required.
     */
    fun setHasEmailField(hasEmailField: Boolean) {
        mHasEmailField = hasEmailField
        emailField.setIsRequired(hasEmailField)
        emailField.visibility = if (mHasEmailField) View.VISIBLE else View.GONE
    }

    fun setSignupLiveData(signupLiveData: MutableLiveData<CommerceCheckoutSignupData>) {
        // Only stores the reference; updateViewContent and the text watcher read it later.
        mSignupData = signupLiveData
    }

    /**
     * The spinner position, less the empty choice shown before the states, is the index into
     * mStatesLiveData and is bounds-checked. With no usable selection, the result is "".
     */
    private fun getStateCodeFromSelectedDropdown(): String {
        if (stateDropdownField.spinner.count > 0 && stateDropdownField.hasOptionSelected()) {
            // The spinner count minus the state count is the number of extra entries; for example,
            // with 11 entries for 10 states and position 3 selected, the index is 3 - (11 - 10) =
            // 2, and with no empty choice the offset is 0.
            val selectedItem: Int = stateDropdownField.spinner.selectedItemPosition - (stateDropdownField.spinner.count - mStatesLiveData.value.orEmpty().size)
            val statesList: List<GBGeoRegion>? = mStatesLiveData.value
            // An index of -1 is the empty choice at position 0.
            if (statesList != null && selectedItem != -1 && selectedItem < statesList.size) {
                return statesList[selectedItem].regionCode
            }
        }
        return ""
    }

    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs for every change, including those made during a content fill; outside a
                // fill, updateAddressServer resets the state to false right after.
                mViewModel.changeEditingFormState(true)
                if (!mIsUpdatingContent) {
                    // The whole address is rebuilt from all the fields on each change, not only
                    // the field that changed, and written into the stored object in place.
                    val currentUserFormData: GBCustomerAddress = getCurrentUserFormData()
                    currentUserFormData.firstName = firstNameField.fieldData
                    currentUserFormData.lastName = lastNameField.fieldData
                    currentUserFormData.company = companyField.fieldData
                    currentUserFormData.vatNumber = vatNumberField.fieldData
                    currentUserFormData.street = addressField.fieldData
                    currentUserFormData.extra = address2Field.fieldData
                    currentUserFormData.zipcode = zipcodeField.fieldData
                    currentUserFormData.city = cityField.fieldData
                    // The country and state codes come from the dropdown positions, while the
                    // labels are the texts shown.
                    currentUserFormData.country = getCountryCodeFromSelectedDropdown()
                    currentUserFormData.countryLabel = countryDropdownField.fieldData
                    currentUserFormData.stateLabel = stateDropdownField.fieldData
                    currentUserFormData.state = getStateCodeFromSelectedDropdown()
                    currentUserFormData.email = emailField.fieldData
                    // The phone goes to mPhoneFormData, and from there to the order, never into
                    // the address.
                    mPhoneFormData = phoneNumberField.fieldData

                    val signupData: CommerceCheckoutSignupData? =
                        if (mSignupData == null) null else mSignupData!!.value
                    // The signup email is updated only when it differs, and its server flag is
                    // cleared before the new email is stored.
                    if (mHasEmailField && signupData != null && !signupData.getEmail()
                            .equals(currentUserFormData.email)
                    ) {
                        signupData.setUpdateToServer(false)
                        signupData.setEmail(emailField.fieldData)
                        mSignupData?.value = (signupData)
                    }

                    // Every keystroke reschedules the delayed push, so only a pause of
                    // TIME_TO_UPDATE_MULTIPLE sends the address.
                    updateAddressServer(true, currentUserFormData)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }

    fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The VAT field is toggled only while the base infos are loaded and mark VAT as
                // OPTIONAL; MANDATORY and HIDDEN leave it alone.
                if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                    if ((mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
                        // s is assumed non-null here.
                        val hasCompany: Boolean = s!!.isNotEmpty()
                        val hasNoCompany: Boolean = s.isEmpty()

                        // The VAT field is revealed when a company is typed and it is not already
                        // visible, and hidden and emptied when the company becomes empty.
                        if (hasCompany && vatNumberField.visibility != View.VISIBLE) {
                            TransitionManager.beginDelayedTransition(formContainer)
                            vatNumberField.visibility = View.VISIBLE
                        } else if (hasNoCompany) {
                            TransitionManager.beginDelayedTransition(formContainer)
                            vatNumberField.visibility = View.GONE
                            vatNumberField.cleanField()
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }

    fun onStatesObserve(): androidx.lifecycle.Observer<List<GBGeoRegion>> {
        // Builds parallel name and code lists so that a position in one matches a code in the
        // other.
        return androidx.lifecycle.Observer<List<GBGeoRegion>> { list ->
            var pos = -1
            val statesNameList: MutableList<String> = mutableListOf()
            val statesCodeList: MutableList<String> = mutableListOf()

            if (list != null) {
                list.forEach {
                    statesNameList.add(it.regionName)
                    statesCodeList.add(it.regionCode)
                }

                // With codes [A, B, C] and B pending, pos is 1 and the pending value is cleared; a
                // pending code missing from the list stays pending for the next list.
                pos = when {
                    Utils.isStringNonNull(mPendingStateSelection) && statesCodeList.contains(
                        mPendingStateSelection
                    ) -> {
                        statesCodeList.indexOf(mPendingStateSelection).also {
                            mPendingStateSelection = null
                        }
                    }
                    else -> -1
                }
            }

            // With a match the spinner holds only the states, so its count equals the list size;
            // otherwise an empty choice comes first and is selected, which is the offset the state
            // index maths subtracts.
            if (pos >= 0) stateDropdownField.refreshSpinnerElements(statesNameList, pos) else stateDropdownField.refreshSpinnerElementsWithEmptyChoice(
                statesNameList, 0
            )
            // A null or empty list leaves the spinner empty and hidden.
            stateDropdownField.visibility = if (statesNameList.isEmpty()) View.GONE else View.VISIBLE

            // With no states the stored state is cleared in place, without notifying the address
            // observers.
            if (statesNameList.isEmpty()) {
                mUserFormDataLiveData.value?.apply {
                    state = ""
                }
            }

            // A zip code already typed is used to guess the state once a non-empty states list is
            // present.
            zipcodeField?.fieldData?.also { currentZipCode ->
                if (currentZipCode != null && (!statesNameList.isEmpty())) {
                    autoDetectState(currentZipCode)
                }
            }
        }
    }

    fun onCountriesObserve(): androidx.lifecycle.Observer<List<GBGeoRegion>> {
        return androidx.lifecycle.Observer<List<GBGeoRegion>> { list ->
            if (list != null) {
                // Country names are listed in the order of the regions, so a spinner position is
                // also an index into the list.
                val originalCountriesNameList: MutableList<String> = ArrayList()
                list.forEach { originalCountriesNameList.add(it.countryName) }
                // The first choice is the device locale's country name, shown in that locale;
                // indexOf gives -1 when no name matches.
                var pos =
                    originalCountriesNameList.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()))

                // When the shop's address has a country, its index replaces the locale choice,
                // even when it is -1.
                CommerceRepository.getInstance().commerceInfos.value?.also { baseInfos ->
                    baseInfos.commerce_address.country?.also { countryShopCode ->
                        pos = originalCountriesNameList.indexOf(
                            ShippingUtils.getCountryNameByCode(
                                list,
                                countryShopCode
                            )
                        )
                    }
                }

                // A country the form holds already, as an address filled before this list came,
                // stays selected.
                mUserFormDataLiveData.value?.country?.let { originalCountriesNameList.indexOf(ShippingUtils.getCountryNameByCode(list, it)) }
                    ?.takeIf { it >= 0 }?.let { pos = it }

                // For example, a locale match at 4, a shop country not in the list (-1) and no
                // stored country end at position 0.
                if (pos < 0) pos = 0
                countryDropdownField.refreshSpinnerElements(originalCountriesNameList, pos)
                // States are requested for whichever country ended up selected.
                requestStatesForSelectedDropdown()
            }
        }
    }

    private fun onAutoDetectedStateObserve(): androidx.lifecycle.Observer<String> {
        // A detected state is applied only when a states list is already loaded; its code is
        // turned into an index in that list.
        return androidx.lifecycle.Observer<String> { newState ->
            newState?.also {
                mStatesLiveData.value?.also { updateSelectedStateByIndex(ShippingUtils.getIndexOfStateCode(it, newState)) }
            }
        }
    }

    private fun updateSelectedStateByIndex(stateIndex: Int) {
        // Index -1 (not found) is skipped, and so is the current selection, so no repeat selection
        // event is raised. The spinner position counts the empty choice shown before the states.
        val position = stateIndex + stateDropdownField.spinner.count - mStatesLiveData.value.orEmpty().size
        if (stateIndex != -1 && stateDropdownField.spinner.selectedItemPosition != position) {
            stateDropdownField.setSelection(position)
        }
    }


}
