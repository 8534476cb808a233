package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceLoopTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.ConsoleDialogs;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.readydialog.CreateMultipleDataSourceDialog;
import com.eviware.soapui.ui.readydialog.CreateSingleDataSourceDialog;
import com.eviware.soapui.ui.readydialog.MultipleTestCaseRunOrDataSourceDialog;
import com.google.inject.Injector;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.ui.actions.file.QuickCreateFunctionalTestAction;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The new-functional-test wizard's data-driven dialogs: a test suite of several test cases asks
 * whether to run it or add data to one of its test cases, a test suite of one test case adds data
 * to it; the data-source step goes before the test case's first step, a loop step after the last.
 */
public class DataSourceDialogsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Injector injector;
    private WsdlProjectPro project;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void start() throws Exception {
        injector = ReadyApiMain.createInjector(Collections.singletonList(new FunctionalModule()));
        ReadyApiMain.start(injector);
        injector.getInstance(ReadyApiUi.class).runReadyApi();
        UISupport.setDialogs(new ConsoleDialogs() {
            @Override
            public void showErrorMessage(String message) {
                errors.add(message);
            }
        });
        project = new WsdlProjectPro();
        SoapUI.getWorkspace().addProject(project);
        // the functional module shows the project, as when its wizard is started from there
        SwingUtilities.invokeAndWait(() -> injector.getInstance(ReadyApiDisplayDispatcher.class).display(project));
    }

    @After
    public void closeWindows() {
        UISupport.setDialogs(null);
        SoapUI.getWorkspace().removeProject(project);
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
        ((SwingReadyApiUi) injector.getInstance(ReadyApiUi.class)).getMainWindow().dispose();
    }

    private RestService api(String name, String... resources) {
        RestService service = (RestService) project.addNewInterface(name, AbstractRestService.TYPE);
        Element node = service.getConfig().getDomNode();
        for (String resource : resources) {
            Element element = (Element) node.appendChild(node.getOwnerDocument().createElement("resource"));
            element.setAttribute("name", resource);
            element.setAttribute("path", "/" + resource);
        }
        return service;
    }

    /** Finishes the wizard on the API; the dialog it then opens is modal, so it runs later on the event thread. */
    private void finishWizard(Interface api) throws Exception {
        WizardDialog wizard = new QuickCreateFunctionalTestAction().getWizardDialog(QuickCreateFunctionalTestAction.EXISTING_API);
        SwingUtilities.invokeAndWait(() -> find(wizard.getCurrentStep(), JList.class).get(0).setSelectedValue(api, false));
        SwingUtilities.invokeLater(wizard::next);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add((T) component);
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    private static AbstractButton button(Container container, String text) {
        return find(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText()) && b.isShowing()).findFirst().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 400; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    Thread.sleep(100);
                    return (T) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened");
    }

    private File csv(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static List<String> stepNames(WsdlTestCase testCase) {
        return testCase.getTestStepList().stream().map(TestStep::getName).collect(Collectors.toList());
    }

    @Test
    public void aSuiteOfSeveralTestCasesAddsDataToTheChosenOne() throws Exception {
        finishWizard(api("Orders API", "orders", "customers"));
        MultipleTestCaseRunOrDataSourceDialog question = waitFor(MultipleTestCaseRunOrDataSourceDialog.class);
        Navigator navigator = find(((SwingReadyApiUi) injector.getInstance(ReadyApiUi.class)).getMainWindow().getContentPane(), Navigator.class).get(0);
        assertNotNull("the module's navigator shows the new test cases", navigator.getTreePath(project.getTestSuiteAt(0).getTestCaseAt(1)));
        SwingUtilities.invokeLater(button(question, "Add Data")::doClick);
        CreateMultipleDataSourceDialog dialog = waitFor(CreateMultipleDataSourceDialog.class);
        File rows = csv("id,city\n1,Oslo\n2,Rome\n");
        SwingUtilities.invokeAndWait(() -> {
            find(dialog.getContentPane(), JRadioButton.class).get(1).setSelected(true);
            button(dialog, "Next").doClick();
            List<JTextField> fields = find(dialog.getContentPane(), JTextField.class);
            fields.get(0).setText("Cities");
            fields.get(1).setText(rows.getPath());
            button(dialog, "Add Data").doClick();
        });
        assertEquals(Collections.emptyList(), errors);
        assertTrue(!dialog.isDisplayable());

        WsdlTestCase orders = project.getTestSuiteAt(0).getTestCaseAt(0);
        WsdlTestCase customers = project.getTestSuiteAt(0).getTestCaseAt(1);
        assertEquals(Collections.singletonList("orders"), stepNames(orders));
        assertEquals(Arrays.asList("Cities", "customers", "Cities Loop"), stepNames(customers));
        WsdlDataSourceTestStep source = (WsdlDataSourceTestStep) customers.getTestStepAt(0);
        assertEquals(Arrays.asList("id", "city"), Arrays.asList(source.getPropertyNames()));
        assertEquals("Oslo", source.getPropertyValue("city"));
        WsdlDataSourceLoopTestStep loop = (WsdlDataSourceLoopTestStep) customers.getTestStepAt(2);
        assertEquals("Cities", loop.getDataSourceStep());
        assertEquals("customers", loop.getTargetStep());
    }

    @Test
    public void aSuiteOfOneTestCaseAddsDataToItOnceAGoodFileIsGiven() throws Exception {
        finishWizard(api("Users API", "users"));
        CreateSingleDataSourceDialog dialog = waitFor(CreateSingleDataSourceDialog.class);
        WsdlTestCase testCase = project.getTestSuiteAt(0).getTestCaseAt(0);
        List<JTextField> fields = find(dialog.getContentPane(), JTextField.class);
        File empty = csv("");
        for (String path : new String[]{"", new File(folder.getRoot(), "missing.csv").getPath(), empty.getPath()}) {
            SwingUtilities.invokeAndWait(() -> {
                fields.get(1).setText(path);
                button(dialog, "Add Data").doClick();
            });
        }
        assertEquals(Arrays.asList("Select a data file.", "The file " + new File(folder.getRoot(), "missing.csv").getPath() + " does not exist.",
                "The data source could not be added; see the error log."), errors);
        assertEquals(Collections.singletonList("users"), stepNames(testCase));
        assertTrue(dialog.isShowing());

        File rows = csv("name,zip\nAnn,0150\n");
        SwingUtilities.invokeAndWait(() -> {
            fields.get(1).setText(rows.getPath());
            button(dialog, "Add Data").doClick();
        });
        assertEquals(Arrays.asList("DataSource", "users", "DataSource Loop"), stepNames(testCase));
        WsdlDataSourceTestStep source = (WsdlDataSourceTestStep) testCase.getTestStepAt(0);
        assertEquals(Arrays.asList("name", "zip"), Arrays.asList(source.getPropertyNames()));
        assertEquals("0150", source.getPropertyValue("zip"));
    }

    @Test
    public void runningTheSuiteShowsItsTransactionLog() throws Exception {
        finishWizard(api("Shop API", "carts", "items"));
        MultipleTestCaseRunOrDataSourceDialog question = waitFor(MultipleTestCaseRunOrDataSourceDialog.class);
        for (com.eviware.soapui.model.testsuite.TestCase testCase : project.getTestSuiteAt(0).getTestCaseList()) {
            ((WsdlTestCase) testCase).insertTestStep("delay", "Wait", 0);
        }
        SwingUtilities.invokeLater(button(question, "Run")::doClick);
        JDialog log = null;
        for (int i = 0; i < 400 && log == null; i++) {
            Thread.sleep(50);
            log = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()
                    && ((JDialog) w).getTitle().equals("Transaction Log: Shop API TestSuite")).map(w -> (JDialog) w).findFirst().orElse(null);
        }
        assertNotNull(log);
        JTable table = find(log.getContentPane(), JTable.class).get(0);
        for (int i = 0; i < 600 && table.getRowCount() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("carts", table.getValueAt(0, 0));
        assertEquals("Wait", table.getValueAt(0, 1));
        assertEquals("carts", table.getValueAt(1, 1));
        assertTrue(!question.isShowing());
    }
}
