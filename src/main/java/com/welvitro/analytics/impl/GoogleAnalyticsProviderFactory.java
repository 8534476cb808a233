package com.welvitro.analytics.impl;

import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.AnalyticsProviderFactory;
import com.welvitro.analytics.api.ProductInfo;

/**
 * Analytics provider for the Google Analytics property named by its tracking id.
 */
public class GoogleAnalyticsProviderFactory implements AnalyticsProviderFactory {
    private final ProductInfo productInfo;
    private final String trackingId;

    public GoogleAnalyticsProviderFactory(ProductInfo productInfo, String trackingId) {
        this.productInfo = productInfo;
        this.trackingId = trackingId;
    }

    @Override
    public AnalyticsProvider allocateProvider() {
        return new HttpAnalyticsProvider(productInfo, "google:" + trackingId, true, false);
    }
}
