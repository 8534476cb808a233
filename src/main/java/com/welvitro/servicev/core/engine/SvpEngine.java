/*
 * Declares the engine's operations to start and stop virts, look up a virt's runner, and subscribe
 * or unsubscribe listener objects.
 */
package com.welvitro.servicev.core.engine;

import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;

public interface SvpEngine {

    void subscribe(Object object);

    void unsubscribe(Object object);

    VirtRunner start(Virt virt, boolean setAsRunning) throws SvpException;

    VirtRunner start(Virt virt) throws SvpException;

    void stop(VirtRunner virtRunner) throws SvpException;

    VirtRunner getVirtRunner(Virt virt);
}
