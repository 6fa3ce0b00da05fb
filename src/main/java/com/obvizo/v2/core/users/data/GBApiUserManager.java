/*
 * Keeps one process-wide manager that signs the user in and reports it. login posts the
 * credentials to the shop. On success, signIn stores the returned user as GBAppUser's instance and
 * posts LOGGEDIN, and only then is the listener called on the main thread.
 */
package com.obvizo.v2.core.users.data;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The user's session with the shop: signing in through its API, and the session events that screens observe. */
public class GBApiUserManager {
    private static final GBApiUserManager sInstance = new GBApiUserManager();

    /**
     * LiveData keeps the last value, so an observer that attaches later still receives LOGGEDIN.
     */
    private final MutableLiveData<GBApiUserHelper.UserEventType> mUserEventLiveData = new MutableLiveData<>();

    public interface GBApiUserListener {
        void onRequestSuccess();

        void onRequestFailed(String error);
    }

    public static GBApiUserManager instance() {
        return sInstance;
    }

    public boolean isLoggedIn() {
        return GBAppUser.instance().isValid();
    }

    public LiveData<GBApiUserHelper.UserEventType> getUserEventLiveData() {
        return mUserEventLiveData;
    }

    /** Signs in the user that sign-in or sign-up answered with, and tells the observers (LOGGEDIN). */
    public void signIn(GBAppUser user) {
        // The user is stored before the event is posted, so an observer reacting to LOGGEDIN finds
        // isLoggedIn true.
        GBAppUser.setInstance(user);
        CommerceRepository.postOnMain(mUserEventLiveData, GBApiUserHelper.UserEventType.LOGGEDIN);
    }

    /** Signs in with the shop's API; the listener hears on the main thread. */
    public void login(String email, String password, GBApiUserListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        CommerceRepository.request("POST", "/customer/%s/login/", new JSONObject(params), GBAppUser.class, response -> {
            if (response.isSuccess()) signIn(response.getDataResponse());
            // The callback's thread is not assumed; the listener is always posted to the main
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                // On failure the listener gets the error data's message if there is one, else the
                // raw JSON response text.
                if (response.isSuccess()) listener.onRequestSuccess();
                else listener.onRequestFailed(response.hasErrorData() ? response.getErrorResponse().getErrorMessage() : response.getJsonResponse());
            });
        });
    }
}
