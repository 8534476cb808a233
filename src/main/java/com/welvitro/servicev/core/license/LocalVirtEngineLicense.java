package com.welvitro.servicev.core.license;

import com.eviware.soapui.ready.LicenseCheckUtils;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.engio.mbassy.listener.Handler;

/**
 * The licence limit of the local engine: with a ServiceV licence any number of virts may run,
 * without one only a single virt at a time. It counts the virts that the bus reports started and
 * not yet stopped.
 */
public class LocalVirtEngineLicense implements VirtEngineLicense {

    static final int UNLICENSED_RUNNING_VIRTS = 1;

    private final Set<VirtRunner> runners = ConcurrentHashMap.newKeySet();

    public LocalVirtEngineLicense(ReadyApiEventBus eventBus) {
        eventBus.register(this);
    }

    @Override
    public boolean shouldAllowStartVirt() {
        return LicenseCheckUtils.userHasAccessToServiceV() || runners.size() < UNLICENSED_RUNNING_VIRTS;
    }

    @Override
    public int getRunnersCount() {
        return runners.size();
    }

    @Handler
    public void handleVirtStart(SvpOnVirtStartMessage<VirtRunner> message) {
        runners.add(message.getVirtRunner());
    }

    @Handler
    public void handleVirtStop(SvpOnVirtStopMessage<VirtRunner> message) {
        runners.remove(message.getVirtRunner());
    }
}
