package com.eviware.loadui.api.execution;

/**
 * The phases of a test execution at which registered tasks run.
 */
public enum Phase
{
	PRE_START, POST_START, PRE_STOP, POST_STOP
}
