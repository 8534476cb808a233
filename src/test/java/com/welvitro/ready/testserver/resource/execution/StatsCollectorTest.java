package com.welvitro.ready.testserver.resource.execution;

import static org.junit.Assert.assertEquals;

import com.welvitro.ready.testserver.TestEngineDatabase;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;
import com.welvitro.ready.testserver.models.TestJobReport;

import java.time.Clock;
import java.time.OffsetDateTime;

import org.jdbi.v3.core.Jdbi;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatsCollectorTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aFailedWriteLeavesTheLaterWritesScheduled() throws Exception {
        Jdbi jdbi = TestEngineDatabase.migrate(dir.getRoot());
        ExecutionsStorageDBI storage = new ExecutionsStorageDBI(jdbi, new TestServerConfiguration(), new AuditStorageDBI(jdbi));
        // the run counts can't be written, so the first write of the started job fails
        jdbi.useHandle(handle -> handle.execute("DROP TABLE run_stats"));
        // no usage is recorded, so the limits are never read
        StatsCollector stats = new StatsCollector(storage, null, Clock.systemUTC(), 1);
        try {
            stats.onTestJobStarted();
            TestJobReport report = new TestJobReport();
            report.setQueueTime(40L);
            stats.addJobReport(report);

            OffsetDateTime now = OffsetDateTime.now();
            // with no stored wait the maximum reads 0
            long maxWait = 0;
            for (int i = 0; i < 50 && maxWait == 0; i++) {
                Thread.sleep(100);
                maxWait = storage.getJobWaitStatistics(now.minusHours(1), now.plusHours(1)).getMaxWaitTime();
            }
            assertEquals(40, maxWait);
        } finally {
            stats.shutdown();
        }
    }
}
