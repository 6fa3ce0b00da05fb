/*
 * Holder for the guest's sign-up fields with two checks: isEmailValid alone, and isValid, which
 * also requires a password.
 */
package com.obvizo.v2.commerce.core.checkout.data;

import android.util.Patterns;

/**
 * A guest's e-mail and, when an account is to be created, password. updateToServer marks a change that the order
 * must take.
 */
public class CommerceCheckoutSignupData {

    /**
     * setEmail can still store null, which isEmailValid treats as invalid.
     */
    private String email = "";
    private String password;
    private boolean updateToServer;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getUpdateToServer() {
        return updateToServer;
    }

    public void setUpdateToServer(boolean updateToServer) {
        this.updateToServer = updateToServer;
    }

    public boolean isEmailValid() {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isValid() {
        // E.g. a well-formed e-mail with a null or empty password fails. Any non-empty password
        // passes, because there is no length rule.
        return isEmailValid() && password != null && !password.isEmpty();
    }
}
