package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.google.inject.Injector;
import com.welvitro.ready.ui.performance.DefinitionType;
import com.welvitro.ready.ui.performance.GuiDriverResponse;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadyApiGuiDriverStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theGuiDriverRegisteredAtStartCreatesAProjectFromAWadlOverJmx() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Collections.emptyList());
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();
        ReadyApiMain.registerGuiDriver(injector);
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName driver = new ObjectName(ReadyApiMain.GUI_DRIVER_NAME);
            assertEquals(true, server.getAttribute(driver, "RIALoaded"));

            File wadl = folder.newFile("store.wadl");
            Files.writeString(wadl.toPath(), "<application xmlns=\"http://wadl.dev.java.net/2009/02\">"
                    + "<resources base=\"http://localhost:8080/api\"><resource path=\"pets\">"
                    + "<resource path=\"{id}\"/></resource></resources></application>");
            GuiDriverResponse response = (GuiDriverResponse) server.invoke(driver, "createNewProject",
                    new Object[]{folder.getRoot().getPath() + "/", "Store", DefinitionType.WADL, wadl.getPath()},
                    new String[]{String.class.getName(), String.class.getName(), DefinitionType.class.getName(), String.class.getName()});

            assertNull(response.getError());
            WsdlProject project = (WsdlProject) SoapUI.getWorkspace().getProjectByName("Store");
            RestService service = (RestService) project.getInterfaceList().get(0);
            assertEquals(List.of("/pets", "/pets/{id}"),
                    service.getAllResources().stream().map(RestResource::getPath).collect(Collectors.toList()));
            assertEquals("http://localhost:8080/api", service.getEndpoints()[0]);
            @SuppressWarnings("unchecked")
            List<String> found = (List<String>) server.invoke(driver, "findModelItemsByName", new Object[]{null, "store"},
                    new String[]{String.class.getName(), String.class.getName()});
            assertTrue(found.contains(project.getId()));
            assertEquals(List.of(service.getId()), server.invoke(driver, "findModelItemsByName", new Object[]{null, "Service 1"},
                    new String[]{String.class.getName(), String.class.getName()}));
            assertEquals(List.of(), server.invoke(driver, "findModelItemsByName", new Object[]{"no-such-id", "Service 1"},
                    new String[]{String.class.getName(), String.class.getName()}));

            // An action of the program's registry runs on the item of the given id.
            String suiteId = project.addNewTestSuite("Suite").getId();
            response = (GuiDriverResponse) server.invoke(driver, "executeAction", new Object[]{"ToggleDisableTestSuiteAction", suiteId, null},
                    new String[]{String.class.getName(), String.class.getName(), String.class.getName()});
            assertNull(response.getError());
            assertTrue(project.getTestSuiteByName("Suite").isDisabled());
        } finally {
            ((SwingReadyApiUi) ui).getMainWindow().dispose();
        }
    }
}
