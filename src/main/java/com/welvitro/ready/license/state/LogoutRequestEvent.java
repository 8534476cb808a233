/*
 * Carries a logout request as a message, holding the sending object and, optionally, the licensed
 * module it concerns; both are set at construction and only read back afterwards.
 */
package com.welvitro.ready.license.state;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.license.protection.LicensedModule;

/**
 * module stays null when the one-argument constructor is used.
 */
public class LogoutRequestEvent implements ReadyApiMessage {

    private final Object sender;
    /**
     * Not final because the two-argument constructor assigns it after delegating to the
     * one-argument constructor.
     */
    private LicensedModule module;

    public LogoutRequestEvent(Object sender) {
        this.sender = sender;
    }

    public LogoutRequestEvent(Object sender, LicensedModule module) {
        this(sender);
        this.module = module;
    }

    public Object getSender() {
        return sender;
    }

    public LicensedModule getModule() {
        return module;
    }

}
