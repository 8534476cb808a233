/*
 * Alternates the target number of concurrent virtual users between a base level and a burst level
 * in a repeating cycle, with durations entered in seconds. The constructor creates the properties
 * and hooks value events so that the cached millisecond lengths are recomputed by updateDurations.
 * calculateLoad is called by the GeneratorVUBase update loop and reads those cached lengths. It
 * picks base or burst from where the elapsed time falls inside one base-plus-burst cycle.
 */
package com.eviware.loadui.impl.component.generators;

import com.eviware.loadui.api.component.ComponentContext;
import com.eviware.loadui.api.events.EventHandler;
import com.eviware.loadui.api.events.PropertyEvent;
import com.eviware.loadui.api.property.Property;

import java.util.concurrent.atomic.AtomicLong;

public class BurstVU extends GeneratorVUBase
{
	private final Property<Long> baseVU;
	private final Property<Long> burstVU;
	private final Property<Long> baseDuration;
	private final Property<Long> burstDuration;
	private final Property<Long> waitTime;

	/**
	 * Cached millisecond lengths written by updateDurations and read by calculateLoad, so the
	 * properties are not converted on every load calculation.
	 */
	private AtomicLong baseDurationInMillis = new AtomicLong( 0l );
	private AtomicLong burstDurationInMillis = new AtomicLong( 0l );

	public BurstVU( final ComponentContext context )
	{
		super( context );
		baseVU = context.createProperty( "baseVU", Long.class, 5 );
		burstVU = context.createProperty( "burstVU", Long.class, 10 );
		baseDuration = context.createProperty( "baseDuration", Long.class, 5 );
		// The handler does not check the event key, so any value event from this property's owner
		// triggers a recomputation, not only changes to baseDuration.
		baseDuration.getOwner().addEventListener( PropertyEvent.class, new EventHandler<PropertyEvent>()
		{
			@Override
			public void handleEvent( PropertyEvent event )
			{
				if( PropertyEvent.Event.VALUE == event.getEvent() )
					updateDurations();
			}
		} );
		burstDuration = context.createProperty( "burstDuration", Long.class, 10 );
		burstDuration.getOwner().addEventListener( PropertyEvent.class, new EventHandler<PropertyEvent>()
		{
			@Override
			public void handleEvent( PropertyEvent event )
			{
				if( PropertyEvent.Event.VALUE == event.getEvent() )
					updateDurations();
			}
		} );
		waitTime = context.createProperty( "waitTime", Long.class, 1000l );
		// The listeners fire only on later changes, so the cached lengths are filled once here
		// from the initial property values.
		updateDurations();
	}

	public Property<Long> getBaseVU()
	{
		return baseVU;
	}

	public Property<Long> getBurstVU()
	{
		return burstVU;
	}

	@Override
	protected long getVUMaximum()
	{
		// The burst level is reported as the maximum because calculateLoad never returns more than
		// baseVU or burstVU.
		return burstVU.getValue();
	}

	protected void updateDurations()
	{
		// Seconds to milliseconds: a baseDuration of 5 is stored as 5000.
		baseDurationInMillis.set( baseDuration.getValue() * 1000 );
		burstDurationInMillis.set( burstDuration.getValue() * 1000 );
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
		long baseDurationMillis = 0;
		long totalDurationMillis = 0;
		synchronized( baseDurationInMillis )
		{
			synchronized( burstDurationInMillis )
			{
				baseDurationMillis = baseDurationInMillis.get();
				totalDurationMillis = baseDurationMillis + burstDurationInMillis.get();
			}
		}
		// if set to zero, we just default to the base amount
		if( totalDurationMillis == 0l )
			return baseVU.getValue();
		// Each cycle starts with the base period. With base 5 s and burst 10 s the total is 15000;
		// an elapsed time of 17000 gives 2000, which is below 5000, so base is returned. An
		// elapsed time of 26000 gives 11000, so burst is returned.
		long testCycle = elapsedTimeInMillis % totalDurationMillis;
		if( testCycle >= baseDurationMillis )
			return burstVU.getValue();
		else
			return baseVU.getValue();
	}
}
