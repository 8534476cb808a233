/*
 * Collects the temporary-access inputs (an access key, an email/password pair or a client
 * id/secret pair) from parsed command-line options or setters. A value counts as given only when
 * StringUtils.hasContent accepts it, and a pair counts only when both halves do. isSpecified
 * combines these checks with the access-for-everyone flag from LicenseBootstrap, and the clear
 * methods null fields so that later checks fail.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.StringUtils;

import org.apache.commons.cli.CommandLine;

public class TemporaryAccessParams {
    private String accessKey;
    private String userLogin;
    private String userPassword;
    private String clientId;
    private String clientSecret;

    TemporaryAccessParams() {

    }

    /**
     * Overwrites all five fields, so an option missing from the command line sets its field to
     * null and drops any earlier value; a null commandLine changes nothing.
     */
    public void initFromCommandLine(CommandLine commandLine){
        if(commandLine != null) {
            accessKey = commandLine.getOptionValue("accessKey");
            userLogin = commandLine.getOptionValue("email");
            userPassword = commandLine.getOptionValue("password");
            clientId = commandLine.getOptionValue("clientId");
            clientSecret = commandLine.getOptionValue("clientSecret");
        }
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void clearAccessKey() {
        accessKey = null;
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

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public boolean isSpecified() {
        // Given only an email and no password, this is false unless some other source is present.
        return hasAccessKey() || hasCredentials() || LicenseBootstrap.isAccessForEveryoneEnabledFromCLI() || hasClientCredentials();
    }

    public boolean hasAccessKey() {
        return StringUtils.hasContent(accessKey);
    }

    public boolean hasCredentials() {
        return StringUtils.hasContent(userLogin) && StringUtils.hasContent(userPassword);
    }

    public boolean hasClientCredentials() {
        return StringUtils.hasContent(clientId) && StringUtils.hasContent(clientSecret);
    }

    public void clear() {
        accessKey = null;
        userLogin = null;
        userPassword = null;
        clientId = null;
        clientSecret = null;
    }

    /**
     * Leaves the access key, login and password untouched.
     */
    public void clearClientCredentials() {
        clientId = null;
        clientSecret = null;
    }
}
