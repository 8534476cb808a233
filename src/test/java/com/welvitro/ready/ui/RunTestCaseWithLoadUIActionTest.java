package com.welvitro.ready.ui;

import static com.welvitro.ready.ui.NewLoadTestDialogsTest.button;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.click;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.waitFor;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.waitForWindow;
import static org.junit.Assert.assertEquals;

import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.loadui.ui.view.test.add.templates.LoadUITestTemplateSelectorDialog;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.project.FlatDialog;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.google.inject.Injector;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.functional.FunctionalModule;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A test case handed to the load module from the functional module becomes a new load test of its
 * project whose scenario runs the case.
 */
public class RunTestCaseWithLoadUIActionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theTestCaseBecomesTheTargetOfANewLoadTest() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Arrays.asList(new FunctionalModule(), new LoadUIUIModule()));
        ReadyApiMain.start(injector);
        WsdlProject project = new WsdlProject();
        WsdlTestCase testCase = project.addNewTestSuite("Suite").addNewTestCase("Case");
        project.saveAs(folder.newFile("handed-over-project.xml").getPath());
        SoapUI.getWorkspace().addProject(project);
        try {
            SoapUI.getActionRegistry().getAction("RunTestCaseWithLoadUIAction").perform(testCase, null);
            // The handing over runs on a thread of its own; the scenario and its target come last.
            LoadScenario scenario = null;
            for (int i = 0; i < 100 && (scenario == null || scenario.getLoadTargets().isEmpty()); i++) {
                Thread.sleep(100);
                if (!project.getLoadUITestList().isEmpty()) {
                    List<?> scenarios = BeanInjector.getBean(LoadUITestUtils.class)
                            .asLoadUITest(project.getLoadUITestList().get(0)).getLoadTestFacade().getScenarios();
                    scenario = scenarios.isEmpty() ? null : (LoadScenario) scenarios.get(0);
                }
            }
            assertEquals(testCase, ((TestCaseLoadTarget) scenario.getLoadTargets().get(0)).getTestCase());
        } finally {
            SoapUI.getWorkspace().removeProject(project);
        }
    }

    @Test
    public void theSuiteActionMakesALoadTestOfEachCaseAndTheCaseActionOneThroughTheTemplateSteps() throws Exception {
        ReadyApiMain.start(ReadyApiMain.createInjector(Arrays.asList(new FunctionalModule(), new LoadUIUIModule())));
        WsdlProject project = new WsdlProject();
        WsdlTestSuite suite = project.addNewTestSuite("Suite");
        suite.addNewTestCase("First");
        WsdlTestCase second = suite.addNewTestCase("Second");
        SoapUI.getWorkspace().addProject(project);
        try {
            // as the suite editor's button and the suite popup perform it
            SwingUtilities.invokeAndWait(() -> SoapUI.getActionRegistry()
                    .getAction("GenerateLoadUITestsTestSuiteAction").perform(suite, null));
            assertEquals(List.of("First runs First", "Second runs Second"), loadTests(project));

            // as the toolbar's New and the case editor's button perform it
            SwingUtilities.invokeLater(() -> SoapUI.getActionRegistry()
                    .getAction("AddNewLoadTestFromTestCaseAction").perform(second, null));
            click(button(waitForWindow(LoadUITestTemplateSelectorDialog.class), "Next"));
            Window[] steps = new Window[1];
            waitFor(() -> (steps[0] = Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof FlatDialog && w.isShowing()).findFirst().orElse(null)) != null);
            click(button(steps[0], "OK"));
            click(button(steps[0], "Finish"));
            waitFor(() -> !steps[0].isShowing());
            assertEquals("Load Test 3 runs Second", loadTests(project).get(2));
        } finally {
            SoapUI.getWorkspace().removeProject(project);
        }
    }

    private static List<String> loadTests(WsdlProject project) {
        List<String> loadTests = new ArrayList<>();
        for (LoadTestModelItem loadTest : project.getLoadUITestList()) {
            LoadScenario scenario = (LoadScenario) BeanInjector.getBean(LoadUITestUtils.class).asLoadUITest(loadTest)
                    .getLoadTestFacade().getScenarios().get(0);
            loadTests.add(loadTest.getName() + " runs "
                    + ((TestCaseLoadTarget) scenario.getLoadTargets().get(0)).getTestCase().getName());
        }
        return loadTests;
    }
}
