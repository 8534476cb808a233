// Stand-in for the functional-test platform's browser factory (no part holds the platform).
package com.eviware.soapui.support.components;

public class WebViewBasedBrowserComponentFactory {
    public static WebViewBasedBrowserComponent createBrowserComponent(boolean addNavigationBar,
                                                                      WebViewBasedBrowserComponent.PopupStrategy popupStrategy) {
        return new WebViewBasedBrowserComponent(popupStrategy);
    }

    public static WebViewBasedBrowserComponent createBrowserComponent(boolean addNavigationBar, boolean addStatusBar,
                                                                      boolean addToolbar,
                                                                      WebViewBasedBrowserComponent.PopupStrategy popupStrategy) {
        return new WebViewBasedBrowserComponent(popupStrategy);
    }

    public static WebViewBasedBrowserComponent createBrowserComponent(boolean addNavigationBar) {
        return new WebViewBasedBrowserComponent(WebViewBasedBrowserComponent.PopupStrategy.EXTERNAL_BROWSER);
    }
}
