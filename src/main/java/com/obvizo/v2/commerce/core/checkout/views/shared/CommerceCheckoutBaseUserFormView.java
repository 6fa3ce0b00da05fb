/*
 * Holds the shared state of the checkout's address forms as LiveData fields, and fills the
 * country, state and zip-driven state values that subclasses observe. Countries come from the
 * repository LiveData taken at construction. Picking a country leads
 * requestStatesForSelectedDropdown to map the dropdown position back to that list and have the
 * repository load that country's states into mStatesLiveData. A zip watcher then looks the typed
 * code up in the loaded states and posts any match to mAutoDetectedStateLiveData. States must be
 * loaded before the zip lookup can find anything, and the country dropdown's items must be in the
 * same order as the countries list.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import appyness.clicfraicheur.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.users.data.GBCustomerAddress;

import java.util.List;

/**
 * Base of the checkout's address forms: the form's address and order LiveData, and the geography of its dropdowns,
 * the countries (from the shop), the states of the country picked in the form's view_dropdown_country_field, and the
 * state that a zip code names.
 */
public abstract class CommerceCheckoutBaseUserFormView extends LinearLayout {

    /** Edits within this time go to the server as one update. */
    protected static final long TIME_TO_UPDATE_MULTIPLE = 1000L;

    private CommerceCheckoutViewModel mViewModel;
    /**
     * Starts as a LiveData private to this view; the setter can swap in a shared one, and
     * observers attached to the old object stay on the old object.
     */
    private MutableLiveData<GBCustomerAddress> mUserFormDataLiveData = new MutableLiveData<>();
    private MutableLiveData<GBOrder> mOrderLiveData = new MutableLiveData<>();

    protected final MutableLiveData<List<GBGeoRegion>> mStatesLiveData = new MutableLiveData<>();
    /**
     * Obtained when the view is built; getCountryCodeFromSelectedDropdown reads its current list
     * to turn dropdown positions into country codes.
     */
    protected final LiveData<List<GBGeoRegion>> mCountriesLiveData = CommerceRepository.getInstance().getCountries();
    protected final MutableLiveData<String> mAutoDetectedStateLiveData = new MutableLiveData<>();
    /**
     * Bound to the main looper, so work posted on it runs on the UI thread, where
     * LiveData.setValue may be called.
     */
    protected final Handler mUpdateDelayHandler = new Handler(Looper.getMainLooper());

    public CommerceCheckoutBaseUserFormView(Context context) {
        this(context, null);
    }

    public CommerceCheckoutBaseUserFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommerceCheckoutBaseUserFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public CommerceCheckoutViewModel getMViewModel() {
        return mViewModel;
    }

    public void setMViewModel(CommerceCheckoutViewModel viewModel) {
        mViewModel = viewModel;
    }

    public MutableLiveData<GBCustomerAddress> getMUserFormDataLiveData() {
        return mUserFormDataLiveData;
    }

    public void setMUserFormDataLiveData(MutableLiveData<GBCustomerAddress> userFormDataLiveData) {
        mUserFormDataLiveData = userFormDataLiveData;
    }

    public MutableLiveData<GBOrder> getMOrderLiveData() {
        return mOrderLiveData;
    }

    public void setMOrderLiveData(MutableLiveData<GBOrder> orderLiveData) {
        mOrderLiveData = orderLiveData;
    }

    /** Asks the shop for its countries while they are not there; the observers of mCountriesLiveData get them. */
    protected void generateCountriesElements() {
        CommerceRepository.getInstance().getCountries();
    }

    protected void requestStatesForSelectedDropdown() {
        String countryCode = getCountryCodeFromSelectedDropdown();
        // When no country is picked the states are cleared to null rather than left as the
        // previous country's list.
        if (countryCode.isEmpty()) mStatesLiveData.setValue(null);
        else CommerceRepository.getInstance().loadStates(countryCode, mStatesLiveData);
    }

    /** The code of the country picked in the form, "" when none is. */
    protected String getCountryCodeFromSelectedDropdown() {
        GBProfileDropdown dropdown = findViewById(R.id.view_dropdown_country_field);
        List<GBGeoRegion> countries = mCountriesLiveData.getValue();
        // A missing dropdown gives -1, as does a spinner with nothing selected, and both end in
        // the empty code.
        int position = dropdown != null ? dropdown.getSpinner().getSelectedItemPosition() : -1;
        // The position indexes the countries list directly: with five countries loaded, position 2
        // gives the third country's code, while position 5, or a list not yet loaded, gives "".
        return countries != null && position >= 0 && position < countries.size() ? countries.get(position).countryCode : "";
    }

    /** A zip code's watcher: the state it names is picked. */
    protected TextWatcher onTextWatchForAutocompletion() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke in the zip field triggers a new lookup.
                autoDetectState(s.toString());
            }
        };
    }

    protected void autoDetectState(String zipCode) {
        // Passes the states currently loaded, which is null until some country's states have
        // arrived.
        String stateCode = CommerceRepository.getInstance().getStateCodeForZipCode(mStatesLiveData.getValue(), zipCode);
        // A zip that names no state leaves the last detected state in place instead of clearing
        // it.
        if (stateCode != null) mAutoDetectedStateLiveData.setValue(stateCode);
    }
}
