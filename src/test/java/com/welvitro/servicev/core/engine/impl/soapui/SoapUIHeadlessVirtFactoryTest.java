package com.welvitro.servicev.core.engine.impl.soapui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.ServiceVCoreModule;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

import org.junit.Test;

public class SoapUIHeadlessVirtFactoryTest {

    private final Injector injector = Guice.createInjector(new ReadyApiCoreModule(), new ServiceVCoreModule());
    private final SoapUIVirtFactory factory = injector.getInstance(SoapUIVirtFactory.class);

    @Test
    public void cachesLocalItemsUntilTheirMockServiceIsDeleted() {
        WsdlMockServicePro orders = new WsdlProject().addNewMockService("Orders", 8089, "/orders");
        LocalVirtItem item = factory.getLocalVirtItem(orders);
        assertSame(item, factory.getLocalVirtItem(orders));
        assertSame(item.getVirt(), factory.getVirt(orders));
        assertEquals("http://localhost:8089/orders", item.getLocation());

        injector.getInstance(ReadyApiEventBus.class).post(new ModelItemDeletionMessage(orders));
        assertNotSame(item, factory.getLocalVirtItem(orders));
    }

    @Test
    public void keepsOneRemoteItemPerDeploymentAndServerAndUpdatesIt() {
        RemoteVirtState stopped = new RemoteVirtState("virt-1");
        RemoteVirtItem item = factory.updateAndGetRemoteVirtItem(stopped, "7", "Orders", "http://localhost:9090");
        assertEquals("Orders", item.getTitle());

        RemoteVirtState running = new RemoteVirtState("virt-1");
        running.setRunningAndResetTimerAndCounter(true);
        assertSame(item, factory.updateAndGetRemoteVirtItem(running, "7", "Orders", "http://localhost:9090"));
        assertTrue(item.isRunning());
        assertNotSame(item, factory.updateAndGetRemoteVirtItem(running, "7", "Orders", "http://localhost:9091"));
    }
}
