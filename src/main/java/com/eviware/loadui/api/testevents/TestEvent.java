package com.eviware.loadui.api.testevents;

/**
 * Something that happened during a load test.
 */
public interface TestEvent
{
	/**
	 * A test event as logged, with the time it was logged.
	 */
	interface Entry
	{
		TestEvent getTestEvent();

		long getTimestamp();
	}
}
