// Stand-in for the functional-test platform's proxy helpers (no part holds the platform): the
// proxy is on when its host is set, and its user name and password make the credentials.
package com.eviware.soapui.impl.wsdl.support.http;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.settings.Settings;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

public class ProxyUtils {
    public static final String PROXY_HOST = "ProxySettings@host";
    public static final String PROXY_USERNAME = "ProxySettings@username";
    public static final String PROXY_PASSWORD = "ProxySettings@password";

    public static boolean isProxyEnabled() {
        return !SoapUI.getSettings().getString(PROXY_HOST, "").isBlank();
    }

    public static CredentialsProvider getProxyCredentialsProvider(Settings settings) {
        String username = settings.getString(PROXY_USERNAME, "");
        if (username.isBlank()) {
            return null;
        }
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(username, settings.getString(PROXY_PASSWORD, "")));
        return credentialsProvider;
    }
}
