/*
 * Assertion notification that wraps the property change event describing what changed about an
 * assertion.
 */
package com.eviware.loadui.api.events.notify.assertion;

import com.eviware.loadui.api.events.PropertyChangeEvent;

public class AssertionChangeNotification extends AbstractAssertionNotification
{
	private final PropertyChangeEvent propertyChangeEvent;

	public AssertionChangeNotification( String assertionId, String canvasId, String projectId,
			PropertyChangeEvent changeEvent )
	{
		super( assertionId, canvasId, projectId );
		this.propertyChangeEvent = changeEvent;
	}

	/**
	 * Returns the same event object that was passed to the constructor, including null if null was
	 * passed.
	 */
	public PropertyChangeEvent asPropertyChangeEvent()
	{
		return this.propertyChangeEvent;
	}

}
