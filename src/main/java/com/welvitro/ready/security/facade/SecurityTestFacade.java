package com.welvitro.ready.security.facade;

import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.security.SecurityTestRunnerImpl;
import com.eviware.soapui.support.types.StringToObjectMap;

/**
 * Runs and cancels a security test for its views.
 */
public class SecurityTestFacade {
    private final SecurityTest securityTest;
    private SecurityTestRunnerImpl runner;

    public SecurityTestFacade(SecurityTest securityTest) {
        this.securityTest = securityTest;
    }

    /** Starts a run in the background; a run in progress is left alone. */
    public synchronized void run() {
        if (!isRunning()) {
            runner = new SecurityTestRunnerImpl(securityTest, new StringToObjectMap());
            runner.start(true);
        }
    }

    public synchronized void cancel() {
        if (isRunning()) {
            runner.cancel("Canceled by user");
        }
    }

    public synchronized boolean isRunning() {
        return runner != null && runner.isRunning();
    }
}
