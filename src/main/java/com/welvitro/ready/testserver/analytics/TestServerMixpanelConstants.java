/*
 * Holds the Mixpanel project token and secret passed to provider factories and license analytics;
 * the secret is package-private, so only this package reads it.
 */
package com.welvitro.ready.testserver.analytics;

public class TestServerMixpanelConstants {

    private TestServerMixpanelConstants() {}

    public static final String PROJECT_TOKEN = "YOUR_MIXPANEL_PROJECT_TOKEN";
    static final String PROJECT_SECRET = "YOUR_MIXPANEL_API_SECRET";
}
