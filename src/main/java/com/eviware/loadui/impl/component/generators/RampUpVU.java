/*
 * Ramps the target number of virtual users linearly from baseVU to peakVU over rampDuration
 * seconds, then holds peakVU for the rest of the run without repeating.
 */
package com.eviware.loadui.impl.component.generators;

import com.eviware.loadui.api.component.ComponentContext;
import com.eviware.loadui.api.property.Property;

public class RampUpVU extends GeneratorVUBase
{

	private long rampLengthInMillis = 0;
	private float rampSlope = 0;
	private final Property<Long> baseVU;
	private final Property<Long> waitTime;
	private final Property<Long> rampDuration;
	private final Property<Long> peakVU;

	public RampUpVU( final ComponentContext context )
	{
		super( context );
		peakVU = context.createProperty( "peakVU", Long.class, 10 );
		baseVU = context.createProperty( "baseVU", Long.class, 0 );
		waitTime = context.createProperty( "waitTime", Long.class, 1000 );
		rampDuration = context.createProperty( "rampDuration", Long.class, 10 );
	}

	@Override
	protected long getVUMaximum()
	{
		return peakVU.getValue();
	}

	@Override
	protected long getWaitTime()
	{
		return waitTime.getValue();
	}

	@Override
	protected long calculateLoad( final long elapsedTimeInMillis )
	{
		if( !allowedGenerateVU() )
			return 0;

		rampLengthInMillis = rampDuration.getValue() * 1000;

		if( rampLengthInMillis != 0 && peakVU != null && baseVU != null )
		{
			// The slope is recomputed on every call, so property changes take effect at the next
			// update.
			rampSlope = ( peakVU.getValue() - baseVU.getValue() ) / ( 1.0f * rampLengthInMillis );
		}

		// With a base of 0, a peak of 10 and a duration of 10, the slope is 0.001 per ms. At 4300
		// ms this gives round(4.3) = 4; from 10000 ms on, it returns 10.
		if( elapsedTimeInMillis < rampLengthInMillis )
			return Math.round( rampSlope * elapsedTimeInMillis + baseVU.getValue() );
		else
			return peakVU.getValue();
	}
}
