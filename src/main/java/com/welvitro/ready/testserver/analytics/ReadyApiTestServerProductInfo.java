/*
 * Describes the test server product to analytics, taking license data from the inherited base
 * class.
 */
package com.welvitro.ready.testserver.analytics;

import com.google.inject.Inject;
import com.welvitro.analytics.api.LicenseDetails;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.analytics.AbstractReadyApiProductInfo;
import com.welvitro.ready.testserver.server.ReadyApiTestServerModule;

import java.util.HashMap;
import java.util.Map;

public class ReadyApiTestServerProductInfo extends AbstractReadyApiProductInfo {

    @Inject
    public ReadyApiTestServerProductInfo(LicenseManagerServiceFactory licenseManagerServiceFactory) {
        super(licenseManagerServiceFactory, ReadyApiTestServerModule.READY_API_SERVER_VERSION);
    }

    @Override
    public String getName() {
        // Falls back to ReadyApiTestEngine when the base class has no licensed module name.
        return licenseModuleName != null ? licenseModuleName : "ReadyApiTestEngine";
    }

    @Override
    public Map<String, LicenseDetails> getLicensePerTool() {
        Map<String, LicenseDetails> licenseDetailsMap = new HashMap<>();
        // Builds a new map per call: empty when the license id is NO_LICENSE, otherwise one entry
        // under ReadyApiTestEngine holding the license id and type.
        if (!"NO_LICENSE".equals(getLicenseId())) {
            licenseDetailsMap.put("ReadyApiTestEngine", new LicenseDetails(getLicenseId(), getLicenseType()));
        }
        return licenseDetailsMap;
    }
}
