/*
 * Builds a report of one test run from a runner: project name, status, start time, time taken, the
 * caller's execution ID and one suite report per suite that ran. The TestRunner constructor picks
 * its path by the runner's concrete kind. The pending factory instead builds an empty report with
 * PENDING status that carries only the execution ID and the unresolved data sources. Getters
 * return the fields as stored.
 */
package com.welvitro.ready.testserver.model;

import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.welvitro.ready.recipe.teststeps.DataSourceStruct;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO import object for execution results report
 */
@ApiModel(value = "ProjectResultReport", description = "Report for test recipe execution")
public class ProjectResultReport {
    private final String projectName;
    /**
     * Not final because the pending factory assigns it after the private constructor has run.
     */
    private TestRunner.Status status;
    private final List<TestSuiteResultReport> testSuiteResultReports;
    private final Long timeTaken;
    private final Long startTime;
    private final String executionID;
    /**
     * Not final for the same reason; runner-built reports always get an empty list here.
     */
    private List<DataSourceStruct> unresolvedDataSources;

    public ProjectResultReport(TestRunner runner, String executionID) {
        status = runner.getStatus();
        timeTaken = runner.getTimeTaken();
        startTime = runner.getStartTime();
        this.executionID = executionID;
        unresolvedDataSources = Collections.emptyList();

        testSuiteResultReports = new ArrayList<>();
        // Each branch assigns projectName exactly once, as the final field requires. A project
        // runner gives one suite report per result, a suite runner gives one, and a case runner
        // gives one. Any other runner gives an empty name and no suites.
        if (runner instanceof ProjectRunner) {
            ProjectRunner projectRunner = (ProjectRunner) runner;
            projectName = projectRunner.getProject().getName();
            // The double cast through a raw List re-types getResults without a compile error; an
            // element that is not a TestSuiteRunner fails with ClassCastException while looping.
            for (TestSuiteRunner suiteRunner : (List<TestSuiteRunner>) (List) projectRunner.getResults()) {
                testSuiteResultReports.add(new TestSuiteResultReport(suiteRunner));
            }
        } else if (runner instanceof TestSuiteRunner) {
            TestSuiteRunner suiteRunner = (TestSuiteRunner) runner;
            projectName = suiteRunner.getTestSuite().getProject().getName();
            testSuiteResultReports.add(new TestSuiteResultReport(suiteRunner));
        } else if (runner instanceof TestCaseRunner) {
            TestCaseRunner caseRunner = (TestCaseRunner) runner;
            projectName = caseRunner.getTestCase().getTestSuite().getProject().getName();
            // A test case run alone is wrapped in a suite report named after its own suite, so the
            // output keeps the same project, suite, case nesting.
            testSuiteResultReports.add(
                    new TestSuiteResultReport(caseRunner.getTestCase().getTestSuite().getName(), caseRunner));
        } else {
            projectName = "";
        }
    }

    /**
     * Gives PENDING status, zero start time and time taken, an empty project name and no suite
     * reports, plus the given unresolved data sources.
     */
    public static ProjectResultReport makePendingProjectResultReport(String executionID,
                                                                     List<DataSourceStruct> unresolvedDataSources) {
        ProjectResultReport report = new ProjectResultReport(executionID);
        report.status = TestRunner.Status.PENDING;
        report.unresolvedDataSources = unresolvedDataSources;
        return report;
    }

    /**
     * Java picks this overload at compile time when the argument's static type is ProjectRunner;
     * its result matches the ProjectRunner branch of the TestRunner constructor.
     */
    public ProjectResultReport(ProjectRunner runner, String executionID) {
        projectName = runner.getProject().getName();
        status = runner.getStatus();
        timeTaken = runner.getTimeTaken();
        startTime = runner.getStartTime();
        this.executionID = executionID;
        testSuiteResultReports = new ArrayList<>();

        for (TestSuiteRunner suiteRunner : (List<TestSuiteRunner>) (List) runner.getResults()) {
            testSuiteResultReports.add(new TestSuiteResultReport(suiteRunner));
        }
        unresolvedDataSources = Collections.emptyList();
    }

    /**
     * Sets only the final fields, so status and unresolvedDataSources stay null until the factory
     * assigns them; the suite list here is the immutable Collections.emptyList().
     */
    @SuppressWarnings("WeakerAccess") // constructor addresses corner case of pending report
    private ProjectResultReport(String executionID) {
        projectName = "";
        timeTaken = 0L;
        startTime = 0L;
        this.executionID = executionID;
        testSuiteResultReports = Collections.emptyList();
    }

    public String getProjectName() {
        return projectName;
    }

    public TestRunner.Status getStatus() {
        return status;
    }

    public List<TestSuiteResultReport> getTestSuiteResultReports() {
        return testSuiteResultReports;
    }

    public Long getTimeTaken() {
        return timeTaken;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getExecutionID() {
        return executionID;
    }

    /**
     * Convenience method used for a pending report, relevant to external data source.
     *
     * @return list of unresolved external data sources
     */
    public List<DataSourceStruct> getUnresolvedDataSources() {
        return unresolvedDataSources;
    }
}
