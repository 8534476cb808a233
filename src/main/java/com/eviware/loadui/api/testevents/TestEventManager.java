package com.eviware.loadui.api.testevents;

/**
 * Logs the events of load tests and tells its observers of each.
 */
public interface TestEventManager
{
	void registerObserver( TestEventObserver observer );

	void logMessage( MessageLevel level, String message );

	interface TestEventObserver
	{
		void onTestEvent( TestEvent.Entry entry );
	}
}
