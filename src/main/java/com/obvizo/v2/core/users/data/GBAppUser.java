/*
 * Holds the current user as a swappable static instance that is never null. An empty user stands
 * for signed out, and isValid tells a session apart from it.
 */
package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;

/**
 * The signed-in user, if any: the session (the JWT that AuthJWTRequests sends and the user id) and the customer,
 * as sign-in and sign-up return them (JSON "jwt", "user_id", "email", "customer"). An empty user when nobody is
 * signed in. GBApiUserManager signs users in.
 */
public class GBAppUser {
    /**
     * The field is volatile so that a user set on one thread is seen at once by readers on other
     * threads.
     */
    private static volatile GBAppUser sInstance = new GBAppUser();

    private String jwt;
    private String userId;
    private String email;
    private GBCustomer customer = new GBCustomer();

    public static GBAppUser instance() {
        return sInstance;
    }

    /** Signs this user in; null signs out. */
    public static void setInstance(GBAppUser user) {
        // Null is replaced by a fresh empty user, so instance() never returns null and isValid
        // then gives false.
        sInstance = user != null ? user : new GBAppUser();
    }

    public String getJwt() {
        return jwt;
    }

    public String getUserId() {
        return userId;
    }

    /** A session: the user has a JWT and an id. */
    public boolean isValid() {
        return Utils.INSTANCE.isStringValid(jwt) && Utils.INSTANCE.isStringValid(userId);
    }

    public String getEmail() {
        return email;
    }

    public GBCustomer getCustomer() {
        return customer;
    }

    /** The customer's first and last names. */
    public String getDisplayName() {
        if (customer == null) return null;
        String first = customer.firstName != null ? customer.firstName : "";
        String last = customer.lastName != null ? customer.lastName : "";
        // Missing names count as empty, and trim drops the joining space: first "Ann" with last
        // null gives "Ann", and both null give an empty string.
        return (first + " " + last).trim();
    }
}
