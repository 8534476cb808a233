package com.eviware.loadui.api.events;

/**
 * Fired by a property's owner when the property changes.
 */
public class PropertyEvent
{
	public enum Event
	{
		VALUE
	}

	private final String key;
	private final Event event;

	public PropertyEvent( String key, Event event )
	{
		this.key = key;
		this.event = event;
	}

	public String getKey()
	{
		return key;
	}

	public Event getEvent()
	{
		return event;
	}
}
