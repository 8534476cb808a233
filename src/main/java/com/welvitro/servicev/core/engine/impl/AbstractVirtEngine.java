/*
 * Base engine that checks the license before starting, leaves the actual start and stop to
 * subclasses, and posts start and stop messages on the event bus. start(virt) means start with
 * setAsRunning true. stop posts the stop message after doStop returns, but a start message goes
 * out only when postStartMessage is called, which start itself does not do.
 */
package com.welvitro.servicev.core.engine.impl;

import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.VirtEngine;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractVirtEngine<VirtType extends Virt, VirtRunnerType extends VirtRunner> implements VirtEngine<VirtType, VirtRunnerType>{

    protected final VirtEngineLicense engineLicense;
    protected final ReadyApiEventBus eventBus;
    private static final Logger log = LoggerFactory.getLogger(AbstractVirtEngine.class);

    protected AbstractVirtEngine(VirtEngineLicense engineLicense, ReadyApiEventBus eventBus) {
        this.engineLicense = engineLicense;
        this.eventBus = eventBus;
    }

    @Override
    public VirtRunner start(VirtType virt, boolean setAsRunning) throws SvpException {
        // Refuses to start when the license reports the running-virt limit is reached, logging the
        // current runner count and throwing SvpException before doStart.
        if(!engineLicense.shouldAllowStartVirt()){
            log.info("License check for number of running virts exceeded. Currently running: "+engineLicense.getRunnersCount());
            throw new SvpException("We're sorry, but you've reached the limit of concurrent running virts pool.");
        }
        return doStart(virt, setAsRunning);
    }

    public final VirtRunner start(VirtType virt) throws SvpException {
        return start(virt, true);
    }

    public void postStartMessage(VirtRunnerType runnerType) {
        eventBus.post(createVirtStartMessage(runnerType));
    }

    @Override
    public final void stop(VirtRunnerType runner) throws SvpException {
        // If doStop throws, the stop message is not posted.
        doStop(runner);
        eventBus.post(createVirtStopMessage(runner));
    }

    protected abstract VirtRunnerType doStart(VirtType virt, boolean setAsRunning) throws SvpException;

    protected abstract void doStop(VirtRunnerType runner) throws SvpException;

    protected abstract SvpOnVirtStartMessage<VirtRunnerType> createVirtStartMessage(VirtRunnerType runnerType);

    protected abstract SvpOnVirtStopMessage<VirtRunnerType> createVirtStopMessage(VirtRunnerType runnerType);

    abstract public boolean canStart(Virt virt);
}
