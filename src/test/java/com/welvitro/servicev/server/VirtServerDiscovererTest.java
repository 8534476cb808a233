package com.welvitro.servicev.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.messages.AvailableVirtServersMessage;
import com.welvitro.ready.messages.VirtServerInfoRequestMessage;
import com.welvitro.servicev.ServiceVCoreModule;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.server.events.VirtServerConnectedMessage;
import com.welvitro.servicev.server.events.VirtServerDisconnectedMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.engio.mbassy.listener.Handler;

import org.junit.After;
import org.junit.Test;

public class VirtServerDiscovererTest {

    private final List<ReadyApiMessage> posted = new CopyOnWriteArrayList<>();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final VirtServerDiscoverer discoverer = new VirtServerDiscoverer(1, TimeUnit.SECONDS, executor, new ReadyApiEventBus() {
        public void postAsync(ReadyApiMessage message) {
            posted.add(message);
        }

        public void post(ReadyApiMessage message) {
            posted.add(message);
        }

        public void register(Object o) {
        }

        public void unregister(Object o) {
        }

        public void clearEventBus() {
        }
    });

    private VirtServerListener listener(String name) {
        return new VirtServerListener() {
            public void virtServerConnectionStarted(String url) {
                heard.add(name + " started " + url);
            }

            public void virtServerConnectionLost(String url) {
                heard.add(name + " lost " + url);
            }
        };
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    private long count(Class<?> type) {
        return posted.stream().filter(type::isInstance).count();
    }

    @Test
    public void firstPongConnectsOnceAndAPingWithoutPongLosesTheServer() throws Exception {
        discoverer.addVirtServerListener(listener("a"));
        discoverer.addVirtServerListener(listener("b"));
        VirtServerItem server = new VirtServerItem("http://localhost:9090", "lab");

        assertTrue(discoverer.pong(server));
        assertFalse(discoverer.pong(server));
        assertEquals(2, heard.size());
        assertEquals(1, count(VirtServerConnectedMessage.class));
        AvailableVirtServersMessage available = (AvailableVirtServersMessage) posted.get(posted.size() - 1);
        assertEquals("lab", available.getServers().get(0).getName());

        CountDownLatch checked = new CountDownLatch(1);
        discoverer.onLostConnectionListenersInformed = checked::countDown;
        Thread.sleep(5);
        discoverer.ping();
        assertTrue(checked.await(5, TimeUnit.SECONDS));
        assertTrue(heard.contains("a lost http://localhost:9090"));
        assertTrue(heard.contains("b lost http://localhost:9090"));
        assertEquals(1, count(VirtServerDisconnectedMessage.class));
        assertTrue(discoverer.latestPongByServerUrl.isEmpty());
    }

    @Test
    public void aPongAfterThePingKeepsTheServer() throws Exception {
        VirtServerItem server = new VirtServerItem("http://localhost:9091", "lab");
        discoverer.pong(server);
        CountDownLatch checked = new CountDownLatch(1);
        discoverer.onLostConnectionListenersInformed = checked::countDown;
        discoverer.ping();
        Thread.sleep(5);
        discoverer.pong(server);
        assertTrue(checked.await(5, TimeUnit.SECONDS));
        assertEquals(0, count(VirtServerDisconnectedMessage.class));
        assertEquals(1, discoverer.latestPongByServerUrl.size());
    }

    public static class ServerListWaiter {
        final CountDownLatch received = new CountDownLatch(1);

        @Handler
        public void onServers(AvailableVirtServersMessage message) {
            received.countDown();
        }
    }

    @Test
    public void answersServerInfoRequestsOnceJoinedToTheProgram() throws Exception {
        Injector injector = Guice.createInjector(new ReadyApiCoreModule(), new ServiceVCoreModule());
        ReadyApiEventBus bus = injector.getInstance(ReadyApiEventBus.class);
        ServerListWaiter waiter = new ServerListWaiter();
        bus.register(waiter);
        bus.post(new VirtServerInfoRequestMessage());
        assertTrue(waiter.received.await(5, TimeUnit.SECONDS));
        bus.unregister(waiter);
    }
}
