package com.welvitro.ready.license.events;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * A message about the licence of one module, named as in LicensedModule.
 */
public abstract class LicenseMessage implements ReadyApiMessage {
    private final String licensedModuleName;

    protected LicenseMessage(String licensedModuleName) {
        this.licensedModuleName = licensedModuleName;
    }

    public String getLicensedModuleName() {
        return licensedModuleName;
    }
}
