/*
 * Builds the summary and report objects that describe a test job, from the job's own fields and
 * from the runner tree the job produced. createJobSummary fills only job-level fields.
 * createJobReport fills the same fields and then, when the job has a runner, walks the project,
 * suite, case and step results, nesting them as suite reports that hold case reports that hold
 * step reports. Suites and cases are ordered by start time, while steps keep the runner's result
 * order. A single test case run or security test run is wrapped in a one-case suite report, and
 * failure reasons from every runner level are merged into one newline-joined message.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.submit.transports.http.support.metrics.SoapUIMetrics;
import com.eviware.soapui.impl.wsdl.teststeps.JMSTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.MessageExchangeTestStepResult;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.security.SecurityTestRunner;
import com.welvitro.ready.testserver.models.ExecutionParameters;
import com.welvitro.ready.testserver.models.RequestTimings;
import com.welvitro.ready.testserver.models.TestCaseResultReport;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary;
import com.welvitro.ready.testserver.models.TestStepResultReport;
import com.welvitro.ready.testserver.models.TestSuiteResultReport;
import com.welvitro.ready.testserver.util.SoapUIMetricsNormalizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

class TestJobSummaryFactory {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private TestJobSummaryFactory() {
    }

    /**
     * Holds only job-level fields; per-result detail is added by createJobReport.
     */
    static TestJobSummary createJobSummary(TestJob testJob) {
        TestJobSummary testJobSummary = new TestJobSummary();
        fillJobSummary(testJobSummary, testJob);
        return testJobSummary;
    }

    /**
     * Shared by summary and report creation, so both expose identical job-level fields. The
     * execution parameters are built first because the job type is derived from them; getUser()
     * must not return null here.
     */
    private static void fillJobSummary(TestJobSummary testJobSummary, TestJob testJob) {
        ExecutionParameters executionParameters = buildExecutionParameters(testJob);
        testJobSummary.testjobId(testJob.getExecutionId())
                .submitTime(testJob.getSubmitTime())
                .startTime(testJob.getStartRunTime())
                .status(testJob.getStatus())
                .userName(testJob.getUser().getUserName())
                .queueTime(testJob.timeInQueue())
                .totalTime(testJob.getTotalTimeTaken())
                .executionParameters(executionParameters)
                .projectName(testJob.getProjectName())
                .jobType(resolveJobType(executionParameters))
                .priorityJob(testJob.getParameters().isPriorityJob());
    }

    /**
     * The first non-null name decides the type, with security test taking priority over test case,
     * and test case over test suite. For example, a job naming both a suite and a case is
     * TEST_CASE; a job naming none is PROJECT.
     */
    private static TestJobSummary.JobTypeEnum resolveJobType(ExecutionParameters executionParameters) {
        if (executionParameters.getSecurityTestName() != null) {
            return TestJobSummary.JobTypeEnum.SECURITY_TEST;
        } else if (executionParameters.getTestCaseName() != null) {
            return TestJobSummary.JobTypeEnum.TEST_CASE;
        } else if (executionParameters.getTestSuiteName() != null) {
            return TestJobSummary.JobTypeEnum.TEST_SUITE;
        } else {
            return TestJobSummary.JobTypeEnum.PROJECT;
        }
    }

    /**
     * Empty names are left unset, so resolveJobType sees only the names that were actually given.
     * Tags are copied in their iteration order.
     */
    private static ExecutionParameters buildExecutionParameters(TestJob testJob) {
        ExecutionParameters executionParameters = new ExecutionParameters();
        if (StringUtils.isNotEmpty(testJob.getParameters().getTestCaseName())) {
            executionParameters.setTestCaseName(testJob.getParameters().getTestCaseName());
        }
        if (StringUtils.isNotEmpty(testJob.getParameters().getTestSuiteName())) {
            executionParameters.setTestSuiteName(testJob.getParameters().getTestSuiteName());
        }
        if (StringUtils.isNotEmpty(testJob.getParameters().getSecurityTestName())) {
            executionParameters.setSecurityTestName(testJob.getParameters().getSecurityTestName());
        }
        testJob.getParameters().getTags().forEach(executionParameters::addTagsItem);
        return executionParameters;
    }

    static TestJobReport createJobReport(TestJob testJob) {
        TestJobReport testJobReport = new TestJobReport();
        fillJobSummary(testJobReport, testJob);
        // LinkedHashSet keeps reasons in first-seen order and drops duplicates, so a reason
        // reported by both a case and its suite appears once.
        Set<String> messages = new LinkedHashSet<>();
        // When the job has no runner, the report carries only the job-level fields and no message.
        testJob.getTestRunner().ifPresent(testRunner -> {
            if (testRunner instanceof ProjectRunner) {
                ProjectRunner projectRunner = (ProjectRunner) testRunner;
                // Suite runners are sorted by start time before their reports are built, so report
                // order follows execution rather than the runner's list order.
                for (TestSuiteRunner testSuiteRunner : sortByStartTime(projectRunner.getResults())) {
                    testJobReport.addTestSuiteResultReportsItem(createSuiteReport(testSuiteRunner, testJob));
                }
                collectReasons(messages, projectRunner);
            } else if (testRunner instanceof TestSuiteRunner) {
                TestSuiteRunner testSuiteRunner = (TestSuiteRunner) testRunner;
                testJobReport.addTestSuiteResultReportsItem(createSuiteReport(testSuiteRunner, testJob));
                collectReasons(messages, testSuiteRunner);
            } else if (testRunner instanceof SecurityTestRunner){
                final SecurityTestRunner securityTestRunner = (SecurityTestRunner) testRunner;
                // The security test case report is built by SecurityTestJobSummaryFactory and
                // given the same suite wrapper as a plain test case run.
                testJobReport.addTestSuiteResultReportsItem(wrapTestCaseReport(securityTestRunner.getSecurityTest().getTestCase(),
                        SecurityTestJobSummaryFactory.buildTestCaseReport(securityTestRunner,testJob)));
                collectReasons(messages, securityTestRunner);
            } else if (testRunner instanceof TestCaseRunner) {
                TestCaseRunner testCaseRunner = (TestCaseRunner) testRunner;
                testJobReport.addTestSuiteResultReportsItem(wrapTestCaseReport(testCaseRunner.getTestCase(),
                        createCaseReport(testCaseRunner, testJob)));
                collectReasons(messages, testCaseRunner);
            } else {
                // Any other runner type aborts report creation with an exception instead of
                // returning a partial report.
                throw new IllegalStateException("Unknown testRunner type " + testRunner);
            }
            // The message is set only when at least one runner gave a reason; otherwise it is left
            // untouched.
            if (!messages.isEmpty()) {
                testJobReport.setMessage(StringUtils.join(messages, "\n"));
            }
        });
        return testJobReport;
    }

    /**
     * Reasons are gathered recursively from project to suite to case, in getResults order rather
     * than sorted by start time.
     */
    private static void collectReasons(Set<String> messages, ProjectRunner projectRunner) {
        if (projectRunner.getReason() != null) {
            messages.add(projectRunner.getReason());
        }
        for (TestSuiteRunner testSuiteRunner : projectRunner.getResults()) {
            collectReasons(messages, testSuiteRunner);
        }
    }

    private static void collectReasons(Set<String> messages, TestSuiteRunner testSuiteRunner) {
        if (testSuiteRunner.getReason() != null) {
            messages.add(testSuiteRunner.getReason());
        }
        for (TestCaseRunner testCaseRunner : testSuiteRunner.getResults()) {
            collectReasons(messages, testCaseRunner);
        }
    }

    /**
     * Leaf overload, used for case-level and security runners: only the runner's own reason is
     * added.
     */
    private static void collectReasons(Set<String> messages, TestRunner testcaseRunner) {
        if (testcaseRunner.getReason() != null) {
            messages.add(testcaseRunner.getReason());
        }
    }

    /**
     * Gives a lone case report the suite-level shape expected in the job report; the suite's total
     * time is not set on this wrapper.
     */
    private static TestSuiteResultReport wrapTestCaseReport(TestCase testCase, TestCaseResultReport caseResultReport) {
        return new TestSuiteResultReport().testSuiteName(testCase.getTestSuite().getName())
                .addTestCaseResultReportsItem(caseResultReport);
    }

    /**
     * The consumer is called only for message-exchange results that carry metrics; otherwise no
     * timings are produced and the target field stays unset. Each timer duration passes through
     * SoapUIMetricsNormalizer, while the timestamp is copied as is.
     */
    static void extractRequestTimings(Object resultObject, Consumer<RequestTimings> consumer) {
        if (resultObject instanceof MessageExchangeTestStepResult && ((MessageExchangeTestStepResult) resultObject).getMetrics() != null) {
            SoapUIMetrics metrics = ((MessageExchangeTestStepResult) resultObject).getMetrics();
            consumer.accept(new RequestTimings().readTime(SoapUIMetricsNormalizer.normalizeDuration(metrics.getReadTimer()))
                    .totalRequestTime(SoapUIMetricsNormalizer.normalizeDuration(metrics.getTotalTimer()))
                    .connectTime(SoapUIMetricsNormalizer.normalizeDuration(metrics.getConnectTimer()))
                    .timeToFirstByte(SoapUIMetricsNormalizer.normalizeDuration(metrics.getTimeToFirstByteTimer()))
                    .timeStamp(metrics.getTimestamp()));
        }
    }

    private static TestSuiteResultReport createSuiteReport(TestSuiteRunner testSuiteRunner, TestJob testJob) {
        TestSuiteResultReport testSuiteResultReport = new TestSuiteResultReport()
                .testSuiteName(testSuiteRunner.getTestSuite().getName());
        // Cases are added in start-time order, and the suite total is the suite runner's own time
        // taken, not a sum of its cases.
        for (TestCaseRunner testCaseRunner : sortByStartTime(testSuiteRunner.getResults())) {
            testSuiteResultReport.addTestCaseResultReportsItem(createCaseReport(testCaseRunner, testJob));
        }
        testSuiteResultReport.setTotalTestSuiteTime(testSuiteRunner.getTimeTaken());
        return testSuiteResultReport;
    }

    /**
     * Returns a new sorted list and leaves the input list unchanged. The stream sort is stable, so
     * runners with equal start times keep their original relative order.
     */
    private static <T extends TestRunner> List<T> sortByStartTime(List<T> testRunners) {
        return testRunners.stream().sorted(Comparator.comparing(TestRunner::getStartTime)).collect(Collectors.toList());
    }

    private static TestCaseResultReport createCaseReport(TestCaseRunner testCaseRunner, TestJob testJob) {
        TestCaseResultReport testCaseResultReport = new TestCaseResultReport()
                .testCaseName(testCaseRunner.getTestCase().getName());
        // Steps stay in the order the runner recorded them.
        for (TestStepResult testStepResult : testCaseRunner.getResults()) {
            testCaseResultReport.addTestStepResultReportsItem(createStepReport(testStepResult, testJob));
        }
        // Properties are read from the test case when the report is built, so they hold the values
        // present after the run.
        for (TestProperty property : testCaseRunner.getTestCase().getPropertyList()) {
            testCaseResultReport.putPropertiesItem(property.getName(), property.getValue());
        }
        testCaseResultReport.setTotalTestCaseTime(testCaseRunner.getTimeTaken());
        return testCaseResultReport;
    }

    /**
     * A transaction id is generated for every step, but the transaction link is added only when
     * hasTransaction holds. For example, execution id "abc" and transaction id "t1" give
     * "/api/v1/testjobs/abc/transactions/t1".
     */
    private static TestStepResultReport createStepReport(TestStepResult testStepResult, TestJob testJob) {
        TestStep testStep = testStepResult.getTestStep();
        List<String> passedAssertions = collectPassedAssertions(testStep);
        TestStepResultReport stepReport = new TestStepResultReport()
                .testStepName(testStep.getName())
                .testStepType(lookupTestStepType(testStep))
                .messages(Arrays.asList(testStepResult.getMessages()))
                .passedAssertions(passedAssertions)
                .assertionStatus(toAssertionStatus(testStepResult))
                .totalTestStepTime(testStepResult.getTimeTaken())
                .transactionId(testJob.generateTransactionId(testStepResult));
        TestJobSummaryFactory.extractRequestTimings(testStepResult, stepReport::setRequestTimings);

        if (hasTransaction(testStepResult)) {
            stepReport.transaction("/api/v1/testjobs/" + testJob.getExecutionId() + "/transactions/" + stepReport.getTransactionId());
        }
        return stepReport;
    }

    /**
     * For a JMS step the assertions are read from its wrapped request step instead of the JMS step
     * itself.
     */
    private static List<String> collectPassedAssertions(TestStep testStep) {
        ArrayList<String> passedAssertions = new ArrayList<>();
        if (testStep instanceof JMSTestStep) {
            appendValidAssertions(passedAssertions, ((JMSTestStep) testStep).getRequestStep());
        } else {
            appendValidAssertions(passedAssertions, testStep);
        }
        return passedAssertions;
    }

    /**
     * Only assertions whose status is VALID are listed, each formatted as "[name] VALID". Steps
     * that are not Assertable contribute nothing.
     */
    private static void appendValidAssertions(List<String> passedAssertions, TestStep testStep) {
        if (testStep instanceof Assertable) {
            for (TestAssertion testAssertion : ((Assertable) testStep).getAssertionList()) {
                if (testAssertion.getStatus() == Assertable.AssertionStatus.VALID) {
                    passedAssertions.add("[" + testAssertion.getName() + "] " + testAssertion.getStatus());
                }
            }
        }
    }

    /**
     * Maps the result status to the report enum by its string form, so the two must share value
     * names.
     */
    private static TestStepResultReport.AssertionStatusEnum toAssertionStatus(TestStepResult testStepResult) {
        return TestStepResultReport.AssertionStatusEnum.fromValue(testStepResult.getStatus().toString());
    }

    /**
     * Returns the display name of the registered factory for the step's configured type. It
     * returns null when the step is not a WSDL model item, its config is not a TestStepConfig, or
     * no factory is registered for that type.
     */
    static String lookupTestStepType(TestStep testStep) {
        if (testStep instanceof AbstractWsdlModelItem<?>) {
            ModelItemConfig modelItemConfig = ((AbstractWsdlModelItem<?>) testStep).getConfig();
            if (modelItemConfig instanceof TestStepConfig) {
                String testStepType = ((TestStepConfig) modelItemConfig).getType();
                WsdlTestStepFactory testStepFactory = WsdlTestStepRegistry.getInstance().getFactory(testStepType);
                if (testStepFactory != null) {
                    return testStepFactory.getTestStepName();
                }
            }
        }
        return null;
    }

    /**
     * Only non-discarded message-exchange results get a transaction link.
     */
    private static boolean hasTransaction(TestStepResult testStepResult) {
        return testStepResult instanceof MessageExchangeTestStepResult && !testStepResult.isDiscarded();
    }
}
