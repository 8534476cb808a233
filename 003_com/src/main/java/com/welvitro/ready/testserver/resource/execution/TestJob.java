/*
 * Tracks one test execution from submission to finish. start puts a task on the runner executor
 * that schedules an optional timeout, builds the TestRunner through the supplier, runs it, and
 * then cancels the timeout. Status starts as QUEUED, becomes RUNNING, and finally takes the
 * runner's end status. cancel and markFailed can change the status from other threads and reach
 * the runner while holding the lock. Submit, start and finish times give the queue time and the
 * total time.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.model.testsuite.TestRunner;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.testserver.GuiceResourceProvider;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.TestJobSummary;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestJob {
    private static final Logger logger = LoggerFactory.getLogger(TestJob.class);
    public static final String TEST_JOB_TIMEOUT_MESSAGE = "Test job aborted. Timed out after %d seconds.";

    /**
     * Stays null until run creates it, and it is created while holding the lock that cancel and
     * markFailed also take.
     */
    private TestRunner testRunner;
    private final Supplier<TestRunner> testRunnerCreator;
    private final String executionId;
    private final long submitTime;
    private final ExecutionParameters parameters;
    private final Lock lock = new ReentrantLock();
    private Long startRunTime;
    private Long finishedTime;
    private TestJobSummary.StatusEnum status = TestJobSummary.StatusEnum.QUEUED;
    private CompletableFuture<TestJob> future;
    private String projectName;
    private ScheduledFuture<?> timeoutFuture;

    public TestJob(ExecutionParameters parameters, Supplier<TestRunner> testRunnerCreator, String executionId, String projectName) {
        Objects.requireNonNull(parameters.getUser(), "user must not be null");
        Objects.requireNonNull(testRunnerCreator, "testRunnerCreator must not be null");
        Objects.requireNonNull(executionId, "executionId must not be null");

        this.testRunnerCreator = testRunnerCreator;
        this.executionId = executionId;
        this.submitTime = System.currentTimeMillis();
        this.parameters = parameters;
        this.projectName = projectName;
    }

    /**
     * A second call throws. The returned future completes with this job when run returns, or
     * earlier if cancel completes it.
     */
    public CompletableFuture<TestJob> start(ThreadPoolExecutor runnerExecutor,
                                ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        if (future != null) {
            throw new IllegalStateException("TestJob with id " + executionId + " already started.");
        }

        future = CompletableFuture.supplyAsync(() -> {
            // The timeout is scheduled when the task starts on the executor, so time spent waiting
            // in the executor queue does not count toward it.
            scheduleTimeout(scheduledThreadPoolExecutor);
            run();
            // cancel(false) does not interrupt a timeout task that is already running markFailed.
            if (timeoutFuture != null) {
                timeoutFuture.cancel(false);
            }

            return this;
        }, runnerExecutor);
        return future;
    }

    private void scheduleTimeout(ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        if (parameters.getTimeout() != null) {
            // When the timeout expires it marks the job failed; a 30-second timeout gives "Test
            // job aborted. Timed out after 30 seconds."
            timeoutFuture = scheduledThreadPoolExecutor.schedule(() -> {
                markFailed(String.format(TEST_JOB_TIMEOUT_MESSAGE, parameters.getTimeout()));
            }, parameters.getTimeout(), TimeUnit.SECONDS);
        }
    }

    private void run() {
        // A job canceled or failed while still queued never creates a runner.
        synchronized (this) {
            if (status == TestJobSummary.StatusEnum.CANCELED || status == TestJobSummary.StatusEnum.FAILED) {
                return;
            }
            startRunTime = System.currentTimeMillis();
            status = TestJobSummary.StatusEnum.RUNNING;
        }
        // If cancel or markFailed holds the lock at this moment, run returns without sending the
        // start notice or creating a runner.
        if (lock.tryLock()) {
            notifyStarted();
            try {
                testRunner = testRunnerCreator.get();
            } finally {
                lock.unlock();
            }
            // Checks the status again, because a cancel or failure while the runner was being
            // built leaves the runner created but never started.
            if (status == TestJobSummary.StatusEnum.RUNNING) {
                testRunner.start(false);
                // The finish time and final status are recorded only after start returns.
                finishedTime = System.currentTimeMillis();
                status = toJobStatus(testRunner.getStatus());
            }
        }

    }

    /**
     * INITIALIZED maps to RUNNING; every other runner status maps by name, so StatusEnum needs a
     * constant with the same name or valueOf throws IllegalArgumentException.
     */
    private TestJobSummary.StatusEnum toJobStatus(TestRunner.Status testStatus) {
        if (testStatus == TestRunner.Status.INITIALIZED) {
            return TestJobSummary.StatusEnum.RUNNING;
        } else {
            return TestJobSummary.StatusEnum.valueOf(testStatus.name());
        }
    }

    public String getExecutionId() {
        return executionId;
    }

    public Long getStartRunTime() {
        return startRunTime;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public TestJobSummary.StatusEnum getStatus() {
        return status;
    }

    public Optional<TestRunner> getTestRunner() {
        return Optional.ofNullable(testRunner);
    }

    public UserDAO getUser() {
        return parameters.getUser();
    }

    /**
     * Sets the status first, so a job still waiting in the queue returns early from run. Then it
     * waits on the lock for any runner creation to finish and cancels the runner if one exists.
     * Finally it completes the future with this job.
     */
    public void cancel(String message) {
        synchronized (this) {
            status = TestJobSummary.StatusEnum.CANCELED;
        }
        lock.lock();
        try {
            if (testRunner != null) {
                testRunner.cancel(message);
                // Only a job that already has a runner pays this 300 ms wait.
                pauseAfterCancel();
            }
        } finally {
            lock.unlock();
        }

        future.complete(this);
    }

    /**
     * Waits briefly after the test runner has been cancelled.
     */
    private void pauseAfterCancel() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the thread that called cancel still sees the
            // interruption.
            Thread.currentThread().interrupt();
            logger.warn("Failed to wait for cancel to complete", e);
        }
    }

    /**
     * Unlike cancel, this does not complete the future; a queued job ends when run sees FAILED,
     * and a running job ends when its runner stops.
     */
    public void markFailed(String reason) {
        synchronized (this) {
            status = TestJobSummary.StatusEnum.FAILED;
        }
        lock.lock();
        try {
            if (testRunner != null) {
                testRunner.fail(reason);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Until the job finishes this counts up to now; with submit at 1000 and finish at 4500 it
     * returns 3500 ms.
     */
    public Long getTotalTimeTaken() {
        if (finishedTime == null) {
            return System.currentTimeMillis() - submitTime;
        }
        return finishedTime - submitTime;
    }

    /**
     * Gives time waited so far while queued; with submit at 1000 and start at 1800 it returns 800
     * ms.
     */
    public Long timeInQueue() {
        if (startRunTime == null) {
            return System.currentTimeMillis() - submitTime;
        }
        return startRunTime - submitTime;
    }

    public Long getFinishedTime() {
        return finishedTime;
    }

    private void notifyStarted() {
        // Adds one to StatsCollector's started-run count, then posts the status message
        // asynchronously on the event bus.
        GuiceResourceProvider.getStatsCollector().onTestJobStarted();
        EventBus.getEventBus().postAsync(new TestRunnerStatusMessage(this));
    }

    public ExecutionParameters getParameters() {
        return parameters;
    }

    public String getProjectName() {
        return projectName;
    }
}
