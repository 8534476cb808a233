package com.welvitro.ready.testserver.analytics;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.inject.Guice;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.UniqueUserIdentifier;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.server.ReadyApiTestServerAnalyticsModule;

import java.lang.reflect.Proxy;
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
 * always, actions only with usage statistics on, and nothing once an employee licence is seen.
 */
public class ReadyApiTestServerAnalyticsInitializerTest {

    private HttpServer target;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private String licenceEmail;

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
            binder.bind(LicenseManagerServiceFactory.class).toInstance(new LicenseManagerServiceFactory() {
                @Override
                public LicenseManagerService getLicenseManagerServiceForModule(LicensedModule module) {
                    return licenceManager();
                }
            });
        });
        received.clear();
        return manager;
    }

    /** A valid licence issued to licenceEmail; none without an address. */
    private LicenseManagerService licenceManager() {
        LicenseInfo info = (LicenseInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{LicenseInfo.class},
                (self, method, args) -> method.getName().equals("getEmail") ? licenceEmail : method.getReturnType() == boolean.class ? false : null);
        return (LicenseManagerService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{LicenseManagerService.class},
                (self, method, args) -> switch (method.getName()) {
                    case "isLicenseValid" -> licenceEmail != null;
                    case "getLicenseInfo" -> info;
                    default -> method.getReturnType() == boolean.class ? false : null;
                });
    }

    private void track(AnalyticsManager manager) {
        manager.trackAction(AnalyticsManager.Category.READYAPISERVER, "TestjobListRequest", Map.of());
        manager.trackLicenseData("LicenseCheck", Map.of());
    }

    @Test
    public void actionsAreSentOnlyWithUsageStatisticsOn() {
        track(start(true));
        assertEquals(List.of("TestjobListRequest", "LicenseCheck"), received);

        track(start(false));
        assertEquals(List.of("LicenseCheck"), received);
    }

    @Test
    public void anEmployeeLicenceStopsTheUsageStatisticsAndAnUpdateStopsAll() {
        licenceEmail = "someone@welvitro.com";
        AnalyticsManager manager = start(true);
        track(manager);
        assertEquals(List.of("LicenseCheck"), received);

        received.clear();
        EventBus.getEventBus().post(new LicenseUpdatedMessage(LicensedModule.TestEngine.name()));
        track(manager);
        assertEquals(List.of(), received);
    }
}
