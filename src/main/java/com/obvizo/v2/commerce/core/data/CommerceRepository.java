/*
 * A process-wide singleton that talks to the shop API and holds the results in LiveData for the
 * screens. Every call goes through request, which builds the URL, runs the HTTP call on the thread
 * pool and hands the parsed response to a listener on that pool thread. Listeners then move
 * results to the main thread with postOnMain, or give them to the bag repository. The infos and
 * the countries load lazily on first read; everything else loads only when its load method is
 * called.
 */
package com.obvizo.v2.commerce.core.data;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.stats.UTMParamsManager;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The shop's data that the screens share, from its API: the shop infos (loaded when first asked for), the payment
 * services, the bag, the countries and states of the address forms, and the last payment response.
 */
public class CommerceRepository {
    /**
     * The versioned front path, placed between the base URL and each call's own path.
     */
    private static final String API = "/commerceapi/v1.3/front";
    private static CommerceRepository sInstance;

    private final MutableLiveData<GBCommerceBaseInfos> mCommerceInfos = new MutableLiveData<>();
    private final MutableLiveData<GBPaymentServicesInfo> mPaymentServices = new MutableLiveData<>();
    private final MutableLiveData<GBPaymentResponse> mPaymentResponse = new MutableLiveData<>();
    private final MutableLiveData<List<GBGeoRegion>> mCountries = new MutableLiveData<>();
    private final CommerceBagRepositoryData mBagRepository = new CommerceBagRepositoryData();

    /**
     * Synchronized so that threads racing on the first call still share one instance.
     */
    public static synchronized CommerceRepository getInstance() {
        if (sInstance == null) sInstance = new CommerceRepository();
        return sInstance;
    }

    /**
     * One call to the shop's API on the pool, whose listener hears there. [path] follows API's root, with "%s" for
     * the webzine id; a GET's params go in its query.
     */
    public static <T> void request(String method, String path, JSONObject params, Class<T> clazz, CommerceAPIManagerListener<T> listener) {
        // E.g. the path "/bag/%s/" becomes the base URL + "/commerceapi/v1.3/front/bag/<webzine
        // id>/"; a path without %s simply ignores the id.
        String url = CommerceAPIUrlHelper.INSTANCE.getCommerceApiBaseUrl(false) + API + String.format(path, Settings.INSTANCE.getWebzineid());
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url) {
            @Override
            public void run() {
                Map<String, String> utmParams = UTMParamsManager.getInstance().getUtmParams();
                AuthJWTRequests.Result result;
                // Any method other than "GET" or "POST" is sent as a DELETE; all three get the
                // same UTM params and the same other arguments.
                if (method.equals("GET")) result = AuthJWTRequests.INSTANCE.get(mUrl, params, utmParams, 30 * 1000, 2);
                else if (method.equals("POST")) result = AuthJWTRequests.INSTANCE.post(mUrl, params, utmParams, 30 * 1000, 2);
                else result = AuthJWTRequests.INSTANCE.delete(mUrl, params, utmParams, 30 * 1000, 2);
                CommerceAPIResponse<T> response = new CommerceAPIResponse<>();
                CommerceAPIResponse.handleAPIResponse(result, clazz, false, response);
                // The listener is called on failure too, and on the pool thread, so each caller
                // checks isSuccess and must not touch views directly.
                listener.onRequestResponse(response);
            }
        });
    }

    /**
     * Sets a process-wide LiveData on the main thread, from any thread. Unlike postValue, a value whose turn never
     * comes (a test's main looper is reset) leaves later values to come through.
     */
    public static <T> void postOnMain(MutableLiveData<T> liveData, T value) {
        // Posting each value separately keeps every value and their order, whereas postValue drops
        // all but the last pending value.
        new Handler(Looper.getMainLooper()).post(() -> liveData.setValue(value));
    }

    /** The shop's checkout settings; asked from the API while it holds none. */
    public LiveData<GBCommerceBaseInfos> getCommerceInfos() {
        // Fetches only while empty. A failed reply leaves it empty, so the next read asks again,
        // and each read made before the first reply sends its own request.
        if (mCommerceInfos.getValue() == null) {
            request("GET", "/infos/%s/", null, GBCommerceBaseInfos.class, response -> {
                if (response.isSuccess()) postOnMain(mCommerceInfos, response.getDataResponse());
            });
        }
        return mCommerceInfos;
    }

    /**
     * Stays empty until loadPaymentServices succeeds.
     */
    public LiveData<GBPaymentServicesInfo> getPaymentServices() {
        return mPaymentServices;
    }

    /**
     * Returned as mutable so callers set the value themselves; nothing in this class writes it.
     */
    public MutableLiveData<GBPaymentResponse> getPaymentResponse() {
        return mPaymentResponse;
    }

    public CommerceBagRepositoryData getBagRepository() {
        return mBagRepository;
    }

    public void loadPaymentServices() {
        request("GET", "/payment/%s/services/", null, GBPaymentServicesInfo.class, response -> {
            if (response.isSuccess()) postOnMain(mPaymentServices, response.getDataResponse());
        });
    }

    public void loadCommerceBag() {
        request("GET", "/bag/%s/", null, GBBag.class, response -> {
            // A failed reply leaves the bag as it was.
            if (response.isSuccess()) mBagRepository.setBag(response.getDataResponse());
        });
    }

    /** Takes the products the shop no longer has out of the bag, then runs onDone (on the pool). */
    public void removeProductsNotFoundBag(List<String> ids, Runnable onDone) {
        // Sends {"ids": [...]}; e.g. ["a", "b"] gives {"ids": ["a","b"]}, and a null list becomes
        // an empty array.
        JSONObject params = new JSONObject(Collections.singletonMap("ids", new JSONArray(ids != null ? ids : Collections.emptyList())));
        request("DELETE", "/bag/%s/products/", params, GBBag.class, response -> {
            if (response.isSuccess()) mBagRepository.setBag(response.getDataResponse());
            // Runs whether or not the call succeeded, so the caller's flow always continues;
            // onDone must not be null.
            onDone.run();
        });
    }

    /** The countries of the address forms; asked from the API while it holds none. */
    public LiveData<List<GBGeoRegion>> getCountries() {
        if (mCountries.getValue() == null) {
            request("GET", "/geo/countries/", null, GBGeoRegion[].class, response -> {
                // Arrays.asList gives a fixed-size list backed by the parsed array.
                if (response.isSuccess()) postOnMain(mCountries, Arrays.asList(response.getDataResponse()));
            });
        }
        return mCountries;
    }

    /** Posts the country's states into [states]: an empty list when it has none or they can't be had. */
    public void loadStates(String countryCode, MutableLiveData<List<GBGeoRegion>> states) {
        // Posts on failure too, so an observer waiting for the states always hears back.
        request("GET", "/geo/countries/" + countryCode + "/states/", null, GBGeoRegion[].class, response ->
                postOnMain(states, response.isSuccess() ? Arrays.asList(response.getDataResponse()) : Collections.emptyList()));
    }

    /** The code of the state whose zip codes begin as [zipCode] does, or null. */
    public String getStateCodeForZipCode(List<GBGeoRegion> states, String zipCode) {
        // Checks the states in list order, and each state's prefixes in order, and returns the
        // first match; e.g. " 75011" matches a state prefix "75" after the trim.
        if (states == null || zipCode == null) return null;
        for (GBGeoRegion state : states) {
            if (state.zipcodePrefixes == null) continue;
            for (String prefix : state.zipcodePrefixes) {
                if (zipCode.trim().startsWith(prefix)) return state.regionCode;
            }
        }
        return null;
    }
}
