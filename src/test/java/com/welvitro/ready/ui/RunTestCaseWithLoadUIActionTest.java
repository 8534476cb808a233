package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;

import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.google.inject.Injector;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.functional.FunctionalModule;

import java.io.File;
import java.util.Arrays;
import java.util.List;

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
}
