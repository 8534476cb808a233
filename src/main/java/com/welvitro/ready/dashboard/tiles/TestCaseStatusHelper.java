/*
 * Turns test runners, live test case models and stored run history into plain info and result
 * records, and feeds them into per-suite TestCaseStatusDataHolder objects. getDataFromDb first
 * creates one holder per suite found in the latest stored runs, then adds each test case's result
 * to its suite's holder. The two disabled-data builders record test cases as all-unknown with
 * status DISABLED, then queue the current filter on the FX thread. It also supplies fixed sample
 * holders and copies filter settings between FilterObjects.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.impl.wsdl.support.AbstractTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.db.model.dashboard.TestCaseRunHistoryEntryExt;
import com.welvitro.ready.db.repository.TestCaseStatRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javafx.application.Platform;

public class TestCaseStatusHelper {
    /**
     * Plain records whose package-visible fields are set directly by the extractors in this class.
     */
    static class TestSuiteInfo {
        String modelItemId;
        String name;
        String projectId;
        String projectName;
    }

    /**
     * modelItemId and name describe the test case itself; the added fields name its parent suite
     * and its step count.
     */
    static class TestCaseInfo extends TestSuiteInfo {
        String testSuiteName;
        String testSuiteId;
        long testStepCount;
    }

    /**
     * What the counts measure depends on the caller: steps of one test case run in the extractors,
     * whole-suite totals in the sample data.
     */
    static class RunResults {
        long failed;
        long passed;
        long unknown;
        String status;
        long timeTaken;
        Date started;
        String executionId;

        public RunResults() {
        }

        /**
         * Arguments run failed, passed, unknown, so new RunResults(10, 2, 4) means 10 failed and 2
         * passed.
         */
        public RunResults(long failed, long passed, long unknown) {
            this.passed=passed;
            this.failed=failed;
            this.unknown=unknown;
        }
    }

    /**
     * Steps with status OK count as passed and FAILED as failed; unknown is the test case's step
     * count minus both, covering steps not run or with any other status, e.g. 5 steps with 2 OK
     * and 1 FAILED give unknown 2.
     */
    public static RunResults extractRunResultsFromRunner(AbstractTestCaseRunner runner) {
        List<TestStepResult> testStepResults = runner.getResults();
        // Counts step results whose status is OK.
        long passedCount = testStepResults.stream()
                .filter(t -> t.getStatus().equals(TestStepResult.TestStepStatus.OK)).count();
        long failedCount = testStepResults.stream()
                .filter(t -> t.getStatus().equals(TestStepResult.TestStepStatus.FAILED)).count();
        long unknownCount = runner.getTestCase().getTestStepCount() - (passedCount + failedCount);
        RunResults runResults = new RunResults();
        runResults.failed = failedCount;
        runResults.passed = passedCount;
        runResults.unknown = unknownCount;
        runResults.executionId = runner.getRunContext().getExecutionId();
        runResults.timeTaken = runner.getTimeTaken();
        // The runner's start time is taken as epoch milliseconds.
        runResults.started = new Date(runner.getStartTime());
        runResults.status = runner.getStatus().toString();
        return runResults;
    }

    public static TestCaseInfo extractTestCaseInfoFromRunner(AbstractTestCaseRunner runner) {
        return extractTestCaseInfo(runner.getTestCase());
    }

    public static TestCaseInfo extractTestCaseInfo(TestCase testCase) {
        TestCaseInfo testCaseInfo = new TestCaseInfo();
        testCaseInfo.modelItemId = testCase.getId();
        testCaseInfo.name = testCase.getName();
        testCaseInfo.projectId = testCase.getTestSuite().getProject().getId();
        testCaseInfo.projectName = testCase.getTestSuite().getProject().getName();
        testCaseInfo.testSuiteId = testCase.getTestSuite().getId();
        testCaseInfo.testSuiteName = testCase.getTestSuite().getName();
        testCaseInfo.testStepCount = testCase.getTestStepCount();
        return testCaseInfo;
    }

    /**
     * The LinkedHashMap keeps suites in the order they first appear in the runs; one holder is
     * made per distinct suite id, named from that suite's first run.
     */
    private static HashMap<String, TestCaseStatusDataHolder> createTestSuiteListFromTestCases(List<TestCaseRunHistoryEntryExt> testCaseRuns,
                                                                                              NameMapper mapper) {
        LinkedHashMap<String, TestCaseStatusDataHolder> suiteMap = new LinkedHashMap<>();
        testCaseRuns.stream().forEach(testCase -> {
            if (!suiteMap.containsKey(testCase.getTestSuiteId())) {
                TestSuiteInfo testSuiteInfo = new TestSuiteInfo();
                testSuiteInfo.modelItemId = testCase.getTestSuiteId();
                testSuiteInfo.name = testCase.getTestSuiteName();
                testSuiteInfo.projectId = testCase.getProjectId();
                testSuiteInfo.projectName = testCase.getProjectName();
                suiteMap.put(testCase.getTestSuiteId(), new TestCaseStatusDataHolder(testSuiteInfo, mapper));
            }
        });
        return suiteMap;
    }

    /**
     * Only disabled test cases are recorded; each of their steps counts as unknown.
     * Platform.runLater runs tasks in posting order, so the filter is applied after the chart
     * updates queued by addTestCaseResult.
     */
    public static void buildDataForDisabledTestCases(TestCaseStatusDataHolder suiteHolder, TestSuite testSuite, Date startedDate,
                                                     FilterObject appliedFilters) {
        for (TestCase testCase : testSuite.getTestCaseList()) {
            if (testCase.isDisabled()) {
                TestCaseInfo testCaseInfo = extractTestCaseInfo(testCase);
                RunResults runResults = new RunResults();
                runResults.status = TestCaseStatusBase.DISABLED;
                runResults.timeTaken = 0;
                runResults.started = startedDate;
                runResults.unknown = testCase.getTestStepCount();
                runResults.failed = 0;
                runResults.passed = 0;
                suiteHolder.addTestCaseResult(testCaseInfo, runResults);
            }
        }
        Platform.runLater(() -> {
            suiteHolder.applyFilter(appliedFilters);
        });
    }

    /**
     * Unlike the disabled-test-case variant, this records every test case of the suite, whatever
     * its own disabled flag.
     */
    public static void buildDataForDisabledTestSuite(TestCaseStatusDataHolder suiteHolder, TestSuite testSuite, Date startedDate,
                                                     FilterObject appliedFilters) {
        for (TestCase testCase : testSuite.getTestCaseList()) {
            TestCaseInfo testCaseInfo = extractTestCaseInfo(testCase);
            RunResults runResults = new RunResults();
            runResults.status = TestCaseStatusBase.DISABLED;
            runResults.timeTaken = 0;
            runResults.started = startedDate;
            runResults.unknown = testCase.getTestStepCount();
            runResults.failed = 0;
            runResults.passed = 0;
            suiteHolder.addTestCaseResult(testCaseInfo, runResults);
        }

        Platform.runLater(() -> {
            suiteHolder.applyFilter(appliedFilters);
        });
    }

    /**
     * Results are limited to the current workspace's runs in the date range; an empty result gives
     * an empty map keyed by suite id.
     */
    public static HashMap getDataFromDb(TestCaseStatRepository testCaseStatRepository, Date startDate, Date endDate, NameMapper mapper) {
        long workspaceDbId = testCaseStatRepository.getWorkspaceDbId(ApplicationEnvironment.getWorkspace().getIdentity());
        List<TestCaseRunHistoryEntryExt> testCaseRuns = testCaseStatRepository
                .findLatestTestCaseRunsBetweenDates(startDate, endDate, workspaceDbId);
        HashMap<String, TestCaseStatusDataHolder> testSuiteData = createTestSuiteListFromTestCases(testCaseRuns, mapper);
        testCaseRuns.stream().forEach(testCase -> {
            TestCaseInfo testCaseInfo = new TestCaseInfo();
            testCaseInfo.modelItemId = testCase.getModelItemId();
            testCaseInfo.name = testCase.getModelItemName();
            testCaseInfo.projectId = testCase.getProjectId();
            testCaseInfo.projectName = testCase.getProjectName();
            testCaseInfo.testSuiteName = testCase.getTestSuiteName();
            testCaseInfo.testSuiteId = testCase.getTestSuiteId();
            // History has no stored step count, so it is rebuilt as the sum of the three child
            // counts, e.g. 1 failed, 3 passed and 2 unknown give 6.
            testCaseInfo.testStepCount = testCase.getFailedChildrenCount() + testCase.getPassedChildrenCount()
                    + testCase.getUnknownChildrenCount();
            RunResults runResult = new RunResults();
            runResult.passed = testCase.getPassedChildrenCount();
            runResult.failed = testCase.getFailedChildrenCount();
            runResult.unknown = testCase.getUnknownChildrenCount();
            runResult.executionId = testCase.getExecutionId();
            runResult.status = testCase.getStatus();
            runResult.timeTaken = testCase.getTimeTaken();
            runResult.started = testCase.getStarted();
            // Every suite id in these runs was registered by createTestSuiteListFromTestCases, so
            // a holder is always found here.
            testSuiteData.get(testCase.getTestSuiteId()).addTestCaseResult(testCaseInfo, runResult);
        });
        return testSuiteData;
    }

    /**
     * Five suites whose ids and names are a fixed prefix plus the index 0 to 4; holders are built
     * from counts, so bars show at once without a mapper or test case entries.
     */
    public static List<TestCaseStatusDataHolder> fillSampleData() {
        String id = "00000000-0000-0000-0000-00000000001";
        String name = "Test Suite ";
        String projectId = "00000000-0000-0000-0000-00000000000";
        String projectName = "Project ";
        List<TestSuiteInfo> testSuiteInfos = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            TestSuiteInfo testSuiteInfo = new TestSuiteInfo();
            testSuiteInfo.modelItemId = id + i;
            testSuiteInfo.name = name + i;
            testSuiteInfo.projectName = projectName + i;
            testSuiteInfo.projectId = projectId + i;
            testSuiteInfos.add(testSuiteInfo);
        }
        List<TestCaseStatusDataHolder> sampleData = Arrays.asList(
                new TestCaseStatusDataHolder(testSuiteInfos.get(0), new RunResults(10, 2, 4)),
                new TestCaseStatusDataHolder(testSuiteInfos.get(1), new RunResults(18, 9, 4)),
                new TestCaseStatusDataHolder(testSuiteInfos.get(2), new RunResults(5, 22, 15)),
                new TestCaseStatusDataHolder(testSuiteInfos.get(3), new RunResults(12, 19, 3)),
                new TestCaseStatusDataHolder(testSuiteInfos.get(4), new RunResults(2, 28, 3)));
        return sampleData;
    }

    /**
     * The suite id is not copied, so the target keeps its own suite selection.
     */
    public static void cloneFilterObjectParams(FilterObject source, FilterObject target) {
        target.startDate = source.startDate;
        target.endDate = source.endDate;
        target.projectId = source.projectId;
        target.showFailed = source.showFailed;
        target.showPassed = source.showPassed;
        target.showUnknown = source.showUnknown;
    }
}
