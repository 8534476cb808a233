package com.eviware.loadui.api.assertion;

/**
 * How many failed checks an assertion lets pass within a period (seconds) before it fails.
 */
public class Tolerance
{
	private final int allowedOccurrences;
	private final long period;

	public Tolerance( int allowedOccurrences, long period )
	{
		this.allowedOccurrences = allowedOccurrences;
		this.period = period;
	}
}
