package com.eviware.loadui.util.testevents;

import com.eviware.loadui.api.testevents.MessageLevel;
import com.eviware.loadui.api.testevents.TestEvent;

/**
 * A message logged during a load test.
 */
public class MessageTestEvent implements TestEvent
{
	private final MessageLevel level;
	private final String message;

	public MessageTestEvent( MessageLevel level, String message )
	{
		this.level = level;
		this.message = message;
	}

	public MessageLevel getLevel()
	{
		return level;
	}

	public String getMessage()
	{
		return message;
	}
}
