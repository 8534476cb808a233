/*
 * Produces an arrival rate per millisecond that repeats a cycle. The rate ramps linearly from the
 * base to the peak rate, holds the peak, then ramps back down to the base over the same length as
 * the ramp up. Each count and duration is paired with a unit string converted through
 * ComponentUtils.timeUnitToMs. The slope is cached in rampSlope and recomputed on start and
 * whenever a key in PROPERTY_KEYS changes value. calculateVUInMS, polled by GeneratorRateBase,
 * reads that cached slope.
 */
package com.eviware.loadui.impl.component.generators;

import com.eviware.loadui.api.component.ComponentContext;
import com.eviware.loadui.api.events.EventHandler;
import com.eviware.loadui.api.events.PropertyEvent;
import com.eviware.loadui.api.property.Property;
import com.eviware.loadui.impl.component.ComponentUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RampSequenceRate extends GeneratorRateBase
{
	static final String BASE_ARRIVING_USERS = "baseArrivingUsers";
	static final String BASE_ARRIVING_USERS_UNIT = "baseArrivingUsersUnit";
	static final String RAMP_DURATION = "rampDuration";
	static final String RAMP_DURATION_UNIT = "rampDurationUnit";
	static final String PEAK_ARRIVING_USERS = "peakArrivingUsers";
	static final String PEAK_ARRIVING_USERS_UNIT = "peakArrivingUsersUnit";
	static final String PEAK_DURATION = "peakDuration";
	static final String PEAK_DURATION_UNIT = "peakDurationUnit";

	/**
	 * Keys whose value changes recompute the slope; the unit keys are included because units also
	 * change the per-millisecond rates.
	 */
	static final Set<String> PROPERTY_KEYS;

	private final Property<Long> baseArrivingUsers;
	private final Property<Long> rampDuration;
	private final Property<String> rampDurationUnit;
	private final Property<Long> peakArrivingUsers;
	private final Property<String> peakArrivingUsersUnit;
	private final Property<Long> peakDuration;
	private final Property<String> peakDurationUnit;
	private final Property<String> baseArrivingUsersUnit;

	static
	{
		PROPERTY_KEYS = new HashSet<>( Arrays.asList( BASE_ARRIVING_USERS, BASE_ARRIVING_USERS_UNIT, RAMP_DURATION,
				RAMP_DURATION_UNIT, PEAK_ARRIVING_USERS, PEAK_ARRIVING_USERS_UNIT, PEAK_DURATION, PEAK_DURATION_UNIT ) );
	}

	static final String DEFAULT_UNIT = "Sec";

	/**
	 * Change in rate per millisecond of elapsed time during a ramp, written by updateRampSlope and
	 * read by calculateVUInMS.
	 */
	double rampSlope = 0;

	public RampSequenceRate( final ComponentContext context )
	{
		super( context );

		baseArrivingUsers = context.createProperty( BASE_ARRIVING_USERS, Long.class, 5 );
		baseArrivingUsersUnit = context.createProperty( BASE_ARRIVING_USERS_UNIT, String.class, DEFAULT_UNIT );

		rampDuration = context.createProperty( RAMP_DURATION, Long.class, 10 );
		rampDurationUnit = context.createProperty( RAMP_DURATION_UNIT, String.class, DEFAULT_UNIT );

		peakArrivingUsers = context.createProperty( PEAK_ARRIVING_USERS, Long.class, 10 );
		peakArrivingUsersUnit = context.createProperty( PEAK_ARRIVING_USERS_UNIT, String.class, DEFAULT_UNIT );

		peakDuration = context.createProperty( PEAK_DURATION, Long.class, 10 );
		peakDurationUnit = context.createProperty( PEAK_DURATION_UNIT, String.class, DEFAULT_UNIT );

		context.addEventListener( PropertyEvent.class, new EventHandler<PropertyEvent>()
		{
			@Override
			public void handleEvent( final PropertyEvent event )
			{
				if( event.getEvent().equals( PropertyEvent.Event.VALUE ) && PROPERTY_KEYS.contains( event.getKey() ) )
				{
					updateRampSlope();
				}
			}
		} );
	}

	@Override
	protected double calculateVUInMS( final long elapsedTimeInMillis )
	{

		long rampUpDurationInMillis = rampDuration.getValue() * ComponentUtils.timeUnitToMs( rampDurationUnit.getValue() );
		long peakDurationInMillis = peakDuration.getValue() * ComponentUtils.timeUnitToMs( peakDurationUnit.getValue() );
		long rampDownDurationInMillis = rampUpDurationInMillis; // same as ramp
																// up

		long totalDurationInMillis = rampUpDurationInMillis + peakDurationInMillis + rampDownDurationInMillis;

		// The base count is divided by its unit's length in milliseconds, so if that unit converts
		// to 1000 ms, 5 users gives 0.005 per ms.
		double baseArrivingUsersMS = baseArrivingUsers.getValue()
				/ (double)ComponentUtils.timeUnitToMs( baseArrivingUsersUnit.getValue() );
		// if all durations are zero, we just default to the base rate
		if( totalDurationInMillis == 0 )
			return baseArrivingUsersMS;
		// With a 10000 ms ramp and a 10000 ms peak, the cycle is 30000 ms. An elapsed time of
		// 35000 gives 5000, which falls in the ramp up. An elapsed time of 25000 falls in the ramp
		// down, where 30000 − 25000 = 5000 gives the same rate, mirroring the ramp up.
		double timePoint = elapsedTimeInMillis % totalDurationInMillis;
		if( timePoint < rampUpDurationInMillis )
		{
			// we're in the ramp up part
			return baseArrivingUsersMS + rampSlope * timePoint;
		}
		else
		{
			if( timePoint < rampUpDurationInMillis + peakDurationInMillis )
			{

				// we're in the peak part
				return peakArrivingUsers.getValue()
						/ (double)ComponentUtils.timeUnitToMs( peakArrivingUsersUnit.getValue() );
			}
			else
			{
				// we're in the ramp down part
				return baseArrivingUsersMS + rampSlope * ( totalDurationInMillis - timePoint );

			}
		}
	}

	void updateRampSlope()
	{
		// The slope is the rate difference divided by the ramp length in milliseconds. A base of
		// 0.005 and a peak of 0.01 per ms over 10000 ms gives 5e-7, so the ramp reaches the peak
		// rate exactly at its end.
		rampSlope = ( ( peakArrivingUsers.getValue() / (double)ComponentUtils.timeUnitToMs( peakArrivingUsersUnit
				.getValue() ) ) - ( baseArrivingUsers.getValue() / (double)ComponentUtils
				.timeUnitToMs( baseArrivingUsersUnit.getValue() ) ) )
				/ ( rampDuration.getValue() * ComponentUtils.timeUnitToMs( rampDurationUnit.getValue() ) );
	}

	@Override
	protected void start()
	{
		// The slope is refreshed before polling starts, so the first rate computed uses the
		// current property values.
		updateRampSlope();
		super.start();
	}
}
