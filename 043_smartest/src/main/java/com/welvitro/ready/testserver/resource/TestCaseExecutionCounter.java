/*
 * Listens to SoapUI test runs and counts test case executions against a daily quota that is
 * checked through TestCaseExecutionThrottler. Before each test case starts, and at every hundredth
 * step under one root runner, it asks the throttler whether the quota is used up. If so it fails
 * the runner; if not it records one execution. Case and step tallies are kept in maps keyed by the
 * outermost project or suite runner, which is found through run-context properties, so nested
 * cases share one tally. Cases started by run-test-case steps are reached by attaching this
 * listener to the target case for the length of the step, and callers read and clear the tallies
 * afterwards.
 */
package com.welvitro.ready.testserver.resource;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlRunTestCaseTestStep;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunContext;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestCaseExecutionCounter extends TestRunListenerAdapter {
    private static final String MAX_EXECUTIONS_EXCEEDED_MESSAGE = "Maximum number of test case executions exceeded";
    private static final String COUNTING_ERROR_MESSAGE = "Error counting executions";
    private static final Logger LOGGER = LoggerFactory.getLogger(TestCaseExecutionCounter.class);
    /**
     * Case and step tallies keyed by the runner that resolveRootRunner returns; AtomicInteger lets
     * a count be raised in place without a second put.
     */
    private Map<TestRunner, AtomicInteger> caseCountsByRunner = new HashMap<>();
    private Map<TestRunner, AtomicInteger> stepCountsByRunner = new HashMap<>();

    private TestCaseExecutionThrottler throttler;
    /**
     * Counts every recorded case start plus one for every hundredth step; clearExecutionCounts
     * never resets it.
     */
    private int totalTestCaseExecutions = 0;

    public TestCaseExecutionCounter(TestCaseExecutionThrottler throttler) {
        this.throttler = throttler;
    }

    @Override
    public void beforeRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
        try {
            // The quota is checked before counting, so a refused case adds nothing to either the
            // total or the per-runner tally.
            if (throttler.quotaExceeded()) {
                testRunner.fail(MAX_EXECUTIONS_EXCEEDED_MESSAGE);
            } else {
                countExecutionStarted();
                incrementRunnerCount(testRunner, caseCountsByRunner);
            }
        } catch (IOException e) {
            LOGGER.error(COUNTING_ERROR_MESSAGE, e);
            testRunner.fail(COUNTING_ERROR_MESSAGE);
        }
    }

    private void countExecutionStarted() throws IOException {
        totalTestCaseExecutions++;
        throttler.testCaseExecutionStarted();
    }

    private int incrementRunnerCount(TestCaseRunner testRunner, Map<TestRunner, AtomicInteger> countsByRunner) {
        TestRunner rootRunner = resolveRootRunner(testRunner);
        // Returns the updated tally for the root runner, or 0 if no root runner was resolved.
        return rootRunner != null ? incrementCounter(countsByRunner, rootRunner).intValue() : 0;
    }

    private AtomicInteger incrementCounter(Map<TestRunner, AtomicInteger> countsByRunner,
                                           TestRunner rootRunner) {
        AtomicInteger count = countsByRunner.get(rootRunner);
        if (count == null) {
            // A runner's first event starts its tally at 1, so the returned value equals the
            // number of events seen for that runner.
            count = new AtomicInteger(1);
            countsByRunner.put(rootRunner, count);
        } else {
            count.incrementAndGet();
        }
        return count;
    }

    /**
     * Uses the project runner first, then the suite runner stored in the context under the
     * property names below, and falls back to the case runner itself, so all cases in one project
     * run share a single key.
     */
    private TestRunner resolveRootRunner(TestCaseRunner testRunner) {
        TestRunContext context = testRunner.getRunContext();
        Object projectRunnerProperty = context.getProperty("#ProjectRunner#");
        if (projectRunnerProperty != null && projectRunnerProperty instanceof ProjectRunner) {
            return (TestRunner) projectRunnerProperty;
        }
        Object testSuiteRunnerProperty = context.getProperty("#TestSuiteRunner#");
        if (testSuiteRunnerProperty != null && testSuiteRunnerProperty instanceof TestSuiteRunner) {
            return (TestRunner) testSuiteRunnerProperty;
        }
        return testRunner;
    }

    @Override
    public void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStep testStep) {
        // Every step adds to its root runner's tally. When the tally hits a multiple of 100, the
        // quota is checked again and one more execution is recorded. For example, 250 steps under
        // one root add two executions on top of the case starts.
        int stepCount = incrementRunnerCount(testRunner, stepCountsByRunner);
        if (stepCount != 0 && stepCount % 100 == 0) {
            try {
                if (throttler.quotaExceeded()) {
                    testRunner.fail(MAX_EXECUTIONS_EXCEEDED_MESSAGE);
                    // Returning here skips the nested-case handling once the runner has been
                    // failed for quota.
                    return;
                } else {
                    countExecutionStarted();
                }
            } catch (IOException e) {
                LOGGER.error(COUNTING_ERROR_MESSAGE, e);
                testRunner.fail(COUNTING_ERROR_MESSAGE);
            }
        }
        // The target case of a run-test-case step gets this listener, so its own run and steps go
        // through the same counting, and the calling runner's case tally is also raised for the
        // step.
        if (testStep instanceof WsdlRunTestCaseTestStep) {
            WsdlTestCase targetTestCase = ((WsdlRunTestCaseTestStep) testStep).getTargetTestCase();
            // needsRunListener keeps the listener from being added twice when the target already
            // has it.
            if (needsRunListener(targetTestCase)) {
                targetTestCase.addTestRunListener(this);
            }
            incrementRunnerCount(testRunner, caseCountsByRunner);
        }
    }

    @Override
    public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
        TestStep currentStep = runContext.getCurrentStep();
        // Removes the listener added in beforeStep once the step ends, so later runs of that
        // target case outside this step are not counted by this instance.
        if (currentStep instanceof WsdlRunTestCaseTestStep) {
            ((WsdlRunTestCaseTestStep) currentStep).getTargetTestCase().removeTestRunListener(this);
        }
    }

    private boolean needsRunListener(TestCase tc) {
        return tc instanceof WsdlTestCase && !((WsdlTestCase) tc).hasTestRunListener(this);
    }

    public int getTestCaseExecutionCount() {
        return totalTestCaseExecutions;
    }

    public int getTestCaseExecutionCountForRunner(TestRunner rootRunner) {
        AtomicInteger count = caseCountsByRunner.get(rootRunner);
        return count == null ? 0 : count.intValue();
    }

    /**
     * Adds up the step tallies of every tracked runner whose project is the same object as the
     * given runner's project. Runners whose project cannot be found all return null, so they match
     * one another.
     */
    public int getTestStepExecutionCountForRunner(TestRunner runner) {
        AtomicInteger stepExecutionCount = new AtomicInteger(0);
        for (TestRunner runnerKey : stepCountsByRunner.keySet()) {
            if (findProject(runnerKey) == findProject(runner)) {
                stepExecutionCount.addAndGet(stepCountsByRunner.get(runnerKey).get());
            }
        }
        return stepExecutionCount.intValue();
    }

    /**
     * Goes up from the runnable: a suite's parent and a case's grandparent are cast to
     * WsdlProject, and any other runnable gives null.
     */
    private WsdlProject findProject(TestRunner runner) {
        if (runner.getTestRunnable() instanceof WsdlProject) {
            return (WsdlProject) runner.getTestRunnable();
        } else if (runner.getTestRunnable() instanceof WsdlTestSuite) {
            return (WsdlProject) runner.getTestRunnable().getParent();
        } else if (runner.getTestRunnable() instanceof WsdlTestCase) {
            return (WsdlProject) runner.getTestRunnable().getParent().getParent();
        } else {
            return null;
        }
    }

    /**
     * Removes the given runner's tallies and then those of every runner in the same project. The
     * key set is copied because entries are removed while looping. Only keys in the case map are
     * checked, so a step-only entry for another runner stays.
     */
    public void clearExecutionCounts(TestRunner runner) {
        caseCountsByRunner.remove(runner);
        stepCountsByRunner.remove(runner);
        for(TestRunner rootRunner : new HashSet<>(caseCountsByRunner.keySet())) {
            if (findProject(rootRunner) == findProject(runner)) {
                caseCountsByRunner.remove(rootRunner);
                stepCountsByRunner.remove(rootRunner);
            }
        }
    }
}
