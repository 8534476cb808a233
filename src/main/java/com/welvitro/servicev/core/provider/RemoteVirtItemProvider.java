package com.welvitro.servicev.core.provider;

import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

/**
 * Makes the items of the virt types it knows from the states a virt server reports.
 */
public interface RemoteVirtItemProvider {

    boolean canHandle(RemoteVirtState state);

    RemoteVirtItem getRemoteVirtItemFor(RemoteVirtState state, String deploymentId, String name, String serverUrl);
}
