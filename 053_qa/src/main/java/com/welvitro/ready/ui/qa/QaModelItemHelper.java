package com.welvitro.ready.ui.qa;

import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.Navigator;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.functional.actions.toolbar.RunAction;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Contains methods that can be used for testing various Editors
 */
public class QaModelItemHelper {

    /**
     * Opens a Mock Service editor in the application.
     *
     * @param projectName     name of project that contains target service
     * @param mockServiceName name of mock service
     * @return returns true if mock service editor was opened
     */
    public static boolean openEditorForMockService(String projectName, String mockServiceName) {
        // When no workspace is available, this and the other open methods return false instead of
        // looking anything up.
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return false;
        }
        WsdlProjectPro project = (WsdlProjectPro) workspace.getProjectByName(projectName);
        if (project == null) {
            return false;
        }
        // An empty map returns false before the name search. An unmatched name ends as null and
        // becomes false in openEditorForItem.
        Map allMockServices = project.getAllMockServices();
        if (allMockServices.isEmpty()) {
            return false;
        }
        return openEditorForItem(ModelSupport.findModelItemByName(allMockServices.values(), mockServiceName));
    }

    /**
     * Opens a LoadTest editor in the application.
     *
     * @param projectName  name of project that contains target LoadTest
     * @param loadTestName loadTest name
     * @return returns true if load test editor was opened
     */
    public static boolean openEditorForLoadTest(String projectName, String loadTestName) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return false;
        }
        WsdlProjectPro project = (WsdlProjectPro) workspace.getProjectByName(projectName);
        if (project == null) {
            return false;
        }
        return openEditorForItem(project.getLoadUITestByName(loadTestName));
    }

    /**
     * Opens a SecurityTest editor in the application.
     *
     * @param projectName      name of project that contains target SecurityTest
     * @param securityTestName securityTest name
     * @return returns true if security test editor was opened
     */
    public static boolean openEditorForSecurityTest(String projectName, String securityTestName) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return false;
        }
        WsdlProjectPro project = (WsdlProjectPro) workspace.getProjectByName(projectName);
        if (project == null) {
            return false;
        }
        // Security tests are looked up as a map keyed by name, so a missing name gives null and
        // the method returns false.
        SecurityTest securityTest = (SecurityTest) project.getSecurityTests().get(securityTestName);
        return openEditorForItem(securityTest);
    }

    /**
     * Opens an Interface editor in the application.
     *
     * @param projectName   name of project that contains target Interface
     * @param interfaceName name of interface
     * @return returns true if interface editor was opened
     */
    public static boolean openEditorForInterface(String projectName, String interfaceName) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return false;
        }
        WsdlProjectPro project = (WsdlProjectPro) workspace.getProjectByName(projectName);
        if (project == null) {
            return false;
        }
        AbstractInterface<?> iface = project.getInterfaceByName(interfaceName);
        return openEditorForItem(iface);
    }

    /**
     * Opens an Interface Child editor in the application.
     *
     * @param childPath     child path separated by |.
     * @param interfaceName name of interface
     * @param projectName   name of project that contains target Interface
     * @return returns true if interface editor was opened
     */
    public static boolean openEditorForInterfaceChild(String projectName, String interfaceName, String childPath) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return false;
        }
        WsdlProjectPro project = (WsdlProjectPro) workspace.getProjectByName(projectName);
        if (project == null) {
            return false;
        }
        AbstractInterface<?> iface = project.getInterfaceByName(interfaceName);

        if (iface == null) {
            return false;
        }
        List<? extends ModelItem> currentChildren = iface.getChildren();
        // An interface with no children cannot resolve any path, so the search is skipped.
        if (currentChildren.isEmpty()) {
            return false;
        }
        // The separator is escaped because split takes a regex and a bare "|" would split between
        // every character. "Resource|Method|Request" walks three levels down from the interface.
        String[] pathList = childPath.split("\\|");
        ModelItem modelItem = null;
        for (int index = 0; index < pathList.length; index++) {
            String currentPath = pathList[index];
            // Each segment is matched by exact name against the current level's children only.
            // When siblings share a name, the first one listed wins.
            Optional<? extends ModelItem> optional = currentChildren.stream().filter(i -> i.getName().equals(currentPath)).findFirst();
            if (!optional.isEmpty()) {
                modelItem = optional.get();
                currentChildren = optional.get().getChildren();
            } else {
                // A missing segment clears the result, so a partial match never opens an
                // ancestor's editor. The method then returns false.
                modelItem = null;
                break;
            }
        }
        return openEditorForItem(modelItem);
    }

    /**
     * Opens a TestSuite editor in the application.
     *
     * @param projectName   name of project that contains target TestSuite
     * @param testSuiteName testSuite name
     * @return returns true if testSuite editor was opened
     */
    public static boolean openEditorForTestSuite(String projectName, String testSuiteName) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return false;
        }
        WsdlProjectPro project = (WsdlProjectPro) workspace.getProjectByName(projectName);
        if (project == null) {
            return false;
        }
        WsdlTestSuite testSuite = project.getTestSuiteByName(testSuiteName);
        return openEditorForItem(testSuite);
    }

    /**
     * Opens TestCase editor in the application.
     *
     * @param projectName   name of project that contains target TestCase
     * @param testSuiteName testSuite name
     * @param testCaseName  TestCase name
     * @return returns true if testCase editor was opened
     */
    public static boolean openEditorForTestCase(String projectName, String testSuiteName, String testCaseName) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return false;
        }
        WsdlProjectPro project = (WsdlProjectPro) workspace.getProjectByName(projectName);
        if (project == null) {
            return false;
        }
        WsdlTestSuite testSuite = project.getTestSuiteByName(testSuiteName);
        // The suite must exist before its test cases can be searched.
        if (testSuite == null) {
            return false;
        }
        TestCase testCase = testSuite.getTestCaseByName(testCaseName);
        return openEditorForItem(testCase);
    }

    /**
     * Opens the Editor related to the TestStep from projectName testSuiteName TestCaseName and TestStepName in the application.
     *
     * @param projectName   name of project that contains target project
     * @param testSuiteName testSuite name
     * @param testCaseName  name of the test case containing the step
     * @param testStepName  name of the test step
     * @return returns true if the editor was opened
     */
    public static boolean openEditorForTestStep(String projectName, String testSuiteName, String testCaseName, String testStepName) {

        Workspace workspace = ApplicationEnvironment.getWorkspace();
        if (workspace == null) {
            return false;
        }
        WsdlProjectPro project = (WsdlProjectPro) workspace.getProjectByName(projectName);
        if (project == null) {
            return false;
        }
        WsdlTestSuite testSuite = project.getTestSuiteByName(testSuiteName);
        if (testSuite == null) {
            return false;
        }
        TestCase testCase = testSuite.getTestCaseByName(testCaseName);
        if (testCase == null) {
            return false;
        }
        return openEditorForItem(testCase.getTestStepByName(testStepName));
    }

    /**
     * Every open method ends here. A null item means the lookup failed, so the method returns
     * false without touching the UI. The cursor is reset in finally, so an exception from the
     * display calls still restores it before propagating. True is returned only after both calls
     * complete.
     */
    private static boolean openEditorForItem(ModelItem modelItem) {
        if (modelItem == null) {
            return false;
        }
        UISupport.setHourglassCursor();

        try {
            UISupport.itemDisplayed(modelItem);
            UISupport.selectAndShow(modelItem);
        } finally {
            UISupport.resetCursor();
        }
        return true;
    }

    /**
     * Runs whatever is selected in the navigator through RunAction. It returns false when there is
     * no navigator or no selection, or when perform throws. True means perform returned, not that
     * the run passed.
     */
    public static boolean runSelectedInNavigatorItem() {
        Navigator navigator = ApplicationEnvironment.getNavigator();
        if (navigator == null) {
            return false;
        }
        ModelItem treeItem = navigator.getSelectedItem();
        if (treeItem == null) {
            return false;
        }
        try {
            RunAction runAction = new RunAction();
            runAction.perform(treeItem, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
