/*
 * Sets up usage analytics for the test server. The constructor subscribes the instance to the core
 * event bus. The injected method then registers an analytics provider factory only if the license
 * email check fails and the "usage.statistics.enabled" server property parses as true. A later
 * license update that passes the check clears every registered provider, and the @PostConstruct
 * method adds a JVM shutdown hook that records the session stop.
 */
package com.welvitro.ready.smartest.analytics;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.impl.ReadyApiServerKeenIOProviderFactory;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.Properties;

import javax.annotation.PostConstruct;

import net.engio.mbassy.listener.Handler;

public class ReadyApiTestServerAnalyticsInitializer {

    /**
     * Project id and write key are passed unchanged to each provider factory this class creates.
     */
    private static final String projectId = "YOUR_KEEN_PROJECT_ID";
    private static final String writeKey = "YOUR_KEEN_WRITE_KEY";

    private AnalyticsManager analyticsManager;
    private ProductInfo productInfo;
    private LicenseManagerServiceFactory licenseManagerServiceFactory;
    private Properties serverProperties;

    @Inject
    public ReadyApiTestServerAnalyticsInitializer(AnalyticsManager analyticsManager, ProductInfo productInfo,
                                                  LicenseManagerServiceFactory licenseManagerServiceFactory,
                                                  @Named("serverProperties")  Properties serverProperties) {
        this.analyticsManager = analyticsManager;
        this.productInfo = productInfo;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
        this.serverProperties = serverProperties;
        // Subscribing here is what lets handleLicenseUpdateMessage receive license updates, and
        // because Guice runs the constructor before method injection, the instance is subscribed
        // before registerAnalyticsProvider runs.
        ReadyApiCoreModule.getEventBus().register(this);
    }

    @PostConstruct
    private void registerShutdownHook() {
        // The hook thread runs only when the JVM shuts down normally or on a termination signal,
        // so a forcibly killed process records no session stop.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                Analytics.trackSessionStop();
            }

        });
    }

    @Handler
    public void handleLicenseUpdateMessage(LicenseUpdatedMessage message) {
        // This check is the same one that skips registration at startup, so a license update can
        // switch analytics off; this handler never registers a provider again.
        if (LicenseUtil.hasLicenseWithSmartBearEmail(licenseManagerServiceFactory, LicensedModule.ReadyAPIServer)) {
            analyticsManager.clearProviders();
        }
    }

    @Inject
    private void registerAnalyticsProvider() {
        if(LicenseUtil.hasLicenseWithSmartBearEmail(licenseManagerServiceFactory, LicensedModule.ReadyAPIServer)) {
            return;
        }
        // Boolean.parseBoolean gives false for a missing property (null) or any text other than
        // "true" in any case, so statistics stay off unless the property is set to true.
        if(Boolean.parseBoolean(serverProperties.getProperty("usage.statistics.enabled"))) {
            analyticsManager.registerAnalyticsProviderFactory(new ReadyApiServerKeenIOProviderFactory(productInfo, projectId, writeKey, null, true));
        }
    }

}
