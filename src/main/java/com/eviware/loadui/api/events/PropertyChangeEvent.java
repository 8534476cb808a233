package com.eviware.loadui.api.events;

/**
 * The new value of a named property.
 */
public class PropertyChangeEvent
{
	private final String propertyName;
	private final Object newValue;

	public PropertyChangeEvent( String propertyName, Object newValue )
	{
		this.propertyName = propertyName;
		this.newValue = newValue;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public Object getNewValue()
	{
		return newValue;
	}
}
