/*
 * Supplies the license analytics base class with this server's product info, user identifier and
 * the project token and secret from TestServerMixpanelConstants, the same pair
 * ReadyApiTestServerAnalyticsInitializer registers its providers with.
 */
package com.welvitro.ready.testserver.analytics;

import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.core.UniqueUserIdentifier;
import com.welvitro.ready.license.analytics.AbstractLicenseAnalytics;

import javax.inject.Inject;

public class TestServerLicenseAnalytics extends AbstractLicenseAnalytics {

    @Inject
    public TestServerLicenseAnalytics(ProductInfo productInfo, UniqueUserIdentifier uniqueUserIdentifier) {
        super(productInfo, uniqueUserIdentifier, TestServerMixpanelConstants.PROJECT_TOKEN, TestServerMixpanelConstants.PROJECT_SECRET);
    }
}
