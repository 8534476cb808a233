package com.welvitro.servicev.core.builder;

import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtEngine;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.LocalVirtItem;

/**
 * Builds the item of a project's virt: HTTP mock services become virts of the local engine; other
 * kinds have no builder and give null.
 */
@Singleton
public class VirtItemBuilderRegistry {

    private final SoapUIVirtEngine engine;

    @Inject
    public VirtItemBuilderRegistry(SoapUIVirtEngine engine) {
        this.engine = engine;
    }

    public VirtItem getVirtItemFor(SvpMockService mockService) {
        if (mockService instanceof AbstractHttpMockService) {
            return new LocalVirtItem(engine.createVirt((AbstractHttpMockService) mockService));
        }
        return null;
    }
}
