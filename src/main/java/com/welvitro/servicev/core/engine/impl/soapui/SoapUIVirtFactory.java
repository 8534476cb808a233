package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

/**
 * Hands out one item per virt: per mock service for local virts, per deployment and server for
 * remote ones.
 */
public interface SoapUIVirtFactory {

    Virt getVirt(SvpMockService mockService);

    LocalVirtItem getLocalVirtItem(SvpMockService mockService);

    RemoteVirtItem updateAndGetRemoteVirtItem(RemoteVirtState state, String deploymentId, String name, String serverUrl);
}
