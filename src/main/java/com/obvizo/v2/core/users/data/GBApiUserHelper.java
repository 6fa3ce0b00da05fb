/*
 * Names the one session event, LOGGEDIN, that GBApiUserManager posts to observers.
 */
package com.obvizo.v2.core.users.data;

/** The user session's events, as GBApiUserManager.getUserEventLiveData tells them. */
public class GBApiUserHelper {
    public enum UserEventType { LOGGEDIN }
}
