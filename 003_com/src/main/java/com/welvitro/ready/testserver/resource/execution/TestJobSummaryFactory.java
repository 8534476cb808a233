/*
 * Turns a TestJob, and its SoapUI test runner when one exists, into report models for the test
 * server API. createSummary fills only the job-level fields. createJobReport fills the same fields
 * through the shared populateSummary and then walks the runner tree from suite to case to step,
 * building one nested report at each level. Suites and cases are ordered by start time, while
 * steps keep the runner's order. Step reports gain request timings when the result carries
 * metrics, and a transaction link when the result is a message exchange that was not discarded.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.submit.transports.http.support.metrics.SoapUIMetrics;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.testsuite.MessageExchangeTestStepResult;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.welvitro.ready.testserver.models.RequestTimings;
import com.welvitro.ready.testserver.models.TestCaseResultReport;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary;
import com.welvitro.ready.testserver.models.TestStepResultReport;
import com.welvitro.ready.testserver.models.TestSuiteResultReport;
import com.welvitro.ready.testserver.util.SoapUIMetricsNormalizer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

class TestJobSummaryFactory {

    private TestJobSummaryFactory() {
    }

    static TestJobSummary createSummary(TestJob testJob) {
        TestJobSummary summary = new TestJobSummary();
        populateSummary(summary, testJob);
        return summary;
    }

    /**
     * Shared by both public builders, so a TestJobReport gets exactly the same header fields as a
     * plain summary.
     */
    private static void populateSummary(TestJobSummary summary, TestJob testJob) {
        com.welvitro.ready.testserver.models.ExecutionParameters executionParameters = buildExecutionParameters(testJob);

        summary.testjobId(testJob.getExecutionId())
                .submitTime(testJob.getSubmitTime())
                .startTime(testJob.getStartRunTime())
                .status(testJob.getStatus())
                .userName(testJob.getUser().getUserName())
                .queueTime(testJob.timeInQueue())
                .totalTime(testJob.getTotalTimeTaken())
                .executionParameters(executionParameters)
                .projectName(testJob.getProjectName());
    }

    /**
     * Copies the case and suite names only when they are non-empty, so null or "" leaves those
     * fields unset rather than blank. Tags are added one by one in the job's order.
     */
    private static com.welvitro.ready.testserver.models.ExecutionParameters buildExecutionParameters(TestJob job) {
        com.welvitro.ready.testserver.models.ExecutionParameters executionParameters =
                new com.welvitro.ready.testserver.models.ExecutionParameters();

        if (StringUtils.isNotEmpty(job.getParameters().getTestCaseName())) {
            executionParameters.setTestCaseName(job.getParameters().getTestCaseName());
        }
        if (StringUtils.isNotEmpty(job.getParameters().getTestSuiteName())) {
            executionParameters.setTestSuiteName(job.getParameters().getTestSuiteName());
        }

        job.getParameters().getTags().forEach(executionParameters::addTagsItem);

        return executionParameters;
    }

    static TestJobReport createJobReport(TestJob testJob) {
        TestJobReport testJobReport = new TestJobReport();
        populateSummary(testJobReport, testJob);

        // When the job has no runner, the report carries only the summary fields and no suite
        // rows.
        testJob.getTestRunner().ifPresent(testRunner -> {
            //Add result rows - happens if execution has results
            if (testRunner instanceof ProjectRunner) {
                // A project run yields one suite report per suite runner, ordered by when each
                // suite started.
                for (TestSuiteRunner testSuiteRunner : sortByStartTime(((ProjectRunner) testRunner).getResults())) {
                    testJobReport.addTestSuiteResultReportsItem(buildTestSuiteReport(testSuiteRunner, testJob.getExecutionId()));
                }
            } else if (testRunner instanceof TestSuiteRunner) {
                testJobReport.addTestSuiteResultReportsItem(buildTestSuiteReport((TestSuiteRunner) testRunner, testJob.getExecutionId()));
            } else if (testRunner instanceof TestCaseRunner) {
                // A case-only run still reports under a suite entry that holds just the suite name
                // and no total suite time, so the report shape stays suite, case, step.
                TestCaseRunner testCaseRunner = (TestCaseRunner) testRunner;
                //A single test case is still wrapped in its test suite
                testJobReport.addTestSuiteResultReportsItem(new TestSuiteResultReport()
                        .testSuiteName(testCaseRunner.getTestCase().getTestSuite().getName())
                        .addTestCaseResultReportsItem(buildTestCaseReport(testCaseRunner, testJob.getExecutionId())));
            } else {
                // Any other TestRunner type stops the whole report with IllegalStateException
                // rather than returning a partial one.
                throw new IllegalStateException("Unknown testRunner type " + testRunner);
            }
            // The runner's reason is applied after the rows for every runner type, and only when
            // it is non-null, so the message field stays unset otherwise.
            if (testRunner.getReason()!=null) {
                testJobReport.setMessage(testRunner.getReason());
            }
        });
        return testJobReport;
    }

    private static TestSuiteResultReport buildTestSuiteReport(TestSuiteRunner runner, String executionId) {
        TestSuiteResultReport report = new TestSuiteResultReport().testSuiteName(runner.getTestSuite()
                .getName());
        // Case reports follow the start-time order of the case runners, not the order of the
        // suite's results list.
        for (TestCaseRunner testCaseRunner : sortByStartTime(runner.getResults())) {
            report.addTestCaseResultReportsItem(buildTestCaseReport(testCaseRunner, executionId));
        }
        report.setTotalTestSuiteTime(runner.getTimeTaken());
        return report;
    }

    /**
     * Returns a new sorted list and leaves the input list as it was. Sorting an ordered stream is
     * stable, so runners with equal start times keep their original relative order.
     */
    private static <T extends TestRunner> List<T> sortByStartTime(List<T> results) {
        return results.stream().sorted(Comparator.comparing(TestRunner::getStartTime)).collect(Collectors.toList());
    }

    private static TestCaseResultReport buildTestCaseReport(TestCaseRunner runner, String executionId) {
        TestCaseResultReport report = new TestCaseResultReport().testCaseName(runner.getTestCase().getName())
                ;
        // Step results are not re-sorted and appear in the runner's result order.
        for (TestStepResult stepResult : runner.getResults()) {
            report.addTestStepResultReportsItem(buildTestStepReport(stepResult, executionId));
        }
        // Every property of the test case is copied as a name-to-value entry, read after the run.
        for (TestProperty testProperty : runner.getTestCase().getPropertyList()) {
            report.putPropertiesItem(testProperty.getName(), testProperty.getValue());
        }
        report.setTotalTestCaseTime(runner.getTimeTaken());
        return report;
    }

    private static TestStepResultReport buildTestStepReport(TestStepResult stepResult, String executionId) {
        // The assertion status maps through the string form of the step status. The transaction id
        // is the step timestamp as text, so a timestamp of 123456 gives "123456".
        TestStepResultReport report = new TestStepResultReport()
                .testStepName(stepResult.getTestStep().getName())
                .testStepType(getTestStepType(stepResult))
                .messages(Arrays.asList(stepResult.getMessages()))
                .assertionStatus(TestStepResultReport.AssertionStatusEnum.fromValue(stepResult.getStatus().toString()))
                .totalTestStepTime(stepResult.getTimeTaken())
                .transactionId(String.valueOf(stepResult.getTimeStamp()));
        // Only message-exchange results with metrics get timings; every other step leaves
        // requestTimings unset.
        if (stepResult instanceof MessageExchangeTestStepResult && ((MessageExchangeTestStepResult) stepResult).getMetrics() != null) {
            SoapUIMetrics metrics = ((MessageExchangeTestStepResult) stepResult).getMetrics();
            // The four timers go through SoapUIMetricsNormalizer, while the metrics timestamp is
            // copied as it is.
            report.setRequestTimings(new RequestTimings()
                    .readTime(SoapUIMetricsNormalizer.normalizeDuration(metrics.getReadTimer()))
                    .totalRequestTime(SoapUIMetricsNormalizer.normalizeDuration(metrics.getTotalTimer()))
                    .connectTime(SoapUIMetricsNormalizer.normalizeDuration(metrics.getConnectTimer()))
                    .timeToFirstByte(SoapUIMetricsNormalizer.normalizeDuration(metrics.getTimeToFirstByteTimer()))
                    .timeStamp(metrics.getTimestamp())
            );

        }
        // The link is built from the execution id and the transaction id. For executionId "e1" and
        // timestamp 123456 it is "/api/v1/testjobs/e1/transactions/123456".
        if (isRecordable(stepResult)) {
            report.transaction("/api/v1/testjobs/" + executionId + "/transactions/" + report.getTransactionId());
        }
        return report;
    }

    /**
     * Looks up the step's display type in WsdlTestStepRegistry, using the type string from its
     * config. It returns null when the step is not an AbstractWsdlModelItem, when its config is
     * not a TestStepConfig, or when no factory is registered for that type.
     */
    private static String getTestStepType(TestStepResult stepResult) {
        TestStep testStep = stepResult.getTestStep();
        if (testStep instanceof AbstractWsdlModelItem) {
            ModelItemConfig config = ((AbstractWsdlModelItem) testStep).getConfig();
            if (config instanceof TestStepConfig) {
                TestStepConfig testStepConfig = (TestStepConfig) config;

                String testStepTypeName = testStepConfig.getType();

                WsdlTestStepFactory factory =
                        WsdlTestStepRegistry.getInstance().getFactory(testStepTypeName);
                if (factory != null) {
                    return factory.getTestStepName();
                }
            }
        }
        return null;
    }

    /**
     * A step counts as recordable, and so gets a transaction link, when it exchanged a message and
     * its result was not discarded.
     */
    private static boolean isRecordable(TestStepResult stepResult) {
        return stepResult instanceof MessageExchangeTestStepResult && !stepResult.isDiscarded();
    }

}
