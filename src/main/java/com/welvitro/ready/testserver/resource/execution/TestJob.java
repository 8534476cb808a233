/*
 * Runs one queued test execution and tracks its life from QUEUED through RUNNING to a final state.
 * start wraps the work in a RunnableWithPriority and sends it to the thread pool. When it runs, it
 * schedules an optional timeout, creates the runner through the supplier and starts it. cancel and
 * markFailed can be called from other threads. They set the status under the object's monitor,
 * then work on the runner under lock. execute gives up if the lock is already held. Transaction
 * ids and report data stay with the job so result endpoints can look them up later.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.reporting.ModelItemReport;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.TestJobSummary;
import com.welvitro.ready.testserver.util.Reports;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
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

/**
 * Represents an individual test runner
 */
public class TestJob {

	private static final Logger logger = LoggerFactory.getLogger(TestJob.class);

	public static final String TEST_JOB_TIMEOUT_MESSAGE = "Test job aborted. Timed out after %d seconds.";

	private TestRunner testRunner;
	private final Supplier<TestRunner> testRunnerCreator;
	private final String executionId;
	private final long submitTime;
	private final ExecutionParameters parameters;
	private final Lock lock = new ReentrantLock();
	private Long startRunTime;
	private Long finishedTime;
	private TestJobSummary.StatusEnum status = TestJobSummary.StatusEnum.QUEUED;
	private CompletableFuture<Void> future;
	private StatsCollector statsCollector;
	private String projectName;
	private ScheduledFuture<?> timeoutFuture;
	private ModelItemReport modelItemReport;
	/**
	 * Keyed by object identity, so two equal but separate result objects get different transaction
	 * ids.
	 */
	private Map<Object, String> transactionIds = new IdentityHashMap<>();
	private RunnableWithPriority runnable;
	/**
	 * Set when a queued job is pulled back to change its priority, so a listener can tell that
	 * cancellation apart from a user cancel.
	 */
	private boolean priorityChanging = false;

	public TestJob(ExecutionParameters parameters, Supplier<TestRunner> testRunnerCreator, String executionId, StatsCollector statsCollector, String projectName) {
		this.statsCollector = statsCollector;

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
	 * Synchronized together with stopForPriorityChange, so a job can be started again only after a
	 * successful stop has cleared future.
	 */
	public synchronized CompletableFuture<Void> start(ThreadPoolExecutor executor, ScheduledThreadPoolExecutor scheduledExecutor, Long seqNum) {
		if (future != null) {
			throw new IllegalStateException("TestJob with id " + executionId + " already started.");
		}

		this.runnable = new RunnableWithPriority(() -> {
			// The timeout clock starts when a pool thread picks up the job, not when it is
			// submitted, so time spent in the queue does not count.
			this.scheduleTimeout(scheduledExecutor);
			this.execute();

			// Stops the pending timeout once the run returns, so markFailed is not called on a
			// finished job; cancel(false) does not interrupt a timeout that is already running.
			if (timeoutFuture != null) {
				timeoutFuture.cancel(false);
			}
		}, parameters.isPriorityJob(), seqNum);

		future = CompletableFuture.runAsync(runnable, executor);
		priorityChanging = false;
		return future;
	}

	public CompletableFuture<Void> start(ThreadPoolExecutor executor, ScheduledThreadPoolExecutor scheduledExecutor) {
		return start(executor, scheduledExecutor, null);
	}

	public synchronized boolean stopForPriorityChange() {
		if (future == null) {
			return false;
		}

		priorityChanging = true;
		// cancel(false) succeeds only while the future has not completed. priorityChanging is
		// still set when it fails.
		if (future.cancel(false)) {
			future = null;
			return true;
		} else {
			return false;
		}
	}

	private void scheduleTimeout(ScheduledThreadPoolExecutor scheduledExecutor) {
		if (parameters.getTimeout() != null) {
			this.timeoutFuture = scheduledExecutor.schedule(() -> this.markFailed(String.format(TEST_JOB_TIMEOUT_MESSAGE, parameters.getTimeout())), parameters.getTimeout(), TimeUnit.SECONDS);
		}
	}

	private void execute() {
		// A job canceled or failed while still queued returns without creating a runner.
		synchronized (this) {
			if (status == TestJobSummary.StatusEnum.CANCELED || status == TestJobSummary.StatusEnum.FAILED) {
				return;
			}

			startRunTime = System.currentTimeMillis();
			status = TestJobSummary.StatusEnum.RUNNING;
		}

		// tryLock rather than lock: if cancel or markFailed holds the lock, this run gives up
		// instead of waiting, and that call handles the runner.
		if (lock.tryLock()) {
			publishStatusUpdate();

			try {
				ensureTestRunner();
			} finally {
				lock.unlock();
			}

			// Checked again after the runner is created, because cancel or markFailed may have
			// changed the status in the meantime; in that case the runner is never started.
			if (status == TestJobSummary.StatusEnum.RUNNING) {
				testRunner.start(false);
				finishedTime = System.currentTimeMillis();

				status = toStatusEnum(testRunner.getStatus());
			}
		}
	}

	private TestJobSummary.StatusEnum toStatusEnum(TestRunner.Status status) {
		if (status == TestRunner.Status.INITIALIZED) {
			// A runner that is still initialized is reported as running
			return TestJobSummary.StatusEnum.RUNNING;
		} else {
			// Works only if every other runner status has a constant of the same name in
			// StatusEnum; otherwise valueOf throws IllegalArgumentException.
			return TestJobSummary.StatusEnum.valueOf(status.name());
		}
	}

	public RunnableWithPriority getRunnable() {
		return runnable;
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
	 * Creates the runner if the job was still queued, so cancelling always goes through a runner.
	 * Relies on start having set future, which it completes afterwards.
	 */
	public void cancel(String reason) {
		synchronized (this) {
			status = TestJobSummary.StatusEnum.CANCELED;
		}

		lock.lock();
		try {
			ensureTestRunner();
			testRunner.cancel(reason);
			waitForCancel();
		} finally {
			lock.unlock();
		}

		future.complete(null);
	}

	private void ensureTestRunner() {
		if (testRunner == null) {
			testRunner = testRunnerCreator.get();
			modelItemReport = Reports.createModelItemReport(testRunner.getTestRunnable());
		}
	}

	private void waitForCancel() {
		try {
			// Waits a fixed 300 ms so the runner can react before the caller goes on; it does not
			// wait for a finish signal.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			logger.warn("Failed to wait for cancel to complete", e);
		}
	}

	public void markFailed(String reason) {
		synchronized (this) {
			status = TestJobSummary.StatusEnum.FAILED;
		}

		lock.lock();
		try {
			// A job that has not created a runner yet only changes its status; execute then sees
			// FAILED and returns without running.
			if (testRunner != null) {
				testRunner.fail(reason);
			}
		} finally {
			lock.unlock();
		}
	}

	public Long getTotalTimeTaken() {
		if (finishedTime == null) {
			// While the job is running or queued this counts up to now; for example, submitted at
			// 1000 and now 4000 gives 3000 ms.
			return System.currentTimeMillis() - submitTime;
		} else {
			return finishedTime - submitTime;
		}
	}

	public Long timeInQueue() {
		if (startRunTime == null) {
			// For example, submitted at 1000 and started at 1600 gives 600 ms; while still queued
			// it keeps growing.
			return System.currentTimeMillis() - submitTime;
		} else {
			return startRunTime - submitTime;
		}
	}

	public Long getFinishedTime() {
		return finishedTime;
	}

	private void publishStatusUpdate() {
		statsCollector.onTestJobStarted();
		EventBus.getEventBus().postAsync(new TestRunnerStatusMessage(this));
	}

	public ExecutionParameters getParameters() {
		return parameters;
	}

	public String getProjectName() {
		return projectName;
	}

	public ModelItemReport getModelItemReport() {
		return modelItemReport;
	}

	public String generateTransactionId(Object key) {
		// Creates a random UUID the first time a key is seen and reuses it afterwards, so report
		// links stay stable.
		return transactionIds.computeIfAbsent(key, o -> UUID.randomUUID().toString());
	}

	public String getTransactionId(Object key) {
		return transactionIds.get(key);
	}

	public boolean isPriorityChanging() {
		return priorityChanging;
	}
}
