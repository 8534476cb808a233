// Stand-in for the load engine's test event log: tells each observer of each event logged.
package com.eviware.loadui.impl.statistics.store;

import com.eviware.loadui.api.testevents.MessageLevel;
import com.eviware.loadui.api.testevents.TestEvent;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.util.testevents.MessageTestEvent;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Singleton
public class TestEventManagerImpl implements TestEventManager
{
	private final List<TestEventObserver> observers = new CopyOnWriteArrayList<>();

	public void initialize()
	{
	}

	@Override
	public void registerObserver( TestEventObserver observer )
	{
		observers.add( observer );
	}

	@Override
	public void logMessage( MessageLevel level, String message )
	{
		MessageTestEvent event = new MessageTestEvent( level, message );
		long timestamp = System.currentTimeMillis();
		TestEvent.Entry entry = new TestEvent.Entry()
		{
			@Override
			public TestEvent getTestEvent()
			{
				return event;
			}

			@Override
			public long getTimestamp()
			{
				return timestamp;
			}
		};
		for( TestEventObserver observer : observers )
			observer.onTestEvent( entry );
	}
}
