/*
 * Run listener that points the endpoint of each HTTP request step at targetHost before the step
 * runs. It spreads itself down the run tree. Registered on a project run, it adds itself to each
 * test suite before that suite runs and removes itself afterwards. It does the same for each test
 * case, so beforeStep sees the steps of every case. Run-test-case steps also get the listener
 * attached, so nested cases are covered, and afterStep removes it again. The project and suite run
 * hooks are deliberately empty.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlRunTestCaseTestStep;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.testsuite.ProjectRunContext;
import com.eviware.soapui.model.testsuite.ProjectRunListener;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunContext;
import com.eviware.soapui.model.testsuite.TestSuiteRunListener;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This test run listener sets a target host
 * on the endpoint of the test request test step
 */

class TestRequestDecorator extends TestRunListenerAdapter implements ProjectRunListener, TestSuiteRunListener {
    private static final Logger LOG = LoggerFactory.getLogger(TestRequestDecorator.class);

    /**
     * A null or empty value turns endpoint rewriting off, because beforeStep checks hasContent
     * first.
     */
    private String targetHost;

    TestRequestDecorator(String targetHost) {
        this.targetHost = targetHost;
    }

    @Override
    public void beforeTestSuite(ProjectRunner runner, ProjectRunContext context, TestSuite testSuite) {
        // Paired with the removal in afterTestSuite, so the suite does not keep this listener once
        // its run ends.
        testSuite.addTestSuiteRunListener(this);
    }

    @Override
    public void afterTestSuite(ProjectRunner runner, ProjectRunContext context, TestSuiteRunner testRunner) {
        testRunner.getTestSuite().removeTestSuiteRunListener(this);
    }

    @Override
    public void beforeRun(ProjectRunner runner, ProjectRunContext context) {
    }

    @Override
    public void afterRun(ProjectRunner runner, ProjectRunContext context) {
    }

    @Override
    public void beforeRun(TestSuiteRunner runner, TestSuiteRunContext context) {
    }

    @Override
    public void afterRun(TestSuiteRunner runner, TestSuiteRunContext context) {
    }

    @Override
    public void beforeTestCase(TestSuiteRunner runner, TestSuiteRunContext context, TestCase testCase) {
        // Paired with the removal in afterTestCase, so each case holds the listener only while it
        // runs.
        testCase.addTestRunListener(this);
    }

    @Override
    public void afterTestCase(TestSuiteRunner runner, TestSuiteRunContext context, TestCaseRunner testRunner) {
        testRunner.getTestCase().removeTestRunListener(this);
    }

    @Override
    public void beforeStep(TestCaseRunner runner, TestCaseRunContext context, TestStep testStep) {
        // Only HTTP request steps are rewritten, and only when a target host is set. The endpoint
        // is changed on the request itself, so the new host stays on it after the step.
        if (StringUtils.hasContent(targetHost) && testStep instanceof HttpRequestTestStep) {
            AbstractHttpRequest<?> httpRequest = ((HttpRequestTestStep) testStep).getHttpRequest();
            try {
                // replaceHost swaps the host in the current endpoint for targetHost. If it fails,
                // the error is logged and the step runs with its unchanged endpoint.
                String newEndpoint = SoapUITools.replaceHost(httpRequest.getEndpoint(), targetHost);
                httpRequest.setEndpoint(newEndpoint);
            } catch (Exception e) {
                LOG.error("Failed to set host on endpoint", e);
            }
        } else if (context.getCurrentStep() instanceof WsdlRunTestCaseTestStep) {
            ((WsdlRunTestCaseTestStep) testStep).removeTestRunListener(this);
            ((WsdlRunTestCaseTestStep) testStep).addTestRunListener(this);
        }

    }

    @Override
    public void beforeStep(TestCaseRunner runner, TestCaseRunContext context) {
        // The two-argument callback forwards to the three-argument version, taking the step from
        // the run context.
        beforeStep(runner, context, context.getCurrentStep());
    }

    @Override
    public void afterStep(TestCaseRunner runner, TestCaseRunContext context, TestStepResult result) {
        // Detaches the listener that beforeStep attached to a run-test-case step. The null check
        // skips callbacks that come without a result.
        if (result != null && result.getTestStep() instanceof WsdlRunTestCaseTestStep) {
            ((WsdlRunTestCaseTestStep) result.getTestStep()).removeTestRunListener(this);
        }
    }

}
