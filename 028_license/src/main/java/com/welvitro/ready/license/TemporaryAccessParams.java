/*
 * Carries a temporary access key or an email and password read from command-line options.
 * isSpecified is true when either a key or a full pair of credentials has content, and clear drops
 * all three values.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.StringUtils;

import org.apache.commons.cli.CommandLine;

public class TemporaryAccessParams {
    private String accessKey;
    private String userLogin;
    private String userPassword;

    /**
     * A null command line leaves every field null, so isSpecified is false; an option that was not
     * given also yields null.
     */
    TemporaryAccessParams(CommandLine cmd) {
        if (cmd != null) {
            this.accessKey = cmd.getOptionValue("accessKey");
            this.userLogin = cmd.getOptionValue("email");
            this.userPassword = cmd.getOptionValue("password");
        }
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public boolean isSpecified() {
        return hasAccessKey() || hasCredentials();
    }

    public boolean hasAccessKey() {
        return StringUtils.hasContent(accessKey);
    }

    /**
     * Both values must have content; an email without a password does not count.
     */
    public boolean hasCredentials() {
        return StringUtils.hasContent(userLogin) && StringUtils.hasContent(userPassword);
    }

    /**
     * After this, hasAccessKey, hasCredentials and isSpecified all return false.
     */
    public void clear() {
        accessKey = null;
        userLogin = null;
        userPassword = null;
    }
}
