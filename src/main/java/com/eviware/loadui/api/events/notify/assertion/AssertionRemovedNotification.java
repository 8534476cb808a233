/*
 * Assertion notification that holds no data beyond the inherited assertion, canvas and project
 * ids.
 */
package com.eviware.loadui.api.events.notify.assertion;

public class AssertionRemovedNotification extends AbstractAssertionNotification
{
	public AssertionRemovedNotification( String assertionId, String canvasId, String projectId )
	{
		super( assertionId, canvasId, projectId );
	}
}
