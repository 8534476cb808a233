/*
 * Tracks test jobs across their life: registerJob puts a running job into an in-memory map keyed
 * by execution id, and persistExecution later saves it to storage and removes it from the map. A
 * job counts as finished only when its stored record has status FINISHED, FAILED or CANCELED.
 * Reports and access checks therefore look first at storage and then at the map. Cancelling
 * removes a job from the map, writes an audit event and posts a status message on the event bus.
 * Current usage is derived from the map size against the allowed concurrency, while peak and count
 * statistics come from the stats collector and storage.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.welvitro.analytics.Analytics;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.testserver.UsageLimits;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;
import com.welvitro.ready.testserver.dbi.PdfReport;
import com.welvitro.ready.testserver.model.ExecutionsDAO;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.JobCountStatistics;
import com.welvitro.ready.testserver.models.JobWaitStatistics;
import com.welvitro.ready.testserver.models.PeakUsageStatistics;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary;
import com.welvitro.ready.testserver.models.UsageStatistics;
import com.welvitro.ready.testserver.resource.report.ExcelReportGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Executions {
    private static final String testJobNotFoundMessage = "Test job not found";

    private final UsageLimits usageLimits;
    /**
     * Live jobs only. Entries leave through cancelExecution or persistExecution. A
     * ConcurrentHashMap lets listActiveSummaries iterate while other calls put or remove entries,
     * without ConcurrentModificationException.
     */
    private final Map<String, TestJob> jobs;

    private final ExecutionsStorageDBI storage;
    private final AuditStorageDBI auditStorage;
    private final JUnitReportHelper jUnitReportHelper = new JUnitReportHelper();
    private final StatsCollector statsCollector;

    public Executions(ExecutionsStorageDBI storage, AuditStorageDBI auditStorage, UsageLimits usageLimits, StatsCollector statsCollector) {
        this.usageLimits = usageLimits;
        this.jobs = new ConcurrentHashMap<>();
        this.storage = storage;
        this.auditStorage = auditStorage;
        this.statsCollector = statsCollector;
    }

    /**
     * Live jobs are taken first, and storage is asked only for the remaining room. With maxResults
     * 10 and 3 live jobs, 7 stored summaries are requested; with 12 live jobs, storage is skipped
     * and the list is cut to 10 after sorting.
     */
    public List<TestJobSummary> createExecutionsReport(UserDAO user, int maxResults) {
        final List<TestJobSummary> summaries = new ArrayList<>(listActiveSummaries(user));

        final int capacityLeft = maxResults - summaries.size();
        if (capacityLeft > 0) {
            summaries.addAll(listStoredSummaries(user, capacityLeft));
        }

        // Newest submit time first, so the trim below keeps the most recent entries.
        summaries.sort(Comparator.comparing(TestJobSummary::getSubmitTime).reversed());
        if (summaries.size() > maxResults) {
            // Returns a view backed by the local list rather than a copy.
            return summaries.subList(0, maxResults);
        }
        return summaries;
    }

    public Optional<TestJob> getTestJobInProgress(String executionId) {
        return Optional.ofNullable(jobs.get(executionId));
    }

    /**
     * Admins see stored summaries of all users; other users see only those matching their user id.
     */
    private List<TestJobSummary> listStoredSummaries(UserDAO user, int maxResults) {
        return user.isAdmin() ?
            storage.getTestJobSummaries(maxResults) :
            storage.getTestJobSummaries(maxResults, user.getId());
    }

    private List<TestJobSummary> listActiveSummaries(UserDAO user) {
        final List<TestJobSummary> acs = new ArrayList<>();
        for (TestJob testJob : jobs.values()) {
            // Non-admins match jobs by user name, while the stored lookup above matches by user
            // id.
            if (testJob != null && (user.isAdmin() || user.getUserName().equals(testJob.getUser().getUserName()))) {
                acs.add(TestJobSummaryFactory.createJobSummary(testJob));
            }
        }
        return acs;
    }

    public Response cancelExecution(String executionId, String userName) {
        // Removing before cancelling means a second cancel for the same id finds nothing and gets
        // a 404 instead of cancelling twice.
        final TestJob testJob = jobs.remove(executionId);

        if (testJob == null) {
            throw new NotFoundException(testJobNotFoundMessage);
        }

        testJob.cancel("Cancellation requested");
        auditStorage.addEvent(AuditEvent.createCancelEvent(userName, executionId));
        EventBus.getEventBus().postAsync(new TestRunnerStatusMessage(testJob));

        return Response.ok().build();
    }


    public Response createExecutionReport(String executionId, ReportType reportType) throws IOException {
        // Stays null when the report comes from storage or the job is missing, and the analytics
        // call then records a null status.
        String status = null;
        try {
            if (isFinished(executionId)) {
                return createStoredExecutionReport(executionId, reportType);
            }

            final TestJob testJob = jobs.get(executionId);
            if (testJob == null) {
                // persistExecution saves a job before removing it from the map. A job that left
                // the map after the first check is therefore found finished here and served from
                // storage instead of reported missing.
                if (isFinished(executionId)) {
                    return createStoredExecutionReport(executionId, reportType);
                }
                throw new NotFoundException(testJobNotFoundMessage);
            }
            status = String.valueOf(testJob.getStatus());

            return createReportResponse(testJob, reportType);
        } finally {
            // Runs on every exit, including the NotFoundException and report failures, so each
            // status request is tracked once.
            Analytics.trackAction(AnalyticsAction.TESTJOB_STATUS_REQUEST.getCategory(), AnalyticsAction.TESTJOB_STATUS_REQUEST.getActionName(),
                    new String[]{"executionStatus", status}
            );
        }
    }

    private Response createStoredExecutionReport(String executionId, ReportType reportType) throws IOException {
        final TestJobReport storedReport = storage.getTestJobReportByUuid(executionId);
        if (reportType != null) {
            // The switch has no default, so a null report type or any other constant falls through
            // to the plain report object.
            switch (reportType) {
                case JUNIT:
                    return createJUnitResponse(storedReport);
                case EXCEL:
                    return createExcelResponse(storedReport);
                case PDF:
                    return createPdfResponse(executionId);
            }
        }
        return Response.ok(storedReport).build();
    }

    public Response createRunningExecutionResponse(String executionId) {
        final TestJob testJob = jobs.get(executionId);
        if (testJob == null) {
            throw new NotFoundException(testJobNotFoundMessage);
        }
        // Only checks that the job is still in the map and always answers 202, without reading its
        // status.
        return ResponseBuilder.responseWith(Response.Status.ACCEPTED.getStatusCode()).withContent("Execution is in progress.").build();
    }

    /**
     * The JUnit, Excel and PDF formats need a stored finished record and otherwise fail with 412
     * Precondition Failed. Without a format, the report is returned as is, whether it was built
     * live or read from storage.
     */
    Response createReportResponse(TestJob testJob, ReportType reportType) throws IOException {

        final TestJobReport report = buildReport(testJob);
        if (reportType != null) {
            switch (reportType) {
                case JUNIT:
                    if (isFinished(testJob.getExecutionId())) {
                        return createJUnitResponse(report);
                    }
                    throw new WebApplicationException(
                            "Unable to generate JUnit report since execution " + testJob.getExecutionId() + " is still running",
                            Response.Status.PRECONDITION_FAILED);
                case EXCEL:
                    if (isFinished(testJob.getExecutionId())) {
                        return createExcelResponse(report);
                    }
                    throw new WebApplicationException(
                            "Unable to generate Excel report since execution " + testJob.getExecutionId() + " is still running",
                            Response.Status.PRECONDITION_FAILED);
                case PDF:
                    if (isFinished(testJob.getExecutionId())) {
                        return createPdfResponse(testJob.getExecutionId());
                    }
                    throw new WebApplicationException(
                            "Unable to generate PDF report since execution " + testJob.getExecutionId() + " is still running",
                            Response.Status.PRECONDITION_FAILED);
            }
        }
        return Response.ok(report).build();
    }

    /**
     * The PDF is read from storage by execution id, so a job with no saved PDF gets a 404 even
     * when it is finished.
     */
    private Response createPdfResponse(String executionId) {
        final PdfReport pdfReport = storage.getReportByExecutionUuid(executionId);
        if (pdfReport != null) {
            final Response.ResponseBuilder responseBuilder = Response.ok(pdfReport.getBytes(), ReportType.PDF.getMimeType());
            responseBuilder.header("content-disposition", "attachment; filename=report.pdf");
            return responseBuilder.build();
        } else {
            throw new NotFoundException("Could not find PDF report for test job with id " + executionId);
        }
    }

    private Response createJUnitResponse(TestJobReport report) throws IOException {
        final String jUnitXml = jUnitReportHelper.toJUnitXml(report);
        return Response.ok(jUnitXml, ReportType.JUNIT.getMimeType()).build();
    }

    /**
     * The workbook is written fully into memory before try-with-resources closes it, and the
     * response is built after the close.
     */
    private Response createExcelResponse(TestJobReport report) throws IOException {
        Response.ResponseBuilder responseBuilder;
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            ExcelReportGenerator.createExcelReport(workbook, report);

            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            workbook.write(os);
            responseBuilder = Response.ok(os.toByteArray(), ReportType.EXCEL.getMimeType());
            responseBuilder.header("content-disposition", "attachment; filename=report.xlsx");
        }
        return responseBuilder.build();
    }

    /**
     * Saves before removing from the map; createExecutionReport relies on this order so a job is
     * never absent from both. Job statistics are updated only when a test script was present. The
     * return value is the duration reported by storage.
     */
    long persistExecution(String executionId, String userName, TestJobReport testJobReport, long numberOfPdfReportPages,
                          boolean testScriptPresent) throws JsonProcessingException {
        long storeDuration = storage.saveExecution(executionId, userName, numberOfPdfReportPages, testJobReport);

        jobs.remove(executionId);
        if (testScriptPresent) {
            statsCollector.addJobReport(testJobReport);
        }
        return storeDuration;
    }



    /**
     * A finished job is reported from its stored record; an unfinished one is reported from its
     * live state.
     */
    private TestJobReport buildReport(TestJob testJob) {
        final TestJobReport report;
        if (isFinished(testJob.getExecutionId())) {
            report = storage.getTestJobReportByUuid(testJob.getExecutionId());
        } else {
            report = TestJobSummaryFactory.createJobReport(testJob);
        }
        return report;
    }

    /**
     * Usage is recalculated after the put, so the new job is already counted in the map size. Peak
     * usage is updated only when the caller asks for it, and the status message is posted last.
     */
    void registerJob(TestJob testJob, boolean updatePeakStats) {
        jobs.put(testJob.getExecutionId(), testJob);
        statsCollector.updateUsage(getUsageStatistics());
        if(updatePeakStats) {
            statsCollector.updatePeakUsage();
        }
        EventBus.getEventBus().postAsync(new TestRunnerStatusMessage(testJob));
    }

    private String notOwnedMessage(String executionId, String user) {
        return String.format("Execution '%s' does not belong to user '%s'", executionId, user);
    }

    private String cancelledMessage(String executionId) {
        return String.format("Execution '%s' is Cancelled.", executionId);
    }

    private String missingMessage(String executionId) {
        return String.format("Execution missing '%s'", executionId);
    }

    /**
     * A missing stored record counts as not finished, so a job that is still running or unknown
     * gives false.
     */
    private boolean isFinished(String executionId) {
        final ExecutionsDAO execution = storage.getExecution(executionId);
        return execution != null && EnumSet.of(TestJobSummary.StatusEnum.FINISHED, TestJobSummary.StatusEnum.FAILED,
                TestJobSummary.StatusEnum.CANCELED).contains(execution.getStatus());
    }

    public boolean verifyFinishedAndValidUser(String executionId, UserDAO user) {
        // For non-admins, a finished record owned by another user or cancelled ends in an
        // exception rather than false.
        return isFinished(executionId) && (user.isAdmin() || checkStoredExecutionAccess(executionId, user.getUserName()));
    }

    /**
     * Looks only at live jobs, so a non-admin whose job has already been persisted gets false
     * here.
     */
    public boolean verifyUserForUnfinishedExecutions(String executionId, UserDAO user) {
        if (user.isAdmin()) {
            return true;
        }
        return isJobOwnedBy(executionId, user.getUserName());
    }

    public boolean verifyUserForPriorityChange(UserDAO user) {
        return user.isAdmin();
    }

    /**
     * Falls back to the stored record when the live check fails. That path either returns true or
     * throws: 404 if the record is missing, 403 if another user owns it, and 404 if it was
     * cancelled.
     */
    public boolean verifyUser(String executionId, UserDAO user) {
        if (verifyUserForUnfinishedExecutions(executionId, user)) {
            return true;
        }
        return checkStoredExecutionAccess(executionId, user.getUserName());
    }

    private boolean isJobOwnedBy(String executionId, String userName) {
        final TestJob testJob = jobs.get(executionId);
        return testJob != null && testJob.getUser().getUserName().equals(userName);
    }

    private boolean checkStoredExecutionAccess(String executionId, String userName) {
        final ExecutionsDAO executionsDAO = storage.getExecution(executionId);
        if (executionsDAO == null) {
            throw new NotFoundException(missingMessage(executionId));
        }
        if (!executionsDAO.getUserName().equals(userName)) {
            throw new ForbiddenException(notOwnedMessage(executionId, userName));
        }
        // Status is compared by enum name ignoring case, so a cancelled execution is hidden even
        // from its owner.
        if (executionsDAO.getStatus().name().equalsIgnoreCase(TestJobSummary.StatusEnum.CANCELED.name())) {
            throw new NotFoundException(cancelledMessage(executionId));
        }
        return true;
    }

    /**
     * Jobs beyond the allowed concurrency count as queued. With 4 allowed and 6 in the map, the
     * result is 4 running and 2 queued; with 3 in the map, it is 3 running and 0 queued.
     */
    public UsageStatistics getUsageStatistics() {
        int maxConcurrentJobs = usageLimits.getAllowedConcurrentJobs();
        int jobCount = jobs.size();
        if (jobCount > maxConcurrentJobs)
            return new UsageStatistics().queued(jobCount - maxConcurrentJobs).running(maxConcurrentJobs);
        else
            return new UsageStatistics().queued(0).running(jobCount);
    }

    public List<PeakUsageStatistics> getPeakUsageStatistics(OffsetDateTime from, OffsetDateTime to) {
        return statsCollector.getPeakUsageStatistics(from, to);
    }

    public List<JobCountStatistics> getJobCountStatistics(OffsetDateTime from, OffsetDateTime to) {
        return this.storage.getJobCountStatistics(from, to);
    }

    public JobWaitStatistics getJobWaitStatistics(OffsetDateTime from, OffsetDateTime to) {
        return this.storage.getJobWaitStatistics(from, to);
    }
}
