/*
 * Keeps the number of running virtual users near a target from calculateLoad. Every 250 ms a task
 * sets or clears startTime and calls updateVU. updateVU stores the target minus currentVus in
 * differenceFromTargetLoad and starts users to cover a shortfall. Each started user increments
 * currentVus and calls trigger. A message on sampleCount counts a user down: a pending surplus is
 * absorbed by not replacing that user, otherwise a replacement is started.
 * differenceFromTargetLoad doubles as the lock guarding these counters.
 */
package com.eviware.loadui.impl.component.generators;

import com.eviware.loadui.api.base.AbsoluteTime;
import com.eviware.loadui.api.component.ComponentContext;
import com.eviware.loadui.api.terminal.InputTerminal;
import com.eviware.loadui.api.terminal.OutputTerminal;
import com.eviware.loadui.api.terminal.TerminalMessage;
import com.eviware.loadui.impl.component.categories.GeneratorBase;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class GeneratorVUBase extends GeneratorBase
{
	protected final AtomicInteger differenceFromTargetLoad = new AtomicInteger( 0 );
	protected final AtomicInteger currentVus = new AtomicInteger( 0 );
	private Future loadUpdateFuture = null;

	public GeneratorVUBase( final ComponentContext context )
	{
		super( context );
	}

	protected abstract long getWaitTime();

	protected abstract long calculateLoad( long elapsedTimeInMillis );

	protected void updateVU()
	{
		synchronized( differenceFromTargetLoad )
		{
			long currentTargetVU = 0;
			if( allowedGenerateVU() )
			{
				currentTargetVU = calculateLoad( AbsoluteTime.currentTimeMillis() - startTime );

				// Negative loads from subclasses are clamped, so the target is never below zero.
				currentTargetVU = Math.max( 0, currentTargetVU );
			}

			// With a target of 10 and 7 running, the difference is 3 and three users start. With a
			// target of 5 and 8 running, it is −3: no user is stopped, but the next three
			// completions are not replaced.
			differenceFromTargetLoad.set( (int)( currentTargetVU - currentVus.get() ) );
			if( differenceFromTargetLoad.get() > 0 )
				addVUtoCorrectLoad();
		}
	}

	@Override
	protected void start()
	{
		super.start();
		currentVus.set( 0 );
		if( loadUpdateFuture != null )
		{
			// The previous update task is cancelled first so that repeated starts do not leave two
			// tasks running.
			loadUpdateFuture.cancel( true );
		}
		loadUpdateFuture = getExecutor().scheduleAtFixedRate( new Runnable()
		{

			@Override
			public void run()
			{
				if( allowedGenerateVU() )
				{
					if( startTime == -1 )
						startTime = AbsoluteTime.currentTimeMillis();
				}
				else
				{
					startTime = -1;
				}
				updateVU();

			}
		}, 250, 250, TimeUnit.MILLISECONDS );
	}

	@Override
	protected void stop()
	{
		super.stop();
		if( loadUpdateFuture != null )
		{
			loadUpdateFuture.cancel( true );
		}
		currentVus.set( 0 );
	}

	protected void addVUtoCorrectLoad()
	{

		if( allowedGenerateVU() )
		{
			synchronized( differenceFromTargetLoad )
			{
				if( differenceFromTargetLoad.get() > 0 )
				{
					// startVU does not change the difference, so this starts exactly that many
					// users. The reset below stops the same shortfall from being filled twice.
					for( int i = 0; i < differenceFromTargetLoad.get(); i++ )
						startVU();
				}
				differenceFromTargetLoad.set( 0 );
			}
		}
	}

	protected void startVU()
	{
		if( allowedGenerateVU() )
		{
			synchronized( differenceFromTargetLoad )
			{
				currentVus.incrementAndGet();
			}
			// A negative wait is treated as zero, and a zero wait calls trigger with null instead
			// of a delay.
			long waitTimeInMillis = Math.max( getWaitTime(), 0 );
			if( waitTimeInMillis == 0 )
				trigger( null );
			else
				trigger( waitTimeInMillis );
		}
	}

	@Override
	public void onTerminalMessage( final OutputTerminal output, final InputTerminal input,
			final TerminalMessage message )
	{
		super.onTerminalMessage( output, input, message );

		if( input == sampleCount )
		{
			currentVus.decrementAndGet();

			boolean waitBeforeAdding = false;
			synchronized( differenceFromTargetLoad )
			{
				// A surplus is worked off one completion at a time by skipping the replacement and
				// moving the difference toward zero.
				if( differenceFromTargetLoad.get() < 0 )
				{
					waitBeforeAdding = true;
					differenceFromTargetLoad.incrementAndGet();
				}
				else
					addVUtoCorrectLoad();

			}
			// Each finished user is replaced, after any shortfall has already been covered by
			// addVUtoCorrectLoad.
			if( !waitBeforeAdding )
				startVU();
		}
	}
}
