/*
 * Shared base for the assertion notifications that carry an assertion id. It holds the assertion,
 * canvas and project ids as final fields, which subclass constructors set through super and which
 * three getters expose.
 */
package com.eviware.loadui.api.events.notify.assertion;

import com.eviware.loadui.api.events.notify.LoadUINotification;

public abstract class AbstractAssertionNotification implements LoadUINotification
{
	private final String assertionId;
	private final String canvasId;
	private final String projectId;

	public AbstractAssertionNotification( String assertionId, String canvasId, String projectId )
	{
		this.assertionId = assertionId;
		this.canvasId = canvasId;
		this.projectId = projectId;
	}

	public String getAssertionId()
	{
		return assertionId;
	}

	public String getCanvasId()
	{
		return canvasId;
	}

	public String getProjectId()
	{
		return projectId;
	}

}
