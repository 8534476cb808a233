package com.welvitro.ready.license.analytics;

import com.welvitro.ready.core.ReadyApiCoreModule;

/**
 * The product version that license requests name.
 */
public enum ProductIdentifier {
    INSTANCE;

    public String getVersion() {
        return ReadyApiCoreModule.READY_API_VERSION;
    }
}
