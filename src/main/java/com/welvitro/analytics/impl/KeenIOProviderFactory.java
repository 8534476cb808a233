package com.welvitro.analytics.impl;

import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.AnalyticsProviderFactory;
import com.welvitro.analytics.api.ProductInfo;

/**
 * Analytics provider for the Keen IO project named by its id and keys.
 */
public class KeenIOProviderFactory implements AnalyticsProviderFactory {
    private final ProductInfo productInfo;
    private final String projectId;
    private final boolean trackActions;
    private final boolean trackLicenseData;

    public KeenIOProviderFactory(ProductInfo productInfo, String projectId, String writeKey, String readKey,
                                 boolean trackActions, boolean trackLicenseData) {
        this.productInfo = productInfo;
        this.projectId = projectId;
        this.trackActions = trackActions;
        this.trackLicenseData = trackLicenseData;
    }

    @Override
    public AnalyticsProvider allocateProvider() {
        return new HttpAnalyticsProvider(productInfo, "keen:" + projectId, trackActions, trackLicenseData);
    }
}
