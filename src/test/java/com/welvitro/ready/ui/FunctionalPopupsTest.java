package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.ui.Navigator;
import com.eviware.x.dialogs.XDialogs;
import com.google.inject.Injector;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.functional.actions.FunctionalModuleActionListBuilder;
import com.welvitro.ready.functional.view.FunctionalModuleGui;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The navigator popups of the functional module: the project, test suite and test case groups
 * with the platform's actions, from the desktop start.
 */
public class FunctionalPopupsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Injector injector;
    private static ReadyApiUi ui;
    private static final Deque<String> answers = new ArrayDeque<>();
    private static final List<String> errors = new ArrayList<>();

    @BeforeClass
    public static void startDesktop() throws Exception {
        injector = ReadyApiMain.createInjector(Collections.singletonList(new FunctionalModule()));
        ReadyApiMain.start(injector);
        ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();
    }

    @AfterClass
    public static void closeDesktop() {
        UISupport.setDialogs(null);
        ((SwingReadyApiUi) ui).getMainWindow().dispose();
    }

    @Test
    public void theTestCasePopupOfTheNavigatorRunsTheCase() throws Exception {
        File marker = new File(folder.getRoot(), "ran.txt");
        WsdlProject project = new WsdlProject();
        WsdlTestCase testCase = project.addNewTestSuite("Suite").addNewTestCase("Case");
        ((WsdlGroovyScriptTestStep) testCase.addTestStep("groovy", "Script"))
                .setScript("new File('" + marker.getPath().replace('\\', '/') + "').text = 'ran'");
        SoapUI.getWorkspace().addProject(project);
        Navigator navigator = injector.getInstance(FunctionalModuleGui.class).getComponent().getNavigator();

        JPopupMenu popup = rightClick(navigator, testCase);
        List<String> entries = new ArrayList<>();
        JMenuItem run = null;
        for (Component component : popup.getComponents()) {
            if (component instanceof JMenuItem) {
                entries.add(((JMenuItem) component).getText());
                run = "Run".equals(((JMenuItem) component).getText()) ? (JMenuItem) component : run;
            }
        }
        assertEquals(List.of("Run", "Show Test Case Editor", "Enable/Disable Test Case", "Options", "Add Security Test",
                "Clone TestCase", "Clear", "Launch TestRunner", "Rename", "Delete", "Export"), entries);
        assertTrue(run.isEnabled());
        JMenuItem clicked = run;
        SwingUtilities.invokeAndWait(() -> {
            popup.setVisible(false);
            clicked.doClick();
        });
        for (int i = 0; i < 100 && !marker.exists(); i++) {
            Thread.sleep(100);
        }
        assertEquals("ran", Files.readString(marker.toPath()));
    }

    @Test
    public void eachItemGetsTheEntriesThatApplyToIt() throws Exception {
        WsdlProject project = new WsdlProject();
        WsdlTestSuite first = project.addNewTestSuite("First");
        WsdlTestSuite second = project.addNewTestSuite("Second");
        WsdlTestCase testCase = first.addNewTestCase("Case");
        testCase.addTestStep("groovy", "Script");

        // The common project actions (import API) are spliced in; Requirements only for a Pro project.
        assertEquals(List.of("Show Project Overview", "New TestSuite", "Import TestSuite", "New Security Test", "New Virtual API",
                "Import API", "Launch TestRunner", "Launch HTTP Monitor"), names(project));
        // Move Up only below the first suite, Move Down only above the last; Clear only with steps.
        assertFalse(names(first).contains("Move Up"));
        assertTrue(names(first).contains("Move Down"));
        assertTrue(names(second).contains("Move Up"));
        assertFalse(names(second).contains("Move Down"));
        assertTrue(names(testCase).contains("Clear"));
        assertFalse(names(first.addNewTestCase("Empty")).contains("Clear"));
    }

    @Test
    public void theProjectPopupOffersTheGitActionsThatApply() throws Exception {
        UISupport.setDialogs(new ScriptedDialogs());
        WsdlProjectPro project = new WsdlProjectPro();
        project.saveIn(new File(folder.newFolder("shop"), "Shop-soapui-project.xml"));
        project.setComposite(true);
        assertTrue(names(project).contains("Create Local Repository"));
        assertFalse(names(project).contains("Commit"));

        perform("NewLocalRepositoryAction", project, null);
        List<String> names = names(project);
        assertTrue(names.containsAll(List.of("Commit", "Update from Remote", "Switch Branch", "Discard Changes")));
        // Disconnect only with a remote repository.
        assertFalse(names.contains("Create Local Repository") || names.contains("Disconnect"));
    }

    @Test
    public void suitesAndCasesAreMovedClonedRenamedExportedAndImported() throws Exception {
        UISupport.setDialogs(new ScriptedDialogs());
        WsdlProject project = new WsdlProject();
        WsdlTestSuite first = project.addNewTestSuite("First");
        WsdlTestSuite second = project.addNewTestSuite("Second");
        WsdlTestCase testCase = first.addNewTestCase("Case");
        testCase.addTestStep("groovy", "Script");

        perform("MoveTestSuiteDownAction", first, null);
        assertEquals(second, project.getTestSuiteAt(0));
        File saved = folder.newFile("project.xml");
        project.saveIn(saved);
        assertTrue(Files.readString(saved.toPath()).indexOf("Second") < Files.readString(saved.toPath()).indexOf("First"));

        answers.add("Copy");
        perform("ProCloneTestCaseAction", testCase, null);
        assertEquals("Script", first.getTestCaseByName("Copy").getTestStepAt(0).getName());

        // A name already taken in the suite is refused.
        answers.add("Copy");
        perform("RenameTestCaseAction", testCase, null);
        assertEquals("Case", testCase.getName());
        assertEquals(List.of("Name must be unique in TestSuite"), errors);

        File exported = folder.newFile("case.xml");
        perform("ExportTestCaseAction", testCase, exported);
        perform("ImportTestCaseAction", second, exported);
        assertEquals("Script", second.getTestCaseByName("Case").getTestStepAt(0).getName());

        // A saved suite is no test case: the suite stays as it was.
        File suiteFile = folder.newFile("suite.xml");
        perform("ExportTestSuiteAction", first, suiteFile);
        perform("ImportTestCaseAction", second, suiteFile);
        assertEquals(1, second.getTestCaseCount());
        assertTrue(errors.get(1).endsWith("The file holds no TestCase"));

        perform("DeleteTestSuiteAction", second, null);
        assertNull(project.getTestSuiteByName("Second"));

        // A new suite shows in the navigator at once.
        SoapUI.getWorkspace().addProject(project);
        answers.add("Third");
        perform("AddNewTestSuiteAction", project, null);
        Navigator navigator = injector.getInstance(FunctionalModuleGui.class).getComponent().getNavigator();
        assertNotNull(navigator.getTreePath(project.getTestSuiteByName("Third")));
    }

    @SuppressWarnings("unchecked")
    private static void perform(String actionId, ModelItem target, Object param) {
        SoapUI.getActionRegistry().getAction(actionId).perform(target, param);
    }

    private static List<String> names(ModelItem item) {
        ActionList actions = new FunctionalModuleActionListBuilder().buildActionList(item);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < actions.getActionCount(); i++) {
            if (actions.getActionAt(i) != null) {
                names.add((String) actions.getActionAt(i).getValue(Action.NAME));
            }
        }
        return names;
    }

    /** Right-clicks the item's node in the navigator and gives the popup that opens. */
    private static JPopupMenu rightClick(Navigator navigator, ModelItem item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = navigator.getMainTree();
            tree.makeVisible(navigator.getTreePath(item));
            Rectangle bounds = tree.getPathBounds(navigator.getTreePath(item));
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, bounds.x + 5, bounds.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        for (Window window : Window.getWindows()) {
            JPopupMenu popup = findPopup(window);
            if (popup != null) {
                return popup;
            }
        }
        throw new AssertionError("no popup");
    }

    private static JPopupMenu findPopup(Component component) {
        if (component instanceof JPopupMenu && component.isShowing()) {
            return (JPopupMenu) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                JPopupMenu popup = findPopup(child);
                if (popup != null) {
                    return popup;
                }
            }
        }
        return null;
    }

    /** Answers prompts from the queue, confirms every question and keeps the error messages. */
    private static class ScriptedDialogs implements XDialogs {
        public void showErrorMessage(String message) {
            errors.add(message);
        }

        public void showInfoMessage(String message) {
        }

        public void showInfoMessage(String message, String title) {
        }

        public void showExtendedInfo(String title, String description, String content, Dimension size) {
        }

        public boolean confirm(String question, String title) {
            return true;
        }

        public Boolean confirmOrCancel(String question, String title) {
            return true;
        }

        public int showOptionButtons(String question, String title, String[] options) {
            return 0;
        }

        public String prompt(String question, String title, String value) {
            return answers.poll();
        }

        public Object prompt(String question, String title, Object[] objects) {
            return answers.poll();
        }
    }
}
