package com.welvitro.ready.license.ui.beans;

/**
 * The licence user's contact details kept in the user preferences (provisional for the soapui
 * branch: only the members that callers use).
 */
public class UserData {
    private final String email;

    public UserData(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
