/*
 * Guice bindings for analytics: requests for ProductInfo get the test server's product info, and
 * the analytics initializer is created as soon as the injector is built rather than when first
 * requested.
 */
package com.welvitro.ready.testserver.server;

import com.google.inject.AbstractModule;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.testserver.analytics.ReadyApiTestServerAnalyticsInitializer;
import com.welvitro.ready.testserver.analytics.ReadyApiTestServerProductInfo;

public class ReadyApiTestServerAnalyticsModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ProductInfo.class).to(ReadyApiTestServerProductInfo.class);
        bind(ReadyApiTestServerAnalyticsInitializer.class).asEagerSingleton();
    }

}
