package com.welvitro.ready.ui;

import static com.welvitro.ready.ui.NewLoadTestDialogsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.project.ProWsdlProjectTestSuitesTabPanel;
import com.eviware.soapui.impl.wsdl.panels.testcase.JTestStepList;
import com.eviware.soapui.impl.wsdl.panels.testcase.ProWsdlTestCaseDesktopPanel;
import com.eviware.soapui.impl.wsdl.panels.testsuite.ProWsdlTestSuiteDesktopPanel;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.ProjectRunContext;
import com.eviware.soapui.model.testsuite.ProjectRunListener;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.ready.actions.AuthManagerAction;
import com.eviware.soapui.support.ConsoleDialogs;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.Navigator;
import com.google.inject.Injector;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.functional.view.FunctionalModuleGui;
import com.welvitro.ready.ui.panel.RunnableDesktopPanel;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test case, suite and project of a loaded project open in their editors, which run them and
 * show the result; the auth manager opens on the selected item's project.
 */
public class TestEditorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Injector injector;
    private WsdlProjectPro project;
    private File marker;

    @Before
    public void openProject() throws Exception {
        injector = ReadyApiMain.createInjector(Collections.singletonList(new FunctionalModule()));
        ReadyApiMain.start(injector);
        injector.getInstance(ReadyApiUi.class).runReadyApi();
        WsdlProjectPro sample = new WsdlProjectPro();
        sample.addNewTestSuite("Suite").addNewTestCase("Case").addTestStep("groovy", "Script");
        File file = folder.newFile("sample-project.xml");
        sample.saveAs(file.getPath());
        project = new WsdlProjectPro(file.getPath());
        SoapUI.getWorkspace().addProject(project);
        marker = new File(folder.getRoot(), "ran.txt");
        ((WsdlGroovyScriptTestStep) project.getTestSuiteAt(0).getTestCaseAt(0).getTestStepAt(0))
                .setScript("new File('" + marker.getPath().replace('\\', '/') + "').text = 'ran'");
    }

    @After
    public void closeWindow() {
        ((SwingReadyApiUi) injector.getInstance(ReadyApiUi.class)).getMainWindow().dispose();
    }

    private Object display(ModelItem item) throws Exception {
        Object[] shown = new Object[1];
        ReadyApiDisplayDispatcher dispatcher = injector.getInstance(ReadyApiDisplayDispatcher.class);
        SwingUtilities.invokeAndWait(() -> shown[0] = dispatcher.display(item));
        return shown[0];
    }

    private String runAndWait(Runnable run, JPanel progressPanel) throws Exception {
        JProgressBar progressBar = (JProgressBar) progressPanel.getComponent(0);
        SwingUtilities.invokeAndWait(run);
        for (int i = 0; i < 100 && !(marker.exists() && "FINISHED".equals(progressBar.getString())); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(marker.exists());
        return progressBar.getString();
    }

    @Test
    public void theTestCaseEditorRunsItsTestCaseFromItsRunButton() throws Exception {
        ProWsdlTestCaseDesktopPanel editor = (ProWsdlTestCaseDesktopPanel) display(project.getTestSuiteAt(0).getTestCaseAt(0));
        JButton runButton = (JButton) editor.getToolBar().getComponent(0);
        assertEquals("FINISHED", runAndWait(runButton::doClick, editor.getProgressPanel()));
        assertEquals(1, ((JProgressBar) editor.getProgressPanel().getComponent(0)).getValue());
        assertTrue(runButton.isEnabled());
        assertTrue(editor.onClose(false));
    }

    @Test
    public void theTestCaseEditorKeptOpenFromTheCancelRunDialogStillFollowsItsProject() throws Exception {
        project.getConfig().addNewEnvironment().setName("Staging");
        ProWsdlTestCaseDesktopPanel editor = (ProWsdlTestCaseDesktopPanel) display(project.getTestSuiteAt(0).getTestCaseAt(0));
        JButton runButton = (JButton) editor.getToolBar().getComponent(0);
        JButton setCredentialsButton = (JButton) editor.getToolBar().getComponent(4);
        // The dialog is dismissed: the editor stays open.
        UISupport.setDialogs(new ConsoleDialogs() {
            @Override
            public Boolean confirmOrCancel(String question, String title) {
                return null;
            }
        });
        try {
            assertEquals("FINISHED", runAndWait(() -> {
                runButton.doClick();
                assertFalse(editor.onClose(true));
            }, editor.getProgressPanel()));
        } finally {
            UISupport.setDialogs(null);
        }
        // The credentials of a project's environment are not set from the editor.
        assertTrue(setCredentialsButton.isEnabled());
        SwingUtilities.invokeAndWait(() -> project.setActiveEnvironment("Staging"));
        assertFalse(setCredentialsButton.isEnabled());
    }

    @Test
    public void aFailedRunShowsItsProgressAndTheFailedStepsMessageInTheEditor() throws Exception {
        ((WsdlGroovyScriptTestStep) project.getTestSuiteAt(0).getTestCaseAt(0).getTestStepAt(0))
                .setScript("assert new groovy.json.JsonSlurper().parseText('{\"ok\":false}').ok : 'the order was refused'");
        ProWsdlTestCaseDesktopPanel editor = (ProWsdlTestCaseDesktopPanel) display(project.getTestSuiteAt(0).getTestCaseAt(0));
        assertTrue(editor.getToolBar().isShowing() && editor.getProgressPanel().isShowing());
        JProgressBar progressBar = (JProgressBar) editor.getProgressPanel().getComponent(0);
        SwingUtilities.invokeAndWait(((JButton) editor.getToolBar().getComponent(0))::doClick);
        for (int i = 0; i < 100 && !"FAILED".equals(progressBar.getString()); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        ListModel<?> log = ((JList<?>) ((JScrollPane) editor.getParent().getComponent(2)).getViewport().getView()).getModel();
        assertTrue(String.valueOf(log.getElementAt(1)).startsWith("TestStep [Script] failed: the order was refused."));
        assertTrue(String.valueOf(log.getElementAt(2)).startsWith("TestCase [Case] failed"));
    }

    @Test
    public void aStepInsertedFromTheEditorsToolbarIsListedAndARemovedOneLeavesTheList() throws Exception {
        UISupport.setDialogs(new ConsoleDialogs());
        WsdlTestCase testCase = project.getTestSuiteAt(0).getTestCaseAt(0);
        ProWsdlTestCaseDesktopPanel editor = (ProWsdlTestCaseDesktopPanel) display(testCase);
        JTestStepList list = find(editor, JTestStepList.class, null);
        ListModel<?> steps = list.getTestStepList().getModel();
        Navigator navigator = injector.getInstance(FunctionalModuleGui.class).getComponent().getNavigator();
        SwingUtilities.invokeAndWait(() -> navigator.getMainTree().expandPath(navigator.getTreePath(testCase)));
        SwingUtilities.invokeAndWait(((JButton) ((Container) list.getParent().getComponent(0)).getComponent(0))::doClick);
        for (int i = 0; i < 50 && steps.getSize() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals("SOAP Request", String.valueOf(steps.getElementAt(0)));
        // The navigator shows the new step, under the case that stays expanded.
        waitFor(() -> navigator.getMainTree().isVisible(navigator.getTreePath(testCase.getTestStepAt(0))));
        testCase.removeTestStep(testCase.getTestStepAt(0));
        assertEquals(1, steps.getSize());
        assertEquals(1, navigator.getTreeModel().getChildCount(navigator.getTreePath(testCase).getLastPathComponent()));
        UISupport.setDialogs(null);
    }

    @Test
    public void theTestSuiteEditorRunsItsSuite() throws Exception {
        RunnableDesktopPanel<?> editor = (ProWsdlTestSuiteDesktopPanel) display(project.getTestSuiteAt(0));
        assertEquals("FINISHED", runAndWait(editor::runModelItem, editor.getProgressPanel()));
    }

    @Test
    public void openingTheSuiteAndCaseEditorsAndARunLeaveTheSavedProjectUnchanged() throws Exception {
        project.getTestSuiteAt(0).getTestCaseAt(0).addTestStep("delay", "Wait");
        project.save();
        String saved = Files.readString(Paths.get(project.getPath()));
        RunnableDesktopPanel<?> editor = (ProWsdlTestSuiteDesktopPanel) display(project.getTestSuiteAt(0));
        display(project.getTestSuiteAt(0).getTestCaseAt(0));
        runAndWait(editor::runModelItem, editor.getProgressPanel());
        project.save();
        assertEquals(saved, Files.readString(Paths.get(project.getPath())));
    }

    @Test
    public void theProjectPanelRunsTheProjectsSuites() throws Exception {
        RunnableDesktopPanel<?> panel = (ProWsdlProjectTestSuitesTabPanel) display(project);
        // The panel follows only the runner that its run returns: the run's first callback comes
        // after the Swing event that started it, which is held here for a second.
        AtomicBoolean startEnded = new AtomicBoolean();
        Boolean[] endedAtFirstCallback = new Boolean[1];
        project.addProjectRunListener(new ProjectRunListener() {
            public void beforeRun(ProjectRunner runner, ProjectRunContext context) {
                endedAtFirstCallback[0] = startEnded.get();
            }

            public void afterRun(ProjectRunner runner, ProjectRunContext context) {
            }

            public void beforeTestSuite(ProjectRunner runner, ProjectRunContext context, TestSuite testSuite) {
            }

            public void afterTestSuite(ProjectRunner runner, ProjectRunContext context, TestSuiteRunner testSuiteRunner) {
            }
        });
        assertEquals("FINISHED", runAndWait(() -> {
            panel.runModelItem();
            LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(1));
            startEnded.set(true);
        }, panel.getProgressPanel()));
        assertTrue(endedAtFirstCallback[0]);
        ListModel<?> log = ((JList<?>) ((JScrollPane) ((Component) panel).getParent().getComponent(2)).getViewport().getView()).getModel();
        assertTrue(String.valueOf(log.getElementAt(0)).startsWith("Project [" + project.getName() + "] started"));
    }

    @Test
    public void theFunctionalTestsOverviewRunsTheProjectsSuites() throws Exception {
        RunnableDesktopPanel<?> panel = (RunnableDesktopPanel<?>) display(project.getFunctionalModelItem());
        assertEquals("FINISHED", runAndWait(panel::runModelItem, panel.getProgressPanel()));
    }

    @Test
    public void theAuthManagerOpensOnTheSelectedItemsProject() throws Exception {
        AuthManagerAction action = injector.getInstance(AuthManagerAction.class);
        assertFalse(action.isEnabled());
        ReadyApiCoreModule.getEventBus().post(new ModelItemSelectionMessage(project.getTestSuiteAt(0), this));
        assertTrue(action.isEnabled());
        assertEquals("Auth Manager - Default", action.getName());

        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
        JDialog dialog = null;
        for (int i = 0; i < 50 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    dialog = (JDialog) window;
                }
            }
        }
        assertEquals("Auth Manager - Default", dialog.getTitle());
        JTabbedPane tabs = find(dialog.getContentPane(), JTabbedPane.class, null);
        assertEquals("Auth Repository", tabs.getTitleAt(0));
        assertEquals("Auth Manager", tabs.getTitleAt(1));
        assertFalse(find(dialog.getContentPane(), JButton.class, "Cancel").isVisible());
        SwingUtilities.invokeAndWait(find(dialog.getContentPane(), JButton.class, "Close")::doClick);
        assertFalse(dialog.isShowing());
    }

    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (text == null || text.equals(((JButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
