package com.eviware.loadui.api.property;

import com.eviware.loadui.api.events.EventFirer;

/**
 * A typed, named value of a load component. Its owner fires a PropertyEvent when it changes.
 */
public interface Property<T>
{
	String getKey();

	T getValue();

	/**
	 * Converts the value to the property's type.
	 */
	void setValue( Object value );

	EventFirer getOwner();
}
