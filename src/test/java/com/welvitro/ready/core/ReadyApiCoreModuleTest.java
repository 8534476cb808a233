package com.welvitro.ready.core;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.ui.swinginvoke.SwingInvoke;

import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ReadyApiCoreModuleTest {
    private final Injector injector = Guice.createInjector(new ReadyApiCoreModule());

    public static class Ping implements ReadyApiMessage {
    }

    @ReadyApiEventHandler
    public static class PingCounter {
        int received;

        @Handler
        public void onPing(Ping ping) {
            received++;
        }
    }

    public static class SwingWorker {
        @SwingInvoke
        public boolean runsOnEventThread() {
            return SwingUtilities.isEventDispatchThread();
        }
    }

    @Test
    public void postedMessageReachesInjectedEventHandler() {
        PingCounter counter = injector.getInstance(PingCounter.class);
        ReadyApiEventBus bus = injector.getInstance(ReadyApiEventBus.class);
        assertSame(EventBus.getEventBus(), bus);

        bus.post(new Ping());

        assertEquals(1, counter.received);
    }

    @Test
    public void swingInvokeMethodRunsOnEventThread() {
        assertTrue(injector.getInstance(SwingWorker.class).runsOnEventThread());
    }
}
