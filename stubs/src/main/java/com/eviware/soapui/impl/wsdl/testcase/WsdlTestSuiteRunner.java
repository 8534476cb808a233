// Stand-in for the functional-test platform's test suite runner: runs each enabled case that
// matches the suite's tag filter, in order or side by side (no part holds the platform).
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.support.AbstractTestRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunListener;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WsdlTestSuiteRunner extends AbstractTestRunner<WsdlTestSuite, WsdlTestSuiteRunContext> implements TestSuiteRunner {
    private final List<TestCaseRunner> results = Collections.synchronizedList(new ArrayList<>());
    private final List<WsdlTestCaseRunner> running = Collections.synchronizedList(new ArrayList<>());
    // The last case that failed: the run goes on with the others and fails at its end.
    private volatile String failedCase;

    public WsdlTestSuiteRunner(WsdlTestSuite testSuite, StringToObjectMap properties) {
        super(testSuite, new WsdlTestSuiteRunContext(testSuite, properties));
    }

    public WsdlTestSuite getTestSuite() {
        return getTestRunnable();
    }

    public List<TestCaseRunner> getResults() {
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    @Override
    protected void internalRun(WsdlTestSuiteRunContext context) throws Exception {
        WsdlTestSuite testSuite = getTestSuite();
        TestSuiteRunListener[] listeners = testSuite.getTestSuiteRunListeners();
        for (TestSuiteRunListener listener : listeners) {
            listener.beforeRun(this, context);
        }
        try {
            testSuite.runSetupScript(context, this);
            boolean parallel = testSuite.getRunType() == TestSuite.TestSuiteRunType.PARALLEL;
            for (WsdlTestCase testCase : testSuite.getTestCaseList()) {
                if (!isRunning()) {
                    break;
                }
                if (testCase.isDisabled() || !testSuite.matchesFilter(testCase)) {
                    continue;
                }
                for (TestSuiteRunListener listener : listeners) {
                    listener.beforeTestCase(this, context, testCase);
                }
                WsdlTestCaseRunner runner = new WsdlTestCaseRunner(testCase, context.getProperties());
                running.add(runner);
                runner.start(parallel);
                if (!parallel) {
                    finishCase(runner, context, testSuite.getTestSuiteRunListeners());
                }
            }
            if (parallel) {
                for (WsdlTestCaseRunner runner : new ArrayList<>(running)) {
                    runner.waitUntilFinished();
                    finishCase(runner, context, testSuite.getTestSuiteRunListeners());
                }
            }
            if (failedCase != null && isRunning()) {
                fail("Failing due to failed test case " + failedCase);
            }
            // A listener added while the suite runs (its transaction log) hears of each test case
            // that ends from then on. The listeners' afterRun sees how the run ended.
            if (isRunning()) {
                setStatus(Status.FINISHED);
            }
        } finally {
            testSuite.runTearDownScript(context, this);
            for (TestSuiteRunListener listener : listeners) {
                listener.afterRun(this, context);
            }
        }
    }

    private void finishCase(WsdlTestCaseRunner runner, WsdlTestSuiteRunContext context, TestSuiteRunListener[] listeners) {
        running.remove(runner);
        results.add(runner);
        for (TestSuiteRunListener listener : listeners) {
            listener.afterTestCase(this, context, runner);
        }
        if (runner.getStatus() == Status.FAILED) {
            failedCase = runner.getTestCase().getName();
        }
    }

    @Override
    protected void onCancel(String reason) {
        for (WsdlTestCaseRunner runner : new ArrayList<>(running)) {
            runner.cancel(reason);
        }
    }
}
