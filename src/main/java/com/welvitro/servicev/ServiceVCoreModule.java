package com.welvitro.servicev;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHeadlessVirtFactory;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.provider.DefaultRemoteVirtItemProvider;
import com.welvitro.servicev.core.provider.RemoteVirtItemProvider;
import com.welvitro.servicev.server.VirtServerDiscoverer;

/**
 * Joins service virtualisation to the program: the local engine, the virt item factory, the
 * providers of remote virt items and the tracker of virt servers.
 */
public class ServiceVCoreModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(SvpEngine.class).to(SoapUIVirtEngine.class);
        bind(SoapUIVirtFactory.class).to(SoapUIHeadlessVirtFactory.class);
        Multibinder.newSetBinder(binder(), RemoteVirtItemProvider.class).addBinding().to(DefaultRemoteVirtItemProvider.class);
        bind(VirtServerDiscoverer.class).asEagerSingleton();
    }
}
