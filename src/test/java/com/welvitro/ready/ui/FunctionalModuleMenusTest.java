package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.google.inject.Injector;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.functional.view.FunctionalModuleGui;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The functional module's menus and toolbar follow the item selected in its navigator: the first
 * content provider that supports the item gives them.
 */
public class FunctionalModuleMenusTest {

    @Test
    public void menusAndToolbarFollowTheSelectedItem() throws Exception {
        Injector injector = ReadyApiMain.createInjector(java.util.Collections.singletonList(new FunctionalModule()));
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();
        try {
            WsdlProject project = new WsdlProject();
            WsdlTestCase testCase = project.addNewTestSuite("Suite").addNewTestCase("Case");
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            RestResource resource = new RestResource(new RestService(project, new ModelItemConfig(document.createElement("service"))),
                    new ModelItemConfig(document.createElement("resource")));
            RestRequest restRequest = new RestRequest(resource, new ModelItemConfig(document.createElement("request")));
            SoapUI.getWorkspace().addProject(project);
            FunctionalModuleGui gui = injector.getInstance(FunctionalModuleGui.class);

            select(testCase);
            assertEquals("FunctionModuleToolbarActions", gui.getModuleToolbarComponentGroupId());
            List<JMenu> menus = gui.getMenus();
            assertEquals(List.of("Suite", "Case", "Step", "Request", "Request", "Test Runs"), labels(menus));
            // Until a REST request is selected, the SOAP request menu is the one shown.
            assertFalse(menus.get(3).isVisible());
            assertTrue(menus.get(4).isVisible());

            select(restRequest);
            assertEquals("ApisModuleToolbarComponents", gui.getModuleToolbarComponentGroupId());
            assertEquals("API", gui.getMenus().get(0).getText());
            assertEquals(13, gui.getMenus().size());

            select(null);
            assertEquals("FunctionModuleToolbarActions", gui.getModuleToolbarComponentGroupId());
            assertTrue(gui.getMenus().isEmpty());
        } finally {
            ((SwingReadyApiUi) ui).getMainWindow().dispose();
        }
    }

    /** What the navigator publishes when the item is selected in it. */
    private static void select(ModelItem item) {
        SelectedModelItemProvider.getInstance().setSelectedModelItem(item);
    }

    private static List<String> labels(List<JMenu> menus) {
        return menus.stream().map(JMenu::getText).collect(Collectors.toList());
    }
}
