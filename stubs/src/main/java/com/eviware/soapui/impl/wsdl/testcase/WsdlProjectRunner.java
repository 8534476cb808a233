// Stand-in for the functional-test platform's project runner: runs each enabled suite, in order or
// side by side, between the project's before- and after-run scripts (no part holds the platform).
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.support.AbstractTestRunner;
import com.eviware.soapui.model.testsuite.ProjectRunListener;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WsdlProjectRunner extends AbstractTestRunner<WsdlProject, WsdlProjectRunContext> implements ProjectRunner {
    private final List<TestSuiteRunner> results = Collections.synchronizedList(new ArrayList<>());
    private final List<WsdlTestSuiteRunner> running = Collections.synchronizedList(new ArrayList<>());
    // The last suite that failed: the run goes on with the others and fails at its end.
    private volatile String failedSuite;

    public WsdlProjectRunner(WsdlProject project, StringToObjectMap properties) {
        super(project, new WsdlProjectRunContext(project, properties));
    }

    public WsdlProject getProject() {
        return getTestRunnable();
    }

    public List<TestSuiteRunner> getResults() {
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    @Override
    protected void internalRun(WsdlProjectRunContext context) throws Exception {
        WsdlProject project = getProject();
        ProjectRunListener[] listeners = project.getProjectRunListeners();
        for (ProjectRunListener listener : listeners) {
            listener.beforeRun(this, context);
        }
        try {
            project.runBeforeRunScript(context, this);
            boolean parallel = project.getRunType() == TestSuite.TestSuiteRunType.PARALLEL;
            for (WsdlTestSuite testSuite : project.getTestSuiteList()) {
                if (!isRunning()) {
                    break;
                }
                if (testSuite.isDisabled()) {
                    continue;
                }
                for (ProjectRunListener listener : listeners) {
                    listener.beforeTestSuite(this, context, testSuite);
                }
                WsdlTestSuiteRunner runner = new WsdlTestSuiteRunner(testSuite, context.getProperties());
                running.add(runner);
                runner.start(parallel);
                if (!parallel) {
                    finishSuite(runner, context, listeners);
                }
            }
            if (parallel) {
                for (WsdlTestSuiteRunner runner : new ArrayList<>(running)) {
                    runner.waitUntilFinished();
                    finishSuite(runner, context, listeners);
                }
            }
            if (failedSuite != null && isRunning()) {
                fail("Failing due to failed test suite " + failedSuite);
            }
            // The listeners' afterRun sees how the run ended.
            if (isRunning()) {
                setStatus(Status.FINISHED);
            }
        } finally {
            project.runAfterRunScript(context, this);
            for (ProjectRunListener listener : listeners) {
                listener.afterRun(this, context);
            }
        }
    }

    private void finishSuite(WsdlTestSuiteRunner runner, WsdlProjectRunContext context, ProjectRunListener[] listeners) {
        running.remove(runner);
        results.add(runner);
        for (ProjectRunListener listener : listeners) {
            listener.afterTestSuite(this, context, runner);
        }
        if (runner.getStatus() == Status.FAILED) {
            failedSuite = runner.getTestSuite().getName();
        }
    }

    @Override
    protected void onCancel(String reason) {
        for (WsdlTestSuiteRunner runner : new ArrayList<>(running)) {
            runner.cancel(reason);
        }
    }
}
