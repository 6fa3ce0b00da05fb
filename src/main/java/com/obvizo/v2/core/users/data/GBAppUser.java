package com.obvizo.v2.core.users.data;

/**
 * The signed-in user, if any. For now only its session: the JWT that AuthJWTRequests sends and the user id,
 * as sign-up returns them (JSON "jwt", "user_id"). An empty user when nobody is signed in.
 */
public class GBAppUser {
    private static volatile GBAppUser sInstance = new GBAppUser();

    private String jwt;
    private String userId;

    public static GBAppUser instance() {
        return sInstance;
    }

    /** Signs this user in; null signs out. */
    public static void setInstance(GBAppUser user) {
        sInstance = user != null ? user : new GBAppUser();
    }

    public String getJwt() {
        return jwt;
    }

    public String getUserId() {
        return userId;
    }
}
