package com.welvitro.ready.ui;

import static com.welvitro.ready.ui.LoadScenarioViewsTest.onEventThread;
import static com.welvitro.ready.ui.migration.H2MigrationDialogsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.loadui.ui.LoadUIModuleGui;
import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ready.ClassicModulePanel;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.Navigator;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.welvitro.ready.apis.ApisModule;
import com.welvitro.ready.apis.ApisModuleGui;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.functional.actions.toolbar.FunctionalModuleToolbarActionGroup;
import com.welvitro.ready.functional.view.FunctionalModuleGui;
import com.welvitro.ready.security.SecurityModule;
import com.welvitro.ready.ui.components.designkit.combobox.SBComboBox;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroup;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.Test;

/**
 * The module screens open in the main window of the desktop start, through the injector as the
 * program builds it, each navigator with the items of its module, with their menus and toolbars.
 */
public class ModuleScreensTest {

    @Test
    public void eachModuleScreenOpensInTheMainWindow() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Arrays.asList(new FunctionalModule(), new ApisModule(), new SecurityModule(), new LoadUIUIModule()));
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();
        JFrame window = ((SwingReadyApiUi) ui).getMainWindow();
        try {
            Set<ReadyApiModule> modules = injector.getInstance(Key.get(new TypeLiteral<Set<ReadyApiModule>>() {
            }));
            assertTrue(modules.size() == 4);
            for (ReadyApiModule module : modules) {
                ClassicModulePanel panel = (ClassicModulePanel) module.getGui().getComponent();
                assertTrue(panel.isShowing() || window.isAncestorOf(panel));
                assertTrue(panel.getNavigator().getMainTree().getRowCount() > 0);
            }

            // Each module's navigator shows the project items that its module accepts.
            WsdlProject project = new WsdlProject();
            ModelItem service = project.addNewInterface("Service 1", "rest");
            ModelItem suite = project.addNewTestSuite("Suite");
            ModelItem loadTest = project.addNewLoadUITest("Load Test");
            SoapUI.getWorkspace().addProject(project);
            Navigator apis = injector.getInstance(ApisModuleGui.class).getComponent().getNavigator();
            Navigator load = injector.getInstance(LoadUIModuleGui.class).getComponent().getNavigator();
            assertEquals(List.of(true, false, false), List.of(apis.getTreePath(service) != null, apis.getTreePath(suite) != null,
                    apis.getTreePath(loadTest) != null));
            assertEquals(List.of(false, false, true), List.of(load.getTreePath(service) != null, load.getTreePath(suite) != null,
                    load.getTreePath(loadTest) != null));

            // The security module shows its Security menu for the project selected in its navigator,
            // and its toolbar holds the run.
            ReadyApiModule security = modules.stream().filter(SecurityModule.class::isInstance).findFirst().get();
            ClassicModulePanel panel = (ClassicModulePanel) security.getGui().getComponent();
            SwingUtilities.invokeAndWait(() -> injector.getInstance(ReadyApiDisplayDispatcher.class).setActiveModule(security));
            SwingUtilities.invokeAndWait(() -> panel.getNavigator().selectModelItem(project));
            SwingUtilities.invokeAndWait(() -> { });
            JMenuBar menuBar = window.getJMenuBar();
            JMenu securityMenu = menuBar.getMenu(1);
            assertEquals("Security", securityMenu.getText());
            assertEquals("Scan", menuBar.getMenu(2).getText());
            assertEquals("New Security Test", securityMenu.getItem(0).getText());
            assertEquals("Run", securityMenu.getItem(2).getText());
            ToolbarComponentGroup toolbar = (ToolbarComponentGroup) SoapUI.getActionRegistry().getActionGroup("SecurityModuleToolbarActions");
            assertTrue(SwingUtilities.isDescendingFrom(toolbar.getToolbarItems().first().getComponent(), panel.getParent()));
        } finally {
            window.dispose();
        }
    }

    @Test
    public void theMainWindowOpensOnWholeStarterPagesWhenTheLoaderThreadsAreBusy() throws Exception {
        // Swing's ten background workers are taken, as on a busy machine: a page that one of them
        // filled would still be empty when it is shown.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 10; i++)
            new SwingWorker<Void, Void>() {
                protected Void doInBackground() throws Exception {
                    busy.await();
                    return null;
                }
            }.execute();
        Injector injector = ReadyApiMain.createInjector(List.of(new LoadUIUIModule()));
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        try {
            ui.runReadyApi();
            JScrollPane starterPage = (JScrollPane) injector.getInstance(LoadUIModuleGui.class).getComponent().getStarterPagePanel().getComponent();
            assertTrue(((JEditorPane) starterPage.getViewport().getView()).getText().contains("Create a load test"));
        } finally {
            busy.countDown();
            ((SwingReadyApiUi) ui).getMainWindow().dispose();
        }
    }

    @Test
    public void theToolbarIsBuiltForTheItemSelectedInTheShownModule() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Arrays.asList(new FunctionalModule(), new LoadUIUIModule()));
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();
        try {
            WsdlProject project = new WsdlProject();
            WsdlTestCase testCase = project.addNewTestSuite("Suite").addNewTestCase("Case");
            SoapUI.getWorkspace().addProject(project);
            Navigator functional = injector.getInstance(FunctionalModuleGui.class).getComponent().getNavigator();
            Navigator load = injector.getInstance(LoadUIModuleGui.class).getComponent().getNavigator();
            // A switch or a selection queues the toolbar's rebuild on the event thread, so it is read there.
            SwingUtilities.invokeAndWait(() -> UISupport.displayModule(FunctionalModule.ID));
            assertFalse(onEventThread(() -> find(button -> button.getParent() instanceof SBComboBox).getParent().isEnabled()));
            SwingUtilities.invokeAndWait(() -> functional.selectModelItem(project));
            assertTrue("the auth and security box of an open project",
                    onEventThread(() -> find(button -> button.getParent() instanceof SBComboBox).getParent().isEnabled()));

            // The case stays selected in the functional module while the load module selects the project.
            SwingUtilities.invokeAndWait(() -> functional.selectModelItem(testCase));
            SwingUtilities.invokeAndWait(() -> UISupport.displayModule(LoadUIUIModule.ID));
            SwingUtilities.invokeAndWait(() -> load.selectModelItem(project));
            SwingUtilities.invokeAndWait(() -> UISupport.displayModule(FunctionalModule.ID));
            assertTrue("the case's new load test",
                    onEventThread(() -> FunctionalModuleRunTest.toolbarButton(FunctionalModuleToolbarActionGroup.LAUNCH_LOADUI_ACTION_INDEX).isEnabled()));
        } finally {
            ((SwingReadyApiUi) ui).getMainWindow().dispose();
        }
    }
}
