package com.eviware.loadui.api.testevents;

/**
 * How serious a message of a load test is; MODAL messages are also shown to the user.
 */
public enum MessageLevel
{
	NOTIFICATION, WARNING, ERROR, MODAL
}
