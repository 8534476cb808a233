/*
 * Decides which analytics providers the shared AnalyticsManager holds for the test server and
 * keeps that choice current as the license changes. Guice runs the constructor, which subscribes
 * the instance to the event bus, then the @Inject method registerProviders for the first setup;
 * each LicenseUpdatedMessage later either clears all providers or registers them again. A JVM
 * shutdown hook tracks the session stop.
 */
package com.welvitro.ready.testserver.analytics;

import com.google.inject.Inject;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.AnalyticsProviderFactory;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.impl.ReadyApiMixpanelProviderFactory;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.UniqueUserIdentifier;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.testserver.config.TestServerConfiguration;

import javax.annotation.PostConstruct;

import net.engio.mbassy.listener.Handler;

public class ReadyApiTestServerAnalyticsInitializer {

    private AnalyticsManager analyticsManager;
    private ProductInfo productInfo;
    private LicenseManagerServiceFactory licenseManagerServiceFactory;
    private TestServerConfiguration testServerConfiguration;
    private UniqueUserIdentifier uniqueUserIdentifier;

    @Inject
    public ReadyApiTestServerAnalyticsInitializer(AnalyticsManager analyticsManager,
                                                  ProductInfo productInfo,
                                                  LicenseManagerServiceFactory licenseManagerServiceFactory,
                                                  TestServerConfiguration testServerConfiguration,
                                                  UniqueUserIdentifier uniqueUserIdentifier) {
        this.analyticsManager = analyticsManager;
        this.productInfo = productInfo;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
        this.testServerConfiguration = testServerConfiguration;
        this.uniqueUserIdentifier = uniqueUserIdentifier;
        // Registration comes after all fields are assigned, so a license message handled at once
        // already finds the license factory and configuration in place.
        EventBus.getEventBus().register(this);
    }

    @PostConstruct
    private void registerShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(Analytics::trackSessionStop));
    }

    @Handler
    public void handleLicenseUpdateMessage(LicenseUpdatedMessage message) {
        // With a license that LicenseUtil.hasLicenseWithSBemail accepts, no provider remains at
        // all, not even the mandatory one.
        if (LicenseUtil.hasLicenseWithSBemail(licenseManagerServiceFactory)) {
            analyticsManager.clearProviders();
        } else {
            registerProviders();
        }
    }

    @Inject
    private void registerProviders() {
        // Clearing first keeps repeated calls from stacking duplicate factories; each call leaves
        // one MANDATORY factory plus, when allowed, one USER_ALLOWED factory.
        analyticsManager.clearProviders();
        analyticsManager.registerAnalyticsProviderFactory(
                new ReadyApiMixpanelProviderFactory(TestServerMixpanelConstants.PROJECT_TOKEN, TestServerMixpanelConstants.PROJECT_SECRET,
                        productInfo, uniqueUserIdentifier, AnalyticsProviderFactory.HandleType.MANDATORY));
        if (isUsageStatisticsAllowed()){
            analyticsManager.registerAnalyticsProviderFactory(
                    new ReadyApiMixpanelProviderFactory(TestServerMixpanelConstants.PROJECT_TOKEN, TestServerMixpanelConstants.PROJECT_SECRET,
                            productInfo, uniqueUserIdentifier, AnalyticsProviderFactory.HandleType.USER_ALLOWED));
        }
    }

    /**
     * Usage statistics need both the configuration switch turned on and no license accepted by
     * hasLicenseWithSBemail; either condition alone blocks the USER_ALLOWED provider.
     */
    private boolean isUsageStatisticsAllowed() {
        return testServerConfiguration.isUsageStatisticsEnabled() && !LicenseUtil.hasLicenseWithSBemail(licenseManagerServiceFactory);
    }
}
