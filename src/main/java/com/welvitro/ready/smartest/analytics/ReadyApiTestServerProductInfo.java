/*
 * Supplies analytics product info for the test server, reporting the inherited license module name
 * when it is set and otherwise the fixed name "ReadyApiTestServer".
 */
package com.welvitro.ready.smartest.analytics;

import com.google.inject.Inject;
import com.welvitro.ready.core.constants.ReadyApiVersion;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.analytics.AbstractReadyApiProductInfo;

public class ReadyApiTestServerProductInfo extends AbstractReadyApiProductInfo {
    @Inject
    public ReadyApiTestServerProductInfo(LicenseManagerServiceFactory licenseManagerServiceFactory, @ReadyApiVersion String readyApiVersion) {
        super(licenseManagerServiceFactory, readyApiVersion);
    }

    public String getName() {
        // The inherited field is read on every call, so the name reflects whatever value it holds
        // at that moment.
        return licenseModuleName != null ? licenseModuleName : "ReadyApiTestServer";
    }
}
