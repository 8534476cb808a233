package com.welvitro.ready.testserver.analytics;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.inject.Guice;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.UniqueUserIdentifier;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.server.ReadyApiTestServerAnalyticsModule;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Which tracked data the TestEngine's analytics send, to a target on this machine: licence data
 * always and actions only with usage statistics on, with no licence installed.
 */
public class ReadyApiTestServerAnalyticsInitializerTest {

    private HttpServer target;
    private final List<String> received = new CopyOnWriteArrayList<>();
    /** The licence services of the server's module, with no licence installed. */
    private final LicenseManagerServiceFactory licenses = Guice.createInjector(new HeadlessLicenseInitializerModule(LicensedModule.TestEngine))
            .getInstance(LicenseManagerServiceFactory.class);

    @Before
    public void startTarget() throws Exception {
        target = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        target.createContext("/", exchange -> {
            received.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("action"));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        target.start();
        System.setProperty("readyapi.analytics.url", "http://localhost:" + target.getAddress().getPort() + "/");
    }

    @After
    public void stopTarget() {
        System.clearProperty("readyapi.analytics.url");
        target.stop(0);
    }

    /** The analytics as the server module installs them; the manager sends at once. */
    private AnalyticsManager start(boolean usageStatisticsEnabled) {
        AnalyticsManager manager = new AnalyticsManager();
        manager.setExecutorService(MoreExecutors.newDirectExecutorService());
        TestServerConfiguration configuration = new TestServerConfiguration();
        configuration.setUsageStatisticsEnabled(usageStatisticsEnabled);
        Guice.createInjector(new ReadyApiTestServerAnalyticsModule(), binder -> {
            binder.bind(AnalyticsManager.class).toInstance(manager);
            binder.bind(TestServerConfiguration.class).toInstance(configuration);
            binder.bind(UniqueUserIdentifier.class).toInstance(UniqueUserIdentifier.getInstance());
            binder.bind(LicenseManagerServiceFactory.class).toInstance(licenses);
        });
        received.clear();
        return manager;
    }

    private void track(AnalyticsManager manager) {
        manager.trackAction(AnalyticsManager.Category.READYAPISERVER, "TestjobListRequest", Map.of());
        manager.trackLicenseData("LicenseCheck", Map.of());
    }

    @Test
    public void actionsAreSentOnlyWithUsageStatisticsOn() {
        AnalyticsManager manager = start(true);
        track(manager);
        assertEquals(List.of("TestjobListRequest", "LicenseCheck"), received);

        // a licence update that brings no licence changes nothing
        received.clear();
        EventBus.getEventBus().post(new LicenseUpdatedMessage(LicensedModule.TestEngine.name()));
        track(manager);
        assertEquals(List.of("TestjobListRequest", "LicenseCheck"), received);

        track(start(false));
        assertEquals(List.of("LicenseCheck"), received);
    }
}
