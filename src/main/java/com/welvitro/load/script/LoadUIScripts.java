package com.welvitro.load.script;

public class LoadUIScripts {

    /**
     * Method is called once the test ends.
     * *
     * Signature: void afterLoadTest(LoadTestRunner runner, LoadTestRunContext context)
     * *
     * runner: {@link LoadTestRunner}
     * context: {@link LoadTestRunContext}
     */
    public static final String LOAD_TEST_RUN_LISTENER_AFTER_LOAD_TEST = "LoadTestRunListener.afterLoadTest";

    /**
     * Fully qualified type name:
     * com.eviware.soapui.model.testsuite.LoadTestRunner
     */
    public static final String COM_EVIWARE_SOAPUI_MODEL_TESTSUITE_LOAD_TEST_RUNNER = "com.eviware.soapui.model.testsuite.LoadTestRunner";
    /**
     * Method is called once the test case ends.
     * *
     * Signature: void afterTestCase(LoadTestRunner runner, LoadTestRunContext context, TestCaseRunner testRunner, TestCaseRunContext runContext)
     * *
     * runner: {@link LoadTestRunner}
     * context: {@link LoadTestRunContext}
     * testRunner: {@link TestCaseRunner}
     * runContext: {@link TestCaseRunContext}
     */
    public static final String LOAD_TEST_RUN_LISTENER_AFTER_TEST_CASE = "LoadTestRunListener.afterTestCase";
    /**
     * Method is called once the test step ends.
     * *
     * Signature: void afterTestStep(LoadTestRunner runner, LoadTestRunContext context, TestStepResult result)
     * *
     * runner: {@link LoadTestRunner}
     * context: {@link LoadTestRunContext}
     * result: {@link TestStepResult}
     */
    public static final String LOAD_TEST_RUN_LISTENER_AFTER_TEST_STEP = "LoadTestRunListener.afterTestStep";
    /**
     * Method is called right before the test starts
     * *
     * Signature: void beforeLoadTest(LoadTestRunner runner, LoadTestRunContext context)
     * *
     * runner: {@link LoadTestRunner}
     * context: {@link LoadTestRunContext}
     */
    public static final String LOAD_TEST_RUN_LISTENER_BEFORE_LOAD_TEST = "LoadTestRunListener.beforeLoadTest";
    /**
     * Method is called right before the test case starts.
     * *
     * Signature: void beforeTestCase(LoadTestRunner runner, LoadTestRunContext context, TestCaseRunner testRunner, TestCaseRunContext runContext)
     * *
     * runner: {@link LoadTestRunner}
     * context: {@link LoadTestRunContext}
     * testRunner: {@link TestCaseRunner}
     * runContext: {@link TestCaseRunContext}
     */
    public static final String LOAD_TEST_RUN_LISTENER_BEFORE_TEST_CASE = "LoadTestRunListener.beforeTestCase";
    /**
     * Method is called right before the test step starts.
     * *
     * Signature:
     * void beforeTestStep(LoadTestRunner runner, LoadTestRunContext context, TestStep step, TestStepResult result)
     * *
     * runner:  {@link LoadTestRunner}
     * context: {@link LoadTestRunContext}
     * result:  {@link TestStepResult}
     */
    public static final String LOAD_TEST_RUN_LISTENER_BEFORE_TEST_STEP = "LoadTestRunListener.beforeTestStep";
    /**
     * Method is called once the test starts, after the {@link LoadTestRunListener#beforeLoadTest(LoadTestRunner,
     * LoadTestRunContext) beforeLoadTest} method is called.
     * *
     * Signature: void loadTestStarted(LoadTestRunner runner, LoadTestRunContext context).
     * *
     * runner: {@link LoadTestRunner}
     * context: {@link LoadTestRunContext}
     */
    public static final String LOAD_TEST_RUN_LISTENER_LOAD_TEST_STARTED = "LoadTestRunListener.loadTestStarted";
    /**
     * Method is called once the test stops.
     * *
     * Signature:
     * void loadTestStopped(LoadTestRunner runner, LoadTestRunContext context)
     * *
     * runner: {@link LoadTestRunner}
     * context: {@link LoadTestRunContext}
     */
    public static final String LOAD_TEST_RUN_LISTENER_LOAD_TEST_STOPPED = "LoadTestRunListener.loadTestStopped";
    /**
     * Name of  test runner variable
     */
    public static final String TEST_RUNNER = "testRunner";
    /**
     * Name of  run context variable
     */
    public static final String RUN_CONTEXT = "runContext";
    /**
     * Name of  virt runner  variable
     */
    public static final String VIRT_RUNNER = "virtRunner";
    /**
     * Name of  load test runner variable
     */
    public static final String LOAD_TEST_RUNNER = "loadTestRunner";
    /**
     * Name of  context variable
     */
    public static final String CONTEXT = "context";
    /**
     * Name of  log  variable
     */
    public static final String LOG = "log";
    /**
     * Name of  test step variable
     */
    public static final String TEST_STEP = "testStep";
    /**
     * Name of  test step result variable
     */
    public static final String TEST_STEP_RESULT = "testStepResult";
    /**
     * Fully qualified type name:
     * org.apache.log4j.Logger
     */
    public static final String ORG_APACHE_LOG4J_LOGGER = "org.apache.log4j.Logger";
    /**
     * Fully qualified type name:
     * com.eviware.soapui.model.testsuite.LoadTestRunContext
     */
    public static final String COM_EVIWARE_SOAPUI_MODEL_TESTSUITE_LOAD_TEST_RUN_CONTEXT = "com.eviware.soapui.model.testsuite.LoadTestRunContext";
    /**
     * Fully qualified type name:
     * com.eviware.soapui.model.testsuite.TestCaseRunner
     */
    public static final String COM_EVIWARE_SOAPUI_MODEL_TESTSUITE_TEST_CASE_RUNNER = "com.eviware.soapui.model.testsuite.TestCaseRunner";
    /**
     * Fully qualified type name:
     * com.eviware.soapui.model.testsuite.TestCaseRunContext
     */
    public static final String COM_EVIWARE_SOAPUI_MODEL_TESTSUITE_TEST_CASE_RUN_CONTEXT = "com.eviware.soapui.model.testsuite.TestCaseRunContext";
    /**
     * Fully qualified type name:
     * com.eviware.soapui.model.testsuite.TestStepResult
     */
    public static final String COM_EVIWARE_SOAPUI_MODEL_TESTSUITE_TEST_STEP_RESULT = "com.eviware.soapui.model.testsuite.TestStepResult";
    /**
     * Fully qualified type name:
     * com.eviware.soapui.model.testsuite.TestStep
     */
    public static final String COM_EVIWARE_SOAPUI_MODEL_TESTSUITE_TEST_STEP = "com.eviware.soapui.model.testsuite.TestStep";
    /**
     * Fully qualified type name:
     * com.welvitro.load.script.LoadUITestRunner
     */
    public static final String COM_SMARTBEAR_LOAD_SCRIPT_LOAD_UITEST_RUNNER = "com.welvitro.load.script.LoadUITestRunner";
    /**
     * Fully qualified type name:
     * com.eviware.soapui.ready.virt.ReadyApiVirtRunner
     */
    public static final String COM_EVIWARE_SOAPUI_READY_VIRT_READY_API_VIRT_RUNNER = "com.eviware.soapui.ready.virt.ReadyApiVirtRunner";
}
