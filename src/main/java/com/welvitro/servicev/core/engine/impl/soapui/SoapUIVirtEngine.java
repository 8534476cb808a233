package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.engine.impl.AbstractVirtEngine;
import com.welvitro.servicev.core.license.LocalVirtEngineLicense;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The local engine: runs the virts made from a project's mock services on this machine, as many
 * at once as the licence allows.
 */
@Singleton
public class SoapUIVirtEngine extends AbstractVirtEngine<Virt, VirtRunner> implements SvpEngine {

    private static final Logger log = LoggerFactory.getLogger(SoapUIVirtEngine.class);

    private final ListenerRegistry listenerRegistry = new ListenerRegistry();
    private final Set<VirtRunner> runners = ConcurrentHashMap.newKeySet();

    @Inject
    public SoapUIVirtEngine(ReadyApiEventBus eventBus) {
        super(new LocalVirtEngineLicense(eventBus), eventBus);
    }

    /** The virt of a SOAP or REST mock service, ready to start. */
    public SoapUIHttpVirt<?> createVirt(AbstractHttpMockService mockService) {
        return mockService instanceof RestMockService ? new SoapUIRestVirt((RestMockService) mockService, listenerRegistry)
                : new SoapUIWsdlVirt(mockService, listenerRegistry);
    }

    @Override
    public void subscribe(Object object) {
        eventBus.register(object);
    }

    @Override
    public void unsubscribe(Object object) {
        eventBus.unregister(object);
    }

    @Override
    public VirtRunner getVirtRunner(Virt virt) {
        return virt.getVirtRunner();
    }

    @Override
    public boolean canStart(Virt virt) {
        return virt instanceof SoapUIHttpVirt && (virt.getVirtRunner() == null || !virt.getVirtRunner().isRunning());
    }

    @Override
    protected VirtRunner doStart(Virt virt, boolean setAsRunning) throws SvpException {
        if (!canStart(virt)) {
            throw new SvpException("Virt [" + virt.getName() + "] is running already or is not served by this engine");
        }
        SoapUIVirtRunner runner = new SoapUIVirtRunner((SoapUIHttpVirt<?>) virt, eventBus);
        try {
            runner.start();
        } catch (Exception e) {
            throw new SvpException("Could not start virt [" + virt.getName() + "]: " + e.getMessage());
        }
        runners.add(runner);
        if (setAsRunning) {
            postStartMessage(runner);
        }
        return runner;
    }

    @Override
    protected void doStop(VirtRunner runner) throws SvpException {
        try {
            ((SoapUIVirtRunner) runner).stop();
            runners.remove(runner);
        } catch (Exception e) {
            throw new SvpException("Could not stop virt [" + runner.getVirt().getName() + "]: " + e.getMessage());
        }
    }

    @Override
    protected SvpOnVirtStartMessage<VirtRunner> createVirtStartMessage(VirtRunner runner) {
        return new SvpOnVirtStartMessage<>(runner);
    }

    @Override
    protected SvpOnVirtStopMessage<VirtRunner> createVirtStopMessage(VirtRunner runner) {
        return new SvpOnVirtStopMessage<>(runner);
    }

    @Override
    public void shutDown() {
        for (VirtRunner runner : runners) {
            try {
                stop(runner);
            } catch (SvpException e) {
                log.warn("Could not stop a virt on shutdown", e);
            }
        }
    }
}
