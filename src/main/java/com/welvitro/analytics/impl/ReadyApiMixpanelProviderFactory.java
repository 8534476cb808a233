package com.welvitro.analytics.impl;

import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.AnalyticsProviderFactory;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.api.UserIdentificationInformation;

/**
 * Analytics provider for a Mixpanel project. A MANDATORY provider carries the licence data, a
 * USER_ALLOWED one the usage statistics that the user agreed to.
 */
public class ReadyApiMixpanelProviderFactory implements AnalyticsProviderFactory {
    private final String projectToken;
    private final ProductInfo productInfo;
    private final UserIdentificationInformation user;
    private final HandleType handleType;

    public ReadyApiMixpanelProviderFactory(String projectToken, String projectSecret, ProductInfo productInfo,
                                           UserIdentificationInformation user, HandleType handleType) {
        this.projectToken = projectToken;
        this.productInfo = productInfo;
        this.user = user;
        this.handleType = handleType;
    }

    @Override
    public AnalyticsProvider allocateProvider() {
        boolean usage = handleType == HandleType.USER_ALLOWED;
        return new HttpAnalyticsProvider(productInfo, "mixpanel:" + projectToken + ":" + user.getUserId(), usage, !usage);
    }
}
