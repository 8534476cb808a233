// Stand-in for the functional-test platform's authenticator of proxies and servers: answers the JDK's
// requests for credentials from the proxy settings (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support.http;

import com.eviware.soapui.SoapUI;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class ProxySettingsAndServerAuthenticator extends Authenticator {
    public static final String PROXY_USERNAME = "ProxySettings@username";
    public static final String PROXY_PASSWORD = "ProxySettings@password";
    private static ProxySettingsAndServerAuthenticator instance;
    private volatile boolean serverRequestorEnabled = true;

    public static synchronized ProxySettingsAndServerAuthenticator getInstance() {
        if (instance == null) {
            instance = new ProxySettingsAndServerAuthenticator();
            Authenticator.setDefault(instance);
        }
        return instance;
    }

    public void enableServerRequestor(boolean enabled) {
        serverRequestorEnabled = enabled;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() == RequestorType.SERVER && !serverRequestorEnabled) {
            return null;
        }
        String username = SoapUI.getSettings().getString(PROXY_USERNAME, null);
        String password = SoapUI.getSettings().getString(PROXY_PASSWORD, "");
        return username == null ? null : new PasswordAuthentication(username, password.toCharArray());
    }
}
