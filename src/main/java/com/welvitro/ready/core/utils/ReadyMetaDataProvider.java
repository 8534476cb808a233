/*
 * Remembers the module type from the most recent ModuleSelectedMessage for later reads, receiving
 * those messages through its @Handler method once it is registered on the event bus.
 */
package com.welvitro.ready.core.utils;

import com.google.inject.Inject;
import com.welvitro.ready.core.event.ModuleSelectedMessage;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.module.ModuleType;

import net.engio.mbassy.listener.Handler;

/**
 * Tracks the module type carried by ModuleSelectedMessage.
 */
@ReadyApiEventHandler
public class ReadyMetaDataProvider {

    /**
     * Stays STARTER_PAGE until the first message arrives.
     */
    private volatile ModuleType currentModuleType = ModuleType.STARTER_PAGE;

    @Inject
    public ReadyMetaDataProvider() {
    }

    public ModuleType getCurrentModuleType() {
        return currentModuleType;
    }

    @Handler
    public void handleModuleSelected(ModuleSelectedMessage message) {
        // Handlers may run on a bus thread after postAsync, which is why the field is volatile.
        currentModuleType = message.getModuleType();
    }
}
