package com.welvitro.servicev.core.engine;

import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;

public interface VirtEngine<VirtType extends Virt, VirtRunnerType extends VirtRunner> {

    /**
     * Starts an instance of Virtualisation server
     *
     * @param virt - Configuration for a specific Virtualisation server
     * @return - Runner of the new running instance
     * @throws com.welvitro.servicev.core.model.SvpException if the start operation failed
     */
    VirtRunner start(VirtType virt, boolean setAsRunning) throws SvpException;

    /**
     * In AbstractVirtEngine this is start(virt, true).
     */
    VirtRunner start(VirtType virt) throws SvpException;

    /**
     * AbstractVirtEngine.start does not post the start message itself, so callers post it through
     * this method.
     */
    void postStartMessage(VirtRunnerType runnerType);

    boolean canStart(Virt virt);

    /**
     * Given a valid virt runner will stop a running instance of Virtualisation server
     *
     * @param runner - runner as return from start(..) call
     * @throws SvpException if the stop operation failed
     */
    void stop(VirtRunnerType runner) throws SvpException;


    /**
     * Shuts the whole engine down, unlike stop, which acts on one runner.
     */
    void shutDown();
}
