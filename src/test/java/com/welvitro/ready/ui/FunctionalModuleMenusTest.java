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
import com.eviware.soapui.support.action.swing.ActionList;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.functional.actions.FunctionalModuleActionListBuilder;
import com.welvitro.ready.functional.view.FunctionalModuleGui;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The functional module's menus and toolbar follow the item selected in its navigator: the first
 * content provider that supports the item gives them, and the main window shows them.
 */
public class FunctionalModuleMenusTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

            // The functional tests node's popup: the project's functional actions; importing a saved
            // suite adds it with its cases.
            ActionList actions = new FunctionalModuleActionListBuilder().buildActionList(project.getFunctionalModelItem());
            List<String> names = new ArrayList<>();
            for (int i = 0; i < actions.getActionCount(); i++) {
                if (actions.getActionAt(i) != null) {
                    names.add((String) actions.getActionAt(i).getValue(Action.NAME));
                }
            }
            assertEquals(List.of("Show Test Suites Overview", "Run", "New TestSuite", "Import TestSuite", "New Security Test",
                    "Launch TestRunner"), names);
            File saved = folder.newFile("suite.xml");
            TransformerFactory.newInstance().newTransformer().transform(
                    new DOMSource(testCase.getTestSuite().getConfig().getDomNode()), new StreamResult(saved));
            SoapUI.getActionRegistry().getAction("ImportTestSuiteAction").perform(project, saved);
            assertEquals(2, project.getTestSuiteCount());
            assertEquals("Case", project.getTestSuiteAt(1).getTestCaseAt(0).getName());

            // The window's menus follow the item selected in the navigator, from the first showing on.
            JMenuBar menuBar = ((SwingReadyApiUi) ui).getMainWindow().getJMenuBar();
            SwingUtilities.invokeAndWait(() -> injector.getInstance(ReadyApiDisplayDispatcher.class).activateModuleWithId(FunctionalModule.ID));
            assertEquals(List.of("Modules", "View"), labels(menuBar));
            SwingUtilities.invokeAndWait(() -> gui.getComponent().getNavigator().selectModelItem(project));
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(List.of("Modules", "Suite", "Case", "Step", "Request", "Request", "Test Runs", "View"), labels(menuBar));
            // View > Navigator hides the module's navigator, and shows it again.
            JMenu view = menuBar.getMenu(menuBar.getMenuCount() - 1);
            JMenuItem navigator = view.getItem(1);
            assertEquals("Navigator", navigator.getText());
            SwingUtilities.invokeAndWait(navigator::doClick);
            assertFalse(gui.getComponent().isNavigatorVisible());
            SwingUtilities.invokeAndWait(navigator::doClick);
            assertTrue(gui.getComponent().isNavigatorVisible());
        } finally {
            ((SwingReadyApiUi) ui).getMainWindow().dispose();
        }
    }

    /** What the navigator publishes when the item is selected in it. */
    private static void select(ModelItem item) {
        SelectedModelItemProvider.getInstance().setSelectedModelItem(item);
    }

    private static List<String> labels(JMenuBar menuBar) {
        List<JMenu> menus = new ArrayList<>();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            menus.add(menuBar.getMenu(i));
        }
        return labels(menus);
    }

    private static List<String> labels(List<JMenu> menus) {
        return menus.stream().map(JMenu::getText).collect(Collectors.toList());
    }
}
