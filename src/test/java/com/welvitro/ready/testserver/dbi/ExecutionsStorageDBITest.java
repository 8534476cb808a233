package com.welvitro.ready.testserver.dbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.welvitro.ready.testserver.TestEngineDatabase;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.log.TransactionDataNotFoundException;
import com.welvitro.ready.testserver.models.PeakUsageStatistics;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary;
import com.welvitro.ready.testserver.models.TestSuiteResultReport;


import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;

import javax.ws.rs.BadRequestException;

import org.jdbi.v3.core.Jdbi;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecutionsStorageDBITest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final TestServerConfiguration configuration = new TestServerConfiguration();
    private ExecutionsStorageDBI executions;
    private AuditStorageDBI audit;
    private long userId;

    @Before
    public void setUp() throws Exception {
        Jdbi jdbi = TestEngineDatabase.migrate(dir.getRoot());
        audit = new AuditStorageDBI(jdbi);
        executions = new ExecutionsStorageDBI(jdbi, configuration, audit);
        userId = new UserStorageDBI(jdbi).saveUser("anna", "secret1", false);
    }

    private long save(String uuid) throws Exception {
        TestJobReport report = new TestJobReport();
        report.testjobId(uuid).status(TestJobSummary.StatusEnum.FINISHED).projectName("p");
        report.addTestSuiteResultReportsItem(new TestSuiteResultReport().testSuiteName("suite"));
        long id = executions.saveExecution(uuid, "FINISHED", userId, report);
        Thread.sleep(20);
        return id;
    }

    @Test
    public void reportIsStoredSplitAndReadBackWhole() throws Exception {
        long id = save("job1");
        assertEquals("anna", executions.getExecution("job1").getUserName());
        assertEquals(TestJobSummary.StatusEnum.FINISHED, executions.getExecution("job1").getStatus());
        TestJobReport report = executions.getTestJobReportByUuid("job1");
        assertEquals("suite", report.getTestSuiteResultReports().get(0).getTestSuiteName());
        assertEquals("job1", executions.getTestJobSummaries(10, userId).get(0).getTestjobId());

        executions.saveTransactionLog("t1", id, "{\"log\":{}}", 5L);
        assertEquals("{\"log\":{}}", executions.getTransactionData("job1", "t1"));
        assertEquals(1, executions.getTransactionUuidForExecution("job1").size());
        try {
            executions.getTransactionData("job1", "t2");
            fail();
        } catch (TransactionDataNotFoundException expected) {
        }
    }

    @Test
    public void retentionKeepsTheNewestJobsAndAuditsThePurge() throws Exception {
        save("old");
        save("mid");
        save("new");
        configuration.setMaxDaysToKeep(-1);
        configuration.setMaxJobsToKeep(-1);
        assertEquals(0, executions.deleteTestJobs());

        configuration.setMaxJobsToKeep(2);
        assertEquals(1, executions.deleteTestJobs());
        assertNull(executions.getExecution("old"));
        assertEquals(2, executions.getTestJobSummaries(10).size());

        List<AuditEvent> events = audit.getAuditLogs(null, null, null, "DESC");
        assertEquals("DATABASE_PURGE", events.get(0).getEventType().name());
        assertEquals(1, ((Number) events.get(0).getEventData().get(AuditEvent.PURGE_JOBS_COUNT)).intValue());
    }

    @Test
    public void purgeByDateRejectsTheFutureAndDeletesOlderJobs() throws Exception {
        save("job1");
        try {
            executions.deleteTestJobs(null, new io.dropwizard.jersey.params.DateTimeParam(new DateTime().plusDays(3).toString()));
            fail();
        } catch (BadRequestException expected) {
        }
        assertEquals(1, executions.deleteTestJobs(null, new io.dropwizard.jersey.params.DateTimeParam(new DateTime().plusMinutes(1).toString())));
        assertEquals(0, executions.getTestJobSummaries(10).size());
    }

    @Test
    public void statisticsAreGroupedByHour() {
        OffsetDateTime hour = OffsetDateTime.of(2024, 5, 1, 14, 0, 0, 0, ZoneOffset.UTC);
        executions.savePeakStats((PeakUsageStatistics) new PeakUsageStatistics().maxConcurrentJobs(4).from(hour.plusMinutes(1)).queued(1).running(2));
        executions.savePeakStats((PeakUsageStatistics) new PeakUsageStatistics().maxConcurrentJobs(4).from(hour.plusMinutes(2)).queued(3).running(1));
        executions.saveRunStats(hour.plusMinutes(1), 2, 1);
        executions.saveRunStats(hour.plusMinutes(2), 1, 3);

        PeakUsageStatistics peak = executions.getPeakStats(hour, hour.plusHours(1)).get(0);
        assertEquals(hour.toInstant(), peak.getFrom().toInstant());
        assertEquals(3, peak.getQueued());
        assertEquals(2, peak.getRunning());
        assertEquals(4, peak.getMaxConcurrentJobs());
        assertEquals(3, executions.getJobCountStatistics(hour, hour.plusHours(1)).get(0).getRunning());
    }
}
