package com.welvitro.ready.core.factories;

import com.welvitro.ready.core.model.BrowserLoginModel;

/**
 * The browser logins of the licence portals.
 */
public class BrowserLoginModelFactory {
    static final String AUTHORIZE_PATH = "/authorize";
    static final String TOKEN_PATH = "/oauth/token";
    static final String LICENSE_REDIRECT_URI = "readyapi://login";
    static final String LICENSE_CLIENT_ID = "readyapi";

    /**
     * The login of an on-premise licence server at the portal address.
     */
    public static BrowserLoginModel getLicenseBrowserLoginModel(String portal) {
        return create(portal, LICENSE_REDIRECT_URI, LICENSE_CLIENT_ID, null);
    }

    public static BrowserLoginModel getLicenseSaaSBrowserLoginModel(String portal, String redirectUri, String clientId,
                                                                    String audience) {
        return create(portal, redirectUri, clientId, audience);
    }

    public static BrowserLoginModel getInAppTrialBrowserLoginModel(String portal, String redirectUri, String clientId,
                                                                   String audience) {
        return create(portal, redirectUri, clientId, audience);
    }

    private static BrowserLoginModel create(String portal, String redirectUri, String clientId, String audience) {
        String base = portal.endsWith("/") ? portal.substring(0, portal.length() - 1) : portal;
        return new BrowserLoginModel(base + AUTHORIZE_PATH, base + TOKEN_PATH, redirectUri, clientId, audience);
    }
}
