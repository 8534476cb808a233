/*
 * Maps SoapUI mock services to virt items and remote deployments to remote virt items, keeping
 * each in a Guava LoadingCache so repeated lookups return the same object. Local items come from
 * the builder registry and are subscribed to the event bus on first load. When a deletion message
 * names a cached mock service, its entry is removed, unsubscribed and released. Remote items come
 * from the first injected provider that accepts the deployment state, are keyed by deployment id
 * and server URL, and receive the latest state on every lookup. A failed local load is logged, and
 * getLocalVirtItem returns null, which getVirt turns into an exception.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.builder.VirtItemBuilderRegistry;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.provider.RemoteVirtItemProvider;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

import java.util.Set;
import java.util.concurrent.ExecutionException;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@ReadyApiEventHandler
public class SoapUIHeadlessVirtFactory implements SoapUIVirtFactory {
    final static Logger logger = LoggerFactory.getLogger(SoapUIHeadlessVirtFactory.class);

    private final VirtItemBuilderRegistry virtItemBuilderRegistry;
    private final ReadyApiEventBus eventBus;
    /**
     * Iterated in the Set's own order, so when more than one provider can handle a state, that
     * order decides which one builds the item.
     */
    private Set<RemoteVirtItemProvider> virtItemProviders;

    @Inject
    public SoapUIHeadlessVirtFactory(VirtItemBuilderRegistry virtItemBuilderRegistry,
                                     Set<RemoteVirtItemProvider> virtItemProviders, ReadyApiEventBus eventBus) {
        this.virtItemBuilderRegistry = virtItemBuilderRegistry;
        this.eventBus = eventBus;
        this.virtItemProviders = virtItemProviders;
    }

    /**
     * Initialised before the constructor body runs. The loader touches virtItemBuilderRegistry and
     * eventBus only when get first loads a key, and by then the constructor has assigned them.
     */
    protected LoadingCache<SvpMockService, VirtItem> virtCache = CacheBuilder.newBuilder().concurrencyLevel(2)
            .build(new CacheLoader<SvpMockService, VirtItem>() {

                @Override
                public VirtItem load(SvpMockService mockService) throws Exception {
                    VirtItem virtItem = virtItemBuilderRegistry.getVirtItemFor(mockService);

                    if (virtItem == null) {
                        // Guava wraps this unchecked exception in UncheckedExecutionException,
                        // which getLocalVirtItem catches and turns into a null result.
                        throw new RuntimeException("No VirtBuilder registered for mockService of type "
                                + mockService.getClass().getName());
                    }

                    // Paired with the unregister in releaseVirtItem, which runs when a deletion
                    // message for this mock service arrives.
                    eventBus.register(virtItem);
                    return virtItem;
                }

            });

    /**
     * Because of weakValues, an entry can be dropped once no caller holds its RemoteVirtItem. The
     * next lookup for that deployment then asks the providers again and gets a new item.
     */
    protected LoadingCache<RemoteVirtData, RemoteVirtItem> remoteVirtCache = CacheBuilder.newBuilder().concurrencyLevel(2).weakValues()
            .build(new CacheLoader<RemoteVirtData, RemoteVirtItem>() {

                @Override
                public RemoteVirtItem load(RemoteVirtData remoteVirtData) throws Exception {
                    for (RemoteVirtItemProvider provider : virtItemProviders) {
                        if (provider.canHandle(remoteVirtData.state)) {
                            return provider.getRemoteVirtItemFor(
                                    remoteVirtData.state, remoteVirtData.deploymentId, remoteVirtData.name, remoteVirtData.serverUrl);
                        }
                    }
                    // Reached when no provider accepts the state.
                    throw new UnsupportedOperationException(remoteVirtData.state.getVirtType() + " is not supported by yet VirtServer yet. " +
                            "Try adding a RemoteVirtItemProvider for it.");
                }

            });

    @Override
    public Virt getVirt(SvpMockService mockService) {
        LocalVirtItem virtItem = getLocalVirtItem(mockService);
        if (virtItem == null) {
            throw new RuntimeException("Could not load a virt for mockService '" + mockService.getName() + "'");
        }
        return virtItem.getVirt();
    }

    @Handler
    public void handleMockServiceDeleted(ModelItemDeletionMessage deletionMessage) {
        ModelItem item = deletionMessage.getItemDeleted();
        // Deletion messages arrive for any model item, but only mock services that were loaded are
        // keys here. Every other item falls through to the trace log.
        if (virtCache.asMap().containsKey(item)) {
            final VirtItem virtItem = virtCache.asMap().remove(item);
            // remove can still return null if another thread removed the entry between the
            // containsKey check and this call.
            if (virtItem != null) {
                releaseVirtItem(virtItem);
            }
        } else {
            logger.trace("Nothing to remove, deleted item was not found in any cache.");
        }
    }

    @Override
    public LocalVirtItem getLocalVirtItem(SvpMockService mockService) {
        try {
            // Calls the loader on the first request for this mock service and returns the same
            // cached item afterwards.
            VirtItem virtItem = virtCache.get(mockService);

            if (virtItem instanceof LocalVirtItem) {
                return (LocalVirtItem) virtItem;
            }
            throw new RuntimeException("VirtItem cached for SvpMockService is not a LocalVirtItem, it is a " +
                    virtItem.getClass().getName());

        } catch (ExecutionException ex) {
            logger.warn("Could not load a virt for mockService '{}'", mockService.getName(), ex);
            return null;
        } catch (UncheckedExecutionException e) {
            // The loader failed, e.g. no VirtBuilder is registered for this mock service
            logger.warn("Could not load a virt for mockService '{}'", mockService.getName(), e);
            return null;
        }
    }

    @Override
    public RemoteVirtItem updateAndGetRemoteVirtItem(RemoteVirtState state, String deploymentId, String name, String serverUrl) {
        try {
            // The key compares only deploymentId and serverUrl, so a call with another name or
            // state still finds an existing entry. The name is used only when the item is first
            // loaded, while the state is applied on every call through updateFrom.
            RemoteVirtItem item = remoteVirtCache.get(new RemoteVirtData(state, deploymentId, name, serverUrl));
            item.updateFrom(state);
            return item;
        } catch (ExecutionException e) {
            logger.warn("Could not load a virt for deploymentID '{}', serverURL: {}", deploymentId, serverUrl);
            return null;
        }
    }

    private void releaseVirtItem(VirtItem virtItem) {
        eventBus.unregister(virtItem);
        virtItem.release();
    }

    /**
     * Cache key for remote items. deploymentId and serverUrl must be non-null, because equals and
     * hashCode call methods on them.
     */
    private static class RemoteVirtData {
        final RemoteVirtState state;
        final String deploymentId;
        final String name;
        final String serverUrl;

        private RemoteVirtData(RemoteVirtState state, String deploymentId, String name, String serverUrl) {
            this.state = state;
            this.deploymentId = deploymentId;
            this.name = name;
            this.serverUrl = serverUrl;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RemoteVirtData that = (RemoteVirtData) o;

            return deploymentId.equals(that.deploymentId) && serverUrl.equals(that.serverUrl);

        }

        @Override
        public int hashCode() {
            int result = deploymentId.hashCode();
            // Combines the same two fields that equals compares, using the usual 31 multiplier.
            result = 31 * result + serverUrl.hashCode();
            return result;
        }
    }
}
