/*
 * Tracks virtualization servers that answer pings with pongs. It keeps two pieces of state: an
 * observable set of discovered servers, and a map from each server URL to the time its last pong
 * arrived. pong adds the sender to the set and records the time; the first pong for a URL notifies
 * registered listeners, posts a connected event and broadcasts the server list. ping schedules a
 * check after the wait period that drops every URL whose latest pong is older than the ping,
 * notifying listeners and posting disconnected events. The set is guarded by synchronizing on it,
 * while the maps are concurrent.
 */
package com.welvitro.servicev.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.logging.ReadyApiLogger;
import com.welvitro.ready.messages.AvailableVirtServersMessage;
import com.welvitro.ready.messages.VirtServerInfoRequestMessage;
import com.welvitro.servicev.bind.BindableSet;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.server.events.VirtServerConnectedMessage;
import com.welvitro.servicev.server.events.VirtServerDisconnectedMessage;

import groovy.util.ObservableSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@ReadyApiEventHandler
public class VirtServerDiscoverer {

    private final ReadyApiEventBus eventBus;
    @ReadyApiLogger
    Logger logger = LoggerFactory.getLogger(VirtServerDiscoverer.class);
    /**
     * Every method here that reads or changes this set first takes its own monitor.
     */
    private final ObservableSet<VirtServerItem> discoveredServers = new ObservableSet<VirtServerItem>();

    /**
     * Used as a concurrent set: only the keys matter and every value is TRUE, so adding the same
     * listener twice keeps one entry.
     */
    private final Map<VirtServerListener, Boolean> virtServerListeners = new ConcurrentHashMap<VirtServerListener, Boolean>(2, 0.75f, 2);

    /**
     * A missing entry is what makes the next pong from that URL count as a new connection.
     */
    protected final Map<String, Long> latestPongByServerUrl = new ConcurrentHashMap<String, Long>(5, 0.75f, 2);

    private final long maxPongWaitInMillis;
    private final ScheduledExecutorService executor;

    /**
     * When set, runs after each lost-connection check finishes; it is protected so a subclass or
     * same-package code can observe that point.
     */
    protected Runnable onLostConnectionListenersInformed = null;

    @Inject
    public VirtServerDiscoverer(@Named("quick_task_executor") ScheduledExecutorService executor, ReadyApiEventBus eventBus) {
        // Defaults the pong wait to one second.
        this(1l, TimeUnit.SECONDS, executor, eventBus);
    }

    public VirtServerDiscoverer(long maxPongWait, TimeUnit maxPongWaitUnit, ScheduledExecutorService executor, ReadyApiEventBus eventBus) {
        // Example: 2 seconds becomes 2000 milliseconds; the same value is both the delay before
        // the ping check and the tolerance used in timeoutExpired.
        this.maxPongWaitInMillis = TimeUnit.MILLISECONDS.convert(maxPongWait, maxPongWaitUnit);

        this.executor = executor;
        this.eventBus = eventBus;
    }

    /**
     * Returns a new BindableSet bound to the internal set rather than the set itself; the bind
     * happens while holding the set's lock, so no pong or removal changes the set during it.
     */
    public ObservableSet<VirtServerItem> getDiscoveredServers() {
        BindableSet<VirtServerItem> result = new BindableSet<VirtServerItem>();
        synchronized (discoveredServers) {
            result.bind(discoveredServers);
        }
        return result;
    }

    public void addVirtServerListener(VirtServerListener virtServerListener) {
        this.virtServerListeners.put(virtServerListener, Boolean.TRUE);
    }

    public void removeVirtServerListener(VirtServerListener virtServerListener) {
        this.virtServerListeners.remove(virtServerListener);
    }

    /**
     * Returns true only if the sender was not already in the set, as decided by VirtServerItem
     * equality; the pong time is recorded either way.
     */
    public boolean pong(VirtServerItem sender) {
        boolean added;
        synchronized (discoveredServers) {
            added = discoveredServers.add(sender);
        }
        receivePongFrom(sender);
        return added;
    }

    /**
     * put returns the previous time, so null means no pong was on record for this URL since it was
     * last expired or cleared.
     */
    private void receivePongFrom(VirtServerItem sender) {
        long receiveTime = System.currentTimeMillis();
        Long previousEntry = latestPongByServerUrl.put(sender.getUrl(), receiveTime);
        if (previousEntry == null) {
            connectionEstablished(sender);
        }
    }

    /**
     * previous is the last pong time and now is the ping time. A null time, or a pong older than
     * the ping, means no reply since the ping, so the entry expires. Otherwise the pong came at or
     * after the ping and expires only if it came more than maxPongWaitInMillis later: ping at
     * 1000, pong at 2500 and a wait of 1000 give 1500 > 1000, so it is expired.
     */
    private boolean timeoutExpired(@Nullable Long previous, long now) {
        if (previous == null || now > previous) {
            return true; // no pong received since the ping
        }
        return (previous - now) > maxPongWaitInMillis;
    }

    /**
     * A listener exception is logged and swallowed, so the other listeners, the event and the
     * broadcast still run.
     */
    private void connectionEstablished(VirtServerItem sender) {
        logger.info("Established connection to server {}", sender.getUrl());

        for (VirtServerListener virtServerListener : virtServerListeners.keySet()) {
            try {
                virtServerListener.virtServerConnectionStarted(sender.getUrl());
            } catch (Exception ignore) {
                logger.error("Connection established Listener threw Exception {}", ignore.toString());
            }
        }
        eventBus.postAsync(new VirtServerConnectedMessage(sender));
        sendAvailableServersMessage();
    }

    /**
     * Does not remove the server from discoveredServers, so the server-list message sent at the
     * end still includes it. A disconnected event is posted for each item whose URL matches; the
     * caller removes the pong entry.
     */
    private void connectionLost(String url) {
        logger.info("Connection to server {} has been lost", url);

        for (VirtServerListener virtServerListener : virtServerListeners.keySet()) {
            try {
                virtServerListener.virtServerConnectionLost(url);
            } catch (Exception e) {
                logger.error("Connection lost Listener threw Exception {}", e.toString());
            }
        }
        synchronized (discoveredServers) {
            for (VirtServerItem virtServerItem : discoveredServers) {
                if (virtServerItem.getUrl().equals(url)) {
                    eventBus.postAsync(new VirtServerDisconnectedMessage(virtServerItem));
                }
            }
        }
        sendAvailableServersMessage();
    }

    /**
     * Expired URLs are collected during the loop and removed afterwards, then the completion hook
     * runs. Because a removed URL has no pong entry, its next pong counts as a fresh connection.
     */
    private void informListenersAboutConnectionsLost(long now) {
        Set<String> expiredEntries = new HashSet<String>(2);
        for (Map.Entry<String, Long> entry : this.latestPongByServerUrl.entrySet()) {
            String url = entry.getKey();
            if (timeoutExpired(entry.getValue(), now)) {
                expiredEntries.add(url);
                connectionLost(url);
            }
        }

        this.latestPongByServerUrl.keySet().removeAll(expiredEntries);
        if (onLostConnectionListenersInformed != null) {
            onLostConnectionListenersInformed.run();
        }
    }

    /**
     * The check compares against this ping's own timestamp, so a pong recorded at or after this
     * moment keeps the server. Exceptions from the check are logged here rather than reaching the
     * executor.
     */
    protected void ping() {
        logger.trace("Discoverer pinged... waiting for pongs");
        final long pingTime = System.currentTimeMillis();
        this.executor.schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    informListenersAboutConnectionsLost(pingTime);
                } catch (Exception ignore) {
                    logger.warn("Problem informing listeners of connection lost", ignore);
                }
            }
        }, maxPongWaitInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The clearing runs later on the Swing event dispatch thread, not before this method returns.
     * Clearing the pong times as well means each server's next pong is treated as a new
     * connection.
     */
    public void removeAll() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                synchronized (discoveredServers) {
                    Iterator<VirtServerItem> iterator = discoveredServers.iterator();
                    while (iterator.hasNext()) {
                        iterator.next();
                        iterator.remove();
                    }
                }
                latestPongByServerUrl.clear();
            }
        });
    }

    /**
     * Answers an info request on the event bus by rebroadcasting the current server list.
     */
    @Handler
    public void handleVirtServerInfoRequest(VirtServerInfoRequestMessage message) {
        this.sendAvailableServersMessage();
    }

    /**
     * The URL and name of each server are copied while holding the lock, and the message is posted
     * after the lock is released.
     */
    private void sendAvailableServersMessage() {
        List<AvailableVirtServersMessage.VirtServerInfo> urls = new ArrayList<AvailableVirtServersMessage.VirtServerInfo>();
        synchronized (discoveredServers) {
            for (VirtServerItem virtServerItem : discoveredServers) {
                urls.add(new AvailableVirtServersMessage.VirtServerInfo(virtServerItem.getUrl(), virtServerItem.getName()));
            }
        }

        AvailableVirtServersMessage availableVirtServersMessage = new AvailableVirtServersMessage(urls);
        eventBus.postAsync(availableVirtServersMessage);
    }

}
