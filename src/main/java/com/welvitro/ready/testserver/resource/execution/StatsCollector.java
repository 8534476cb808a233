/*
 * Collects job usage figures in memory and writes them to storage on a fixed schedule. Callers
 * count started and finished runs, add queue times from job reports, and add usage snapshots. A
 * single-thread scheduler runs every reportInterval seconds, 60 by default, and saves run counts,
 * hourly peaks and wait figures, resetting each one after it is saved. Counters are atomic and
 * snapshots sit in a concurrent queue, so recording never waits for a save. shutdown stops the
 * scheduler thread.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.welvitro.ready.testserver.UsageLimits;
import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;
import com.welvitro.ready.testserver.models.PeakUsageStatistics;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.UsageStatistics;

import java.time.Clock;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatsCollector {
    private static final Logger logger = LoggerFactory.getLogger(StatsCollector.class);
    private static final long reportIntervalSeconds = 60L;

    private ExecutionsStorageDBI storage;
    private UsageLimits usageLimits;
    private Clock clock;
    private long reportInterval;
    /**
     * Holds snapshots that have not yet been folded into hourly peak records.
     */
    private Queue<PeakUsageStatistics> peakStats = new ConcurrentLinkedQueue<>();
    private AtomicInteger finishedRuns = new AtomicInteger(0);
    private AtomicInteger startedRuns = new AtomicInteger(0);
    private AtomicLong maxQueueTime = new AtomicLong(0);
    private AtomicLong totalQueueTime = new AtomicLong(0);
    private AtomicInteger waitCount = new AtomicInteger(0);

    private ScheduledExecutorService scheduler;

    /**
     * Starts the scheduler at once, so each instance owns a running thread until shutdown is
     * called.
     */
    StatsCollector(ExecutionsStorageDBI storage, UsageLimits usageLimits, Clock clock, long reportInterval) {
        this.storage = storage;
        this.usageLimits = usageLimits;
        this.clock = clock;
        this.reportInterval = reportInterval;

        startScheduler();
    }

    @Inject
    public StatsCollector(ExecutionsStorageDBI storage, UsageLimits usageLimits) {
        this(storage, usageLimits, Clock.systemDefaultZone(), reportIntervalSeconds);
    }

    void updateUsage(UsageStatistics statistics) {
        PeakUsageStatistics peakUsageStatistics = new PeakUsageStatistics();
        // The allowed concurrent jobs value is read when each snapshot is made, and the snapshot
        // is timestamped from the injected clock.
        peakUsageStatistics.maxConcurrentJobs(usageLimits.getAllowedConcurrentJobs())
                .from(OffsetDateTime.now(clock))
                .queued(statistics.getQueued())
                .running(statistics.getRunning());
        peakStats.add(peakUsageStatistics);
    }

    List<PeakUsageStatistics> getPeakUsageStatistics(OffsetDateTime from, OffsetDateTime to) {
        return storage.getPeakStats(from, to);
    }

    void shutdown() {
        scheduler.shutdown();
    }

    private void startScheduler() {
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // persistStats logs a failed write instead of throwing, since a throw would suppress all
        // later runs.
        this.scheduler.scheduleAtFixedRate(this::persistStats, reportInterval, reportInterval, TimeUnit.SECONDS);
    }

    /**
     * If an exception occurs, the later steps are skipped for this round; their counters and
     * queued snapshots are left in place for the next round.
     */
    private void persistStats() {
        try {
            persistRunStats();
            persistPeakStats();
            persistWaitStats();
        } catch (RuntimeException e) {
            logger.error("Failed to persist statistics", e);
        }
    }

    private void persistPeakStats() {
        // Works on a copy, so snapshots added during the save stay in the queue until the next
        // round.
        List<PeakUsageStatistics> peakStatsList = new ArrayList<>(peakStats);
        // Groups snapshots by hour of day; for example, 10:05 with 3 running and 1 queued plus
        // 10:40 with 5 running and 0 queued become one record from 10:05 with 5 running and 1
        // queued.
        Map<Integer, List<PeakUsageStatistics>> groupedByHour = peakStatsList.stream()
                .collect(Collectors.groupingBy(o -> o.getFrom().getHour()));

        for (List<PeakUsageStatistics> list : groupedByHour.values()) {
            OptionalInt peakRunning = list.stream().mapToInt(UsageStatistics::getRunning).max();
            OptionalInt peakQueued = list.stream().mapToInt(UsageStatistics::getQueued).max();

            PeakUsageStatistics peak = new PeakUsageStatistics();
            peak.maxConcurrentJobs(usageLimits.getAllowedConcurrentJobs())
                    .from(list.get(0).getFrom())
                    .queued(peakQueued.orElse(0))
                    .running(peakRunning.orElse(0));
            storage.savePeakStats(peak);
        }

        peakStats.removeAll(peakStatsList);
        logger.debug("Persisted {} peak stat entries", peakStats.size() );
    }

    private void persistRunStats() {
        // Nothing is saved when no run started during the interval; finished runs then keep adding
        // up until a later save.
        if (startedRuns.intValue() > 0) {
            storage.saveRunStats(OffsetDateTime.now(clock), startedRuns.getAndSet(0), finishedRuns.getAndSet(0));            
        }
    }
    
    private void persistWaitStats() {
            // Saves only when at least one job report arrived; the maximum, the total and the
            // count are each reset as they are read.
            if (waitCount.longValue() > 0) {
                    storage.saveWaitStats(OffsetDateTime.now(clock), maxQueueTime.getAndSet(0),
                            totalQueueTime.getAndSet(0), waitCount.getAndSet(0));
            }
    }

    void onTestJobStarted() {
        startedRuns.incrementAndGet();
    }

    /**
     * Counts one finished run, which persistRunStats saves and resets.
     */
    void updatePeakUsage() {
        finishedRuns.incrementAndGet();
    }

    void addJobReport(TestJobReport report) {
        long queueTime = report.getQueueTime();
        long max;
        // Loops only while this queue time is larger than the stored maximum and another thread
        // changed it first. With a maximum of 200, a time of 350 sets it to 350, while a time of
        // 100 exits at once.
        do {
            max = maxQueueTime.longValue();
        } while (queueTime > max && !maxQueueTime.compareAndSet(max, queueTime));
        totalQueueTime.addAndGet(queueTime);
        waitCount.incrementAndGet();
    }
}
