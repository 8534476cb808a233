/*
 * Wraps a task with a priority flag and a sequence number so that a priority queue can order
 * executor work.
 */
package com.welvitro.ready.testserver.resource.execution;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public class RunnableWithPriority implements Runnable {
	private static final AtomicLong seqCounter = new AtomicLong(0);
	private final Runnable task;
	private final boolean priorityJob;
	private final long seqNum;

	public RunnableWithPriority(Runnable task, boolean priorityJob, Long seqNum) {
		this.task = task;
		this.priorityJob = priorityJob;
		// When the caller passes null, a new number is drawn from the shared counter, so later
		// jobs sort after earlier ones. Passing an existing number keeps the job's old place in
		// the queue.
		this.seqNum = Objects.requireNonNullElseGet(seqNum, seqCounter::getAndIncrement);
	}

	@Override
	public void run() {
		task.run();
	}

	public boolean getPriorityJob() {
		return priorityJob;
	}

	public long getSeqNum() {
		return seqNum;
	}

	public static Comparator<Runnable> getComparator() {
		// Sorts priority jobs before normal ones, because reversed puts true ahead of false, then
		// by ascending sequence number. A priority job numbered 5 runs before a normal job
		// numbered 1.
		return Comparator.comparing((Runnable runnable) -> (RunnableWithPriority) unwrapRunnable(runnable),
				Comparator.comparing(RunnableWithPriority::getPriorityJob).reversed()
						.thenComparingLong(RunnableWithPriority::getSeqNum));
	}

	// Reads the task wrapped by the executor's internal runnable
	private static Object unwrapRunnable(Runnable runnable) {
		try {
			// Works only on wrappers that have a field named fn holding a RunnableWithPriority;
			// anything else fails with IllegalArgumentException or ClassCastException during the
			// comparison.
			Field field = runnable.getClass().getDeclaredField("fn");
			field.setAccessible(true);
			return field.get(runnable);
		} catch(IllegalAccessException | NoSuchFieldException ex) {
			throw new IllegalArgumentException("Couldn't unwrap " + runnable, ex);
		}
	}
}
