package com.welvitro.servicev.core.provider;

import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

/**
 * Shows every deployed virt alike, whatever its type, from the state its server reports.
 */
public class DefaultRemoteVirtItemProvider implements RemoteVirtItemProvider {

    @Override
    public boolean canHandle(RemoteVirtState state) {
        return true;
    }

    @Override
    public RemoteVirtItem getRemoteVirtItemFor(RemoteVirtState state, String deploymentId, String name, String serverUrl) {
        return new RemoteVirtItem(state, deploymentId, name, serverUrl);
    }
}
