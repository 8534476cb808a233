package com.welvitro.servicev.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.welvitro.servicev.core.model.DeployResponse;
import com.welvitro.servicev.server.proxy.JerseyHttpClient;
import com.welvitro.servicev.server.proxy.SvpServerClient;
import com.welvitro.servicev.virtserver.VirtServerStandIn;

import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.namespace.QName;

import org.junit.Test;

public class ProjectContentToDeploymentIdOperationTest {

    @Test
    public void deploysTheZipOfAProjectWithOnlyTheChosenVirtAndItsInterface() throws Exception {
        WsdlProjectPro project = new WsdlProjectPro();
        project.addNewTestSuite("Regression");
        project.addNewLoadUITest("Peak Hour");
        project.addNewInterface("Billing API", AbstractRestService.TYPE);
        WsdlInterface ordersBinding = (WsdlInterface) project.addNewInterface("OrdersBinding", WsdlInterface.TYPE);
        WsdlMockServicePro orders = project.addNewMockService("Orders", 8088, "/orders");
        orders.addNewMockOperation(ordersBinding.addNewOperation("GetOrder", "", "GetOrder", new QName("urn:orders", "GetOrderResponse")));
        project.addNewMockService("Billing", 8089, "/billing");

        VirtServerStandIn server = new VirtServerStandIn(0, null, 1);
        server.start();
        SvpServerClient client = new SvpServerClient(server.getUrl(), new JerseyHttpClient());
        try {
            DeployResponse<String> deployed = new ProjectContentToDeploymentIdOperation<String>() {
                @Override
                public String apply(byte[] projectContent) throws Exception {
                    return client.deployVirt(projectContent, orders.getId()).getDeploymentID();
                }
            }.call(orders);
            assertNotNull(deployed.getValue());

            try (ZipInputStream zip = new ZipInputStream(client.getProjectContent(deployed.getValue()).getProjectContent())) {
                ZipEntry entry = zip.getNextEntry();
                assertEquals("ready-api-project.xml", entry.getName());
                String projectXml = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(projectXml, projectXml.contains("Orders"));
                assertFalse(projectXml, projectXml.contains("Billing"));
                assertFalse(projectXml, projectXml.contains("Regression"));
                assertTrue(projectXml, projectXml.contains("OrdersBinding"));
                assertFalse(projectXml, projectXml.contains("Billing API"));
                assertFalse(projectXml, projectXml.contains("Peak Hour"));
            }
            assertEquals(2, project.getAllMockServices().size());
            assertEquals(1, project.getTestSuiteCount());
        } finally {
            client.release();
            server.stop();
        }
    }
}
