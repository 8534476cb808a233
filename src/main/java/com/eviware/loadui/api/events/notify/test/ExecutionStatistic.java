package com.eviware.loadui.api.events.notify.test;

import com.eviware.loadui.api.events.notify.LoadUINotification;

/**
 * One sample of a running load test's statistics. In each array, index 0 is all scenarios
 * together and index i is the scenario at position i - 1.
 */
public class ExecutionStatistic implements LoadUINotification
{
	private final long time;
	private final long[] timeTaken;
	private final long[] avgTimeTaken;
	private final long[] minTimeTaken;
	private final long[] maxTimeTaken;
	private final long[] virtualUsersPerSecond;
	private final long[] failures;
	private final long[] tps;
	private final long[] bps;
	private final long[] queued;
	private final long[] failuresPerSecond;

	public ExecutionStatistic( long time, long[] timeTaken, long[] avgTimeTaken, long[] minTimeTaken,
			long[] maxTimeTaken, long[] virtualUsersPerSecond, long[] failures, long[] tps, long[] bps, long[] queued,
			long[] failuresPerSecond )
	{
		this.time = time;
		this.timeTaken = timeTaken;
		this.avgTimeTaken = avgTimeTaken;
		this.minTimeTaken = minTimeTaken;
		this.maxTimeTaken = maxTimeTaken;
		this.virtualUsersPerSecond = virtualUsersPerSecond;
		this.failures = failures;
		this.tps = tps;
		this.bps = bps;
		this.queued = queued;
		this.failuresPerSecond = failuresPerSecond;
	}

	/**
	 * Milliseconds since the test started.
	 */
	public long getTime()
	{
		return time;
	}

	public long[] getTimeTaken()
	{
		return timeTaken;
	}

	public long[] getAvgTimeTaken()
	{
		return avgTimeTaken;
	}

	public long[] getMinTimeTaken()
	{
		return minTimeTaken;
	}

	public long[] getMaxTimeTaken()
	{
		return maxTimeTaken;
	}

	public long[] getVirtualUsersPerSecond()
	{
		return virtualUsersPerSecond;
	}

	public long[] getFailures()
	{
		return failures;
	}

	public long[] getTps()
	{
		return tps;
	}

	public long[] getBps()
	{
		return bps;
	}

	public long[] getQueued()
	{
		return queued;
	}

	public long[] getFailuresPerSecond()
	{
		return failuresPerSecond;
	}
}
