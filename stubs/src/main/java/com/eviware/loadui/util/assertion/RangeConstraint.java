/*
 * Stand-in for the load engine's range constraint of an assertion (no part holds it).
 */
package com.eviware.loadui.util.assertion;

/**
 * Accepts a value from min to max, both included.
 */
public class RangeConstraint
{
	private final double min;
	private final double max;

	public RangeConstraint( double min, double max )
	{
		this.min = min;
		this.max = max;
	}

	public double getMin()
	{
		return min;
	}

	public double getMax()
	{
		return max;
	}
}
