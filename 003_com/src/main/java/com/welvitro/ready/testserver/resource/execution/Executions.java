/*
 * Tracks test jobs from submission to storage: registerJob puts a live job into a concurrent map
 * keyed by execution id, and storeExecution removes it and saves its report through
 * ExecutionsStorageDBI. Report, summary and access methods first ask storage whether an execution
 * has reached a final status, and fall back to the live map otherwise. Ownership checks let admins
 * see everything and other users only jobs whose user name matches; the stored-execution check
 * throws not-found or forbidden instead of returning false. Usage figures come from the size of
 * the live map compared with the configured concurrency limit.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.welvitro.analytics.Analytics;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.testserver.GuiceResourceProvider;
import com.welvitro.ready.testserver.UsageLimits;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;
import com.welvitro.ready.testserver.model.ExecutionsDAO;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.JobCountStatistics;
import com.welvitro.ready.testserver.models.JobWaitStatistics;
import com.welvitro.ready.testserver.models.PeakUsageStatistics;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary;
import com.welvitro.ready.testserver.models.UsageStatistics;
import com.welvitro.ready.testserver.resource.TestCaseExecutionCounter;
import com.welvitro.ready.testserver.resource.report.ExcelReportGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Executions {
    private TestCaseExecutionCounter executionCounter;
    private UsageLimits usageLimits;
    /**
     * Live jobs, both running and queued, keyed by execution id; entries leave on cancel or
     * storeExecution.
     */
    private final Map<String, TestJob> jobs;
    private ExecutionsStorageDBI executionsStorage;
    private AuditStorageDBI auditStorage;
    private JUnitReportHelper junitReportHelper = new JUnitReportHelper();
    private StatsCollector statsCollector;

    private static final String testJobNotFoundMessage = "Test job not found";

    public Executions(TestCaseExecutionCounter executionCounter, ExecutionsStorageDBI executionRepo,
                      AuditStorageDBI auditStorageDBI, UsageLimits usageLimits) {
        this.executionCounter = executionCounter;
        this.usageLimits = usageLimits;
        this.jobs = new ConcurrentHashMap<>();
        this.executionsStorage = executionRepo;
        this.auditStorage = auditStorageDBI;
        // Taken from the static Guice provider at construction, so that provider must be ready
        // before this object is built.
        this.statsCollector = GuiceResourceProvider.getStatsCollector();
    }

    TestCaseExecutionCounter getExecutionCounter() {
        return executionCounter;
    }

    /**
     * Live jobs are collected first and only the remaining slots are fetched from storage: with
     * maxExecutions 10 and 4 live jobs, 6 stored summaries are requested. The merged list is
     * sorted newest submit time first and cut to maxExecutions, so 12 live jobs with a limit of 10
     * give the 10 newest and skip storage.
     */
    public List<TestJobSummary> createExecutionsReport(UserDAO user, int maxExecutions) {
        List<TestJobSummary> executions = new ArrayList<>(getRunningSummariesForUser(user));
        int remainingExecutionCount = maxExecutions - executions.size();
        if (remainingExecutionCount > 0) {
            executions.addAll(getSummaries(user, remainingExecutionCount));
        }

        executions.sort(Comparator.comparing(TestJobSummary::getSubmitTime).reversed());
        return executions.size() > maxExecutions
            ? executions.subList(0, maxExecutions)
            : executions;
    }

    private List<TestJobSummary> getSummaries(UserDAO user, int count) {
        return user.isAdmin()
            ? executionsStorage.getTestJobSummaries(count)
            : executionsStorage.getTestJobSummaries(count, user.getId());
    }

    private List<TestJobSummary> getRunningSummariesForUser(UserDAO user) {
        List<TestJobSummary> summaries = new ArrayList<>();
        for (TestJob job : jobs.values()) {
            // Admins see every live job; others see only jobs whose user name equals theirs.
            if (job != null && (user.isAdmin() || user.getUserName().equals(job.getUser().getUserName()))) {
                summaries.add(TestJobSummaryFactory.createSummary(job));
            }
        }
        return summaries;
    }

    /**
     * Only jobs still in the live map can be cancelled; anything else, including stored
     * executions, yields 404.
     */
    public Response cancelExecution(String executionId, String userName) {
        TestJob job = jobs.get(executionId);
        if (job == null) {
            throw new NotFoundException(testJobNotFoundMessage);
        }

        // The job is cancelled before it leaves the map, then the cancel is audited under the
        // caller's name and the job's status is broadcast.
        job.cancel("Cancellation requested");
        jobs.remove(executionId);

        auditStorage.addEvent(AuditEvent.createCancelEvent(userName, executionId));
        EventBus.getEventBus().postAsync(new TestRunnerStatusMessage(job));
        return Response.ok().build();
    }

    /**
     * An execution that storage already lists as final is served from storage; otherwise the live
     * job is used. The finally block sends the analytics event on every path, including not-found,
     * with executionStatus null unless a live job was found.
     */
    public Response createExecutionReport(String executionId, ReportType reportType) throws IOException {
        String executionStatus = null;
        try {
            if (isFinished(executionId)) {
                return createStoredReport(executionId, reportType);
            } else {
                TestJob job = jobs.get(executionId);
                if (job == null) {
                    // The job may have left the map between the first status check and this
                    // lookup, so storage is checked again before reporting not found.
                    if (isFinished(executionId)) {
                        return createStoredReport(executionId, reportType);
                    }
                    throw new NotFoundException(testJobNotFoundMessage);
                }
                executionStatus = String.valueOf(job.getStatus());
                return createReport(job, reportType);
            }
        }
        finally {
            Analytics.trackAction(
                    AnalyticsAction.TESTJOB_STATUS_REQUEST.getCategory(),
                    AnalyticsAction.TESTJOB_STATUS_REQUEST.getActionName(),
                    new String[]{"executionStatus", executionStatus}
            );
        }
    }

    /**
     * A null report type, and any type other than JUNIT or EXCEL, returns the stored report object
     * as the response entity.
     */
    private Response createStoredReport(String executionId, ReportType reportType) throws IOException {
        TestJobReport report = executionsStorage.getTestJobReportByUuid(executionId);
        if (reportType != null) {
            switch (reportType) {
                case JUNIT:
                    return createJUnitReport(report);
                case EXCEL:
                    return createExcelReport(report);
                default:
                    return Response.ok(report).build();
            }
        } else {
            return Response.ok(report).build();
        }
    }

    /**
     * Answers 202 Accepted with a fixed message while the id is in the live map, and 404
     * otherwise.
     */
    public Response createRunningExecutionResponse(String executionId) {
        if (jobs.get(executionId) == null) {
            throw new NotFoundException(testJobNotFoundMessage);
        }
        return ResponseBuilder.responseWith(Response.Status.ACCEPTED.getStatusCode())
            .withContent("Execution is in progress.")
            .build();
    }

    /**
     * The report comes from storage if the execution is final, and is otherwise built from the
     * live job; JUnit and Excel output is allowed only once storage marks the execution final, and
     * before that the request fails with 412 Precondition Failed.
     */
    Response createReport(TestJob job, ReportType reportType) throws IOException {
        TestJobReport report = getJobReport(job);
        if (reportType != null) {
            switch (reportType) {
                case JUNIT:
                    if (isFinished(job.getExecutionId())) {
                        return createJUnitReport(report);
                    } else {
                        throw new WebApplicationException("Unable to generate JUnit report since execution "
                            + job.getExecutionId() + " is still running", Response.Status.PRECONDITION_FAILED);
                    }
                case EXCEL:
                    if (isFinished(job.getExecutionId())) {
                        return createExcelReport(report);
                    } else {
                        throw new WebApplicationException("Unable to generate Excel report since execution "
                            + job.getExecutionId() + " is still running", Response.Status.PRECONDITION_FAILED);
                    }
                default:
                    return Response.ok(report).build();
            }
        } else {
            return Response.ok(report).build();
        }
    }

    private Response createJUnitReport(TestJobReport report) throws IOException {
        return Response.ok(junitReportHelper.toXml(report), ReportType.JUNIT.getMimeType()).build();
    }

    /**
     * The workbook is filled, written to memory and closed by try-with-resources; the response
     * carries the bytes as a download named report.xlsx.
     */
    private Response createExcelReport(TestJobReport report) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            ExcelReportGenerator.createExcelReport(wb, report);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            wb.write(output);

            Response.ResponseBuilder builder = Response.ok(output.toByteArray(), ReportType.EXCEL.getMimeType());
            builder.header("content-disposition", "attachment; filename=report.xlsx");
            return builder.build();
        }
    }

    /**
     * Removes the job from the live map before saving, so usage figures stop counting it. The
     * report goes to the stats collector only when asked, and the value returned is whatever
     * saveExecution returns.
     */
    long storeExecution(String executionId, String userName, TestJobReport report, long timeTaken, boolean cacheExecutionIfNeeded) throws JsonProcessingException {
        jobs.remove(executionId);
        if (cacheExecutionIfNeeded) {
            statsCollector.addJobReport(report);
        }
        return executionsStorage.saveExecution(executionId, userName, timeTaken, report);
    }

    private TestJobReport getJobReport(TestJob job) {
        if (isFinished(job.getExecutionId())) {
            return executionsStorage.getTestJobReportByUuid(job.getExecutionId());
        } else {
            return TestJobSummaryFactory.createJobReport(job);
        }
    }

    /**
     * The job is put in the map before usage is recomputed, so the new figures include it; an id
     * already present is overwritten. Peak usage is updated only for finished runs, and the status
     * message is posted asynchronously.
     */
    void registerJob(TestJob job, boolean isFinishedRun) {
        jobs.put(job.getExecutionId(), job);
        statsCollector.updateUsage(getUsageStatistics());
        if (isFinishedRun) {
            statsCollector.updatePeakUsage();
        }
        EventBus.getEventBus().postAsync(new TestRunnerStatusMessage(job));
    }

    private String ownerMismatchMessage(String executionId, String userName) {
        return String.format("Execution '%s' does not belong to user '%s'", executionId, userName);
    }

    private String cancelledMessage(String executionId) {
        return String.format("Execution '%s' is Cancelled.", executionId);
    }

    private String missingExecutionMessage(String executionId) {
        return String.format("Execution missing '%s'", executionId);
    }

    /**
     * Reads storage on every call; an unknown id is not finished, and FINISHED, FAILED and
     * CANCELED all count as final.
     */
    private boolean isFinished(String executionId) {
        ExecutionsDAO execution = executionsStorage.getExecution(executionId);
        return execution != null
                && EnumSet.of(
                        TestJobSummary.StatusEnum.FINISHED,
                        TestJobSummary.StatusEnum.FAILED,
                        TestJobSummary.StatusEnum.CANCELED
                ).contains(execution.getStatus());
    }

    /**
     * False for executions that are not final; for a final one admins pass, and other users go
     * through verifyStoredExecutionUser, which may throw.
     */
    public boolean verifyFinishedAndValidUser(String executionId, UserDAO user) {
        return isFinished(executionId) && (user.isAdmin() || verifyStoredExecutionUser(executionId, user.getUserName()));
    }

    public boolean verifyUserForUnfinishedExecutions(String executionId, UserDAO user) {
        return user.isAdmin() || isRunningForUser(executionId, user.getUserName());
    }

    /**
     * Admins and owners of a live job pass without touching storage; otherwise the stored record
     * decides, throwing instead of returning false.
     */
    public boolean verifyUser(String executionId, UserDAO user) {
        return verifyUserForUnfinishedExecutions(executionId, user) || verifyStoredExecutionUser(executionId, user.getUserName());
    }

    private boolean isRunningForUser(String executionId, String userName) {
        TestJob job = jobs.get(executionId);
        if (job == null) {
            return false;
        }
        return job.getUser().getUserName().equals(userName);
    }

    /**
     * Throws 404 when no record exists, 403 when it belongs to another user, and 404 when it was
     * cancelled, so a true result means an owned execution that was not cancelled.
     */
    private boolean verifyStoredExecutionUser(String executionId, String userName) {
        ExecutionsDAO execution = executionsStorage.getExecution(executionId);
        if (execution == null) {
            throw new NotFoundException(missingExecutionMessage(executionId));
        }

        if (!execution.getUserName().equals(userName)) {
            throw new ForbiddenException(ownerMismatchMessage(executionId, userName));
        }

        if (execution.getStatus().name().equalsIgnoreCase(TestJobSummary.StatusEnum.CANCELED.name())) {
            throw new NotFoundException(cancelledMessage(executionId));
        }
        return true;
    }

    /**
     * Live jobs beyond the concurrency limit count as queued: with a limit of 5 and 8 jobs the
     * result is 3 queued and 5 running, and with 3 jobs it is 0 queued and 3 running.
     */
    public UsageStatistics getUsageStatistics() {
        int runningLimit = usageLimits.getAllowedConcurrentJobs();
        int total = jobs.size();
        if (total > runningLimit) {
            return new UsageStatistics().queued(total - runningLimit).running(runningLimit);
        } else {
            return new UsageStatistics().queued(0).running(total);
        }
    }

    public List<PeakUsageStatistics> getPeakUsageStatistics(OffsetDateTime from, OffsetDateTime to) {
        return statsCollector.getPeakUsageStatistics(from, to);
    }

    public List<JobCountStatistics> getJobCountStatistics(OffsetDateTime from, OffsetDateTime to) {
        return executionsStorage.getJobCountStatistics(from, to);
    }

    public JobWaitStatistics getJobWaitStatistics(OffsetDateTime from, OffsetDateTime to) {
        return executionsStorage.getJobWaitStatistics(from, to);
    }
}
