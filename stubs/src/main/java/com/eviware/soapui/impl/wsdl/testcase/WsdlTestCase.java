// Stand-in for the functional-test platform's test case: its steps, security tests, scripts and run listeners
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.AbstractTestPropertyHolderWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.support.ScriptSupport;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringToObjectMap;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WsdlTestCase extends AbstractTestPropertyHolderWsdlModelItem<TestCaseConfig> implements TestCase {
    /** The property whose change tells that a step was inserted or removed. */
    public static final String TEST_STEPS_PROPERTY = WsdlTestCase.class.getName() + "@testSteps";
    private final WsdlTestSuite testSuite;
    private final List<WsdlTestStep> testSteps = new ArrayList<>();
    private final List<SecurityTest> securityTests = new ArrayList<>();
    private final List<TestRunListener> runListeners = new CopyOnWriteArrayList<>();
    private boolean forceDiscardMessageExchange;

    public WsdlTestCase(WsdlTestSuite testSuite, TestCaseConfig config) {
        super(config, testSuite, "/test_case.png");
        this.testSuite = testSuite;
        for (TestStepConfig testStepConfig : config.getTestStepList()) {
            testSteps.add(createTestStep(testStepConfig));
        }
        for (ModelItemConfig securityTestConfig : config.getSecurityTestList()) {
            securityTests.add(createSecurityTest(securityTestConfig));
        }
    }

    protected SecurityTest createSecurityTest(ModelItemConfig securityTestConfig) {
        return new SecurityTest(this, securityTestConfig);
    }

    private WsdlTestStep createTestStep(TestStepConfig testStepConfig) {
        WsdlTestStepFactory factory = WsdlTestStepRegistry.getInstance().getFactory(testStepConfig.getType());
        if (factory == null) {
            throw new IllegalArgumentException("Unknown test step type: " + testStepConfig.getType());
        }
        return factory.buildTestStep(this, testStepConfig);
    }

    public WsdlTestSuite getTestSuite() {
        return testSuite;
    }

    public WsdlProject getProject() {
        return testSuite.getProject();
    }

    public boolean isDisabled() {
        return getConfig().getDisabled();
    }

    public void setDisabled(boolean disabled) {
        getConfig().setDisabled(disabled);
    }

    public String getZephyrTestName() {
        String name = getConfig().getDomNode().getAttribute("zephyrTestName");
        return name.isEmpty() ? null : name;
    }

    public void setZephyrTestId(String id) {
        getConfig().getDomNode().setAttribute("zephyrTestId", id);
    }

    public boolean isForLoadTest() {
        return false;
    }

    public boolean getFailOnError() {
        return getConfig().getFailOnError();
    }

    public void setFailOnError(boolean failOnError) {
        getConfig().setFailOnError(failOnError);
    }

    public boolean isForceDiscardMessageExchange() {
        return forceDiscardMessageExchange;
    }

    public void setForceDiscardMessageExchange(boolean forceDiscardMessageExchange) {
        this.forceDiscardMessageExchange = forceDiscardMessageExchange;
    }

    @Override
    public List<? extends ModelItem> getChildren() {
        return getTestStepList();
    }

    public int getTestStepCount() {
        return testSteps.size();
    }

    public WsdlTestStep getTestStepAt(int index) {
        return testSteps.get(index);
    }

    public WsdlTestStep getTestStepByName(String name) {
        int index = getTestStepIndexByName(name);
        return index < 0 ? null : testSteps.get(index);
    }

    public int getTestStepIndexByName(String name) {
        for (int i = 0; i < testSteps.size(); i++) {
            if (testSteps.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getIndexOfTestStep(TestStep testStep) {
        return testSteps.indexOf(testStep);
    }

    public List<TestStep> getTestStepList() {
        return Collections.unmodifiableList(new ArrayList<>(testSteps));
    }

    public WsdlTestStep addTestStep(String type, String name) {
        return insertTestStep(type, name, -1);
    }

    public WsdlTestStep insertTestStep(String type, String name, int index) {
        TestStepConfig testStepConfig = getConfig().addNewTestStep();
        testStepConfig.setType(type);
        testStepConfig.setName(name);
        return insertTestStep(testStepConfig, index);
    }

    public WsdlTestStep addTestStep(TestStepConfig testStepConfig) {
        return insertTestStep(testStepConfig, -1);
    }

    public WsdlTestStep insertTestStep(TestStepConfig testStepConfig, int index) {
        Element own = getConfig().getDomNode();
        Element element = testStepConfig.getDomNode();
        if (element.getParentNode() != own) {
            element = (Element) own.appendChild(own.getOwnerDocument().importNode(element, true));
            testStepConfig = new TestStepConfig(element);
        }
        boolean atEnd = index < 0 || index >= testSteps.size();
        if (!atEnd) {
            own.insertBefore(element, testSteps.get(index).getConfig().getDomNode());
        }
        WsdlTestStep testStep = createTestStep(testStepConfig);
        if (atEnd) {
            testSteps.add(testStep);
        } else {
            testSteps.add(index, testStep);
        }
        notifyPropertyChanged(TEST_STEPS_PROPERTY, null, testStep);
        UISupport.refreshNavigator();
        return testStep;
    }

    /** Asks for the name of a new step of the factory's type and inserts it at the index. */
    public WsdlTestStep insertNewStep(WsdlTestStepFactory factory, int index) {
        String name = UISupport.prompt("Specify name for new step", "Insert Step", factory.getTestStepName());
        return name == null ? null : insertTestStep(factory.getType(), name, index);
    }

    public void removeTestStep(WsdlTestStep testStep) {
        if (testSteps.remove(testStep)) {
            getConfig().removeTestStep(testStep.getConfig());
            testStep.release();
            notifyPropertyChanged(TEST_STEPS_PROPERTY, testStep, null);
            UISupport.refreshNavigator();
        }
    }

    public List<SecurityTest> getSecurityTestList() {
        return Collections.unmodifiableList(securityTests);
    }

    /** A new security test of the name, kept in the test case's element. */
    public SecurityTest addNewSecurityTest(String name) {
        ModelItemConfig securityTestConfig = getConfig().addNewSecurityTest();
        securityTestConfig.setName(name);
        SecurityTest securityTest = createSecurityTest(securityTestConfig);
        securityTests.add(securityTest);
        return securityTest;
    }

    public int getSecurityTestCount() {
        return getSecurityTestList().size();
    }

    public String getSetupScript() {
        return getConfig().getSetupScript();
    }

    public void setSetupScript(String script) {
        getConfig().setSetupScript(script);
    }

    public String getTearDownScript() {
        return getConfig().getTearDownScript();
    }

    public void setTearDownScript(String script) {
        getConfig().setTearDownScript(script);
    }

    public Object runSetupScript(TestCaseRunContext context, TestCaseRunner runner) throws Exception {
        return ScriptSupport.run(getSetupScript(), this, context, runner);
    }

    public Object runTearDownScript(TestCaseRunContext context, TestCaseRunner runner) throws Exception {
        return ScriptSupport.run(getTearDownScript(), this, context, runner);
    }

    public WsdlTestCaseRunner run(StringToObjectMap context, boolean async) {
        WsdlTestCaseRunner runner = new WsdlTestCaseRunner(this, context);
        runner.start(async);
        return runner;
    }

    public void addTestRunListener(TestRunListener listener) {
        runListeners.add(listener);
    }

    public void removeTestRunListener(TestRunListener listener) {
        runListeners.remove(listener);
    }

    public boolean hasTestRunListener(TestRunListener listener) {
        return runListeners.contains(listener);
    }

    public TestRunListener[] getTestRunListeners() {
        return runListeners.toArray(new TestRunListener[0]);
    }

    @Override
    public void release() {
        for (WsdlTestStep testStep : testSteps) {
            testStep.release();
        }
        super.release();
    }

    /** Moves the step at the index by the offset (negative: towards the start). */
    public void moveTestStep(int index, int offset) {
        WsdlTestStep testStep = testSteps.get(index);
        int target = index + offset;
        Element own = getConfig().getDomNode();
        Element element = testStep.getConfig().getDomNode();
        testSteps.remove(index);
        if (target >= testSteps.size()) {
            own.appendChild(element);
            testSteps.add(testStep);
        } else {
            own.insertBefore(element, testSteps.get(target).getConfig().getDomNode());
            testSteps.add(target, testStep);
        }
    }
}
