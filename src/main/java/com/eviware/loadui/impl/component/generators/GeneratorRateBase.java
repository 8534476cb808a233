/*
 * Turns a rate in arrivals per millisecond, supplied by subclasses through calculateVUInMS, into
 * periodic trigger() calls. scheduleRateUpdate starts a polling task that runs every 250 ms after
 * a 100 ms delay. While generation is allowed, it fixes startTime on the first tick, recomputes
 * the rate, and reschedules the trigger task when the rate changes. Otherwise it resets startTime
 * to -1 and stops the trigger. triggerFuture and currentRate are shared between the polling task
 * and the scheduling methods.
 */
package com.eviware.loadui.impl.component.generators;

import com.eviware.loadui.api.base.AbsoluteTime;
import com.eviware.loadui.api.component.ComponentContext;
import com.eviware.loadui.impl.component.categories.GeneratorBase;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class GeneratorRateBase extends GeneratorBase
{
	private Future rateUpdateFuture = null;

	private ScheduledFuture triggerFuture = null;
	private double currentRate;

	public GeneratorRateBase( final ComponentContext context )
	{
		super( context );
	}

	protected abstract double calculateVUInMS( long elapsedTimeInMillis );

	void scheduleRateUpdate()
	{
		if( rateUpdateFuture != null )
		{
			rateUpdateFuture.cancel( true );
		}
		if( triggerFuture != null )
		{
			triggerFuture.cancel( true );
		}
		// Zeroing the rate makes the next updateRate see any nonzero rate as a change and schedule
		// a trigger.
		currentRate = 0;
		rateUpdateFuture = getExecutor().scheduleAtFixedRate( new Runnable()
		{

			@Override
			public void run()
			{
				if( allowedGenerateVU() )
				{
					if( startTime == -1 )
						startTime = AbsoluteTime.currentTimeMillis();

					updateRate();

					// If the rate is unchanged but the trigger was stopped while generation was
					// disallowed, this restarts it.
					if( triggerFuture == null )
					{
						scheduleTrigger( 0 );
					}
				}
				else
				{
					startTime = -1;
					stopTrigger();
				}
			}
		}, 100, 250, TimeUnit.MILLISECONDS );
	}

	private void updateRate()
	{
		double newRate = calculateVUInMS( AbsoluteTime.currentTimeMillis() - startTime );
		if( currentRate != newRate )
		{
			double delay = 0;
			// The offset is the old period in microseconds minus the time left before the old
			// trigger's next run. For example, at 0.01 per ms the period is 100000 µs; with 40000
			// µs left the offset is 60000. At a new rate of 0.02 per ms, the first firing is
			// max(0, 50000 − 60000) = 0.
			if( currentRate != 0 && triggerFuture != null && !triggerFuture.isCancelled() )
			{
				delay = 1000.0 / currentRate - triggerFuture.getDelay( TimeUnit.MICROSECONDS );
			}
			currentRate = newRate;
			scheduleTrigger( Math.round( delay ) );
		}
	}

	private void stopTrigger()
	{
		if( triggerFuture != null )
		{
			triggerFuture.cancel( true );
			triggerFuture = null;
		}
	}

	private void scheduleTrigger( final long delayOffset )
	{
		stopTrigger();
		// A zero rate or disallowed generation leaves triggerFuture null, so the polling task
		// retries on its next tick.
		if( allowedGenerateVU() && currentRate > 0.0 )
		{
			// period in microseconds, since the rate is per millisecond
			Double d = 1000.0 / currentRate;
			Double d1 = Math.max( 0d, d - delayOffset );
			triggerFuture = getExecutor().scheduleAtFixedRate( new Runnable()
			{
				@Override
				public void run()
				{
					trigger();
				}
			}, Math.round( d1 ), Math.round( d ), TimeUnit.MICROSECONDS );
		}
	}

	@Override
	protected void start()
	{
		super.start();
		scheduleRateUpdate();
	}

	@Override
	protected void stop()
	{
		// Both futures are nulled so that a later start schedules fresh tasks instead of
		// cancelling stale ones.
		super.stop();
		if( rateUpdateFuture != null )
		{
			rateUpdateFuture.cancel( true );
			rateUpdateFuture = null;
		}
		if( triggerFuture != null )
		{
			triggerFuture.cancel( true );
			triggerFuture = null;
		}
	}
}
