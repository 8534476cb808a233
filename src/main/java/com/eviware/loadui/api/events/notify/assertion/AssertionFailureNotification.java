/*
 * Assertion notification that reports a failure count, an error message and a timestamp string
 * alongside the inherited ids.
 */
package com.eviware.loadui.api.events.notify.assertion;

public class AssertionFailureNotification extends AbstractAssertionNotification
{
	private final long failures;
	private final String errorMsg;
	private final String timeStamp;

	/**
	 * The constructor takes timeStamp before errorMsg, while the fields and getters list them the
	 * other way round. Both are plain strings and neither is checked.
	 */
	public AssertionFailureNotification( String assertionId, String canvasId, String projectId, long failures,
			String timeStamp, String errorMsg )
	{
		super( assertionId, canvasId, projectId );
		this.failures = failures;
		this.timeStamp = timeStamp;
		this.errorMsg = errorMsg;
	}

	public long getFailures()
	{
		return failures;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public String getTimeStamp()
	{
		return timeStamp;
	}
}
