package com.eviware.loadui.impl.component.generators;

import com.eviware.loadui.api.terminal.OutputTerminal;
import com.eviware.loadui.api.terminal.TerminalMessage;
import com.eviware.loadui.impl.engine.ComponentContextImpl;
import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GeneratorLoadTest
{
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool( 2 );
	private final List<TerminalMessage> triggers = new CopyOnWriteArrayList<>();
	private final ComponentContextImpl context = new ComponentContextImpl( executor,
			( OutputTerminal terminal, TerminalMessage message ) -> triggers.add( message ) );

	@After
	public void shutDown()
	{
		executor.shutdownNow();
	}

	@Test
	public void burstAlternatesBaseAndBurstUsers()
	{
		BurstVU burst = new BurstVU( context );
		assertEquals( 0, burst.calculateLoad( 6000 ) );
		burst.setRunning( true );
		assertEquals( 5, burst.calculateLoad( 4999 ) );
		assertEquals( 10, burst.calculateLoad( 5000 ) );
		assertEquals( 5, burst.calculateLoad( 17000 ) );
		assertEquals( 10, burst.calculateLoad( 26000 ) );
		context.getProperty( "baseDuration" ).setValue( 1 );
		assertEquals( 10, burst.calculateLoad( 1000 ) );
		context.getProperty( "baseDuration" ).setValue( 0 );
		context.getProperty( "burstDuration" ).setValue( 0 );
		assertEquals( 5, burst.calculateLoad( 1000 ) );
	}

	@Test
	public void rampUpClimbsToPeakAndHolds()
	{
		RampUpVU ramp = new RampUpVU( context );
		ramp.setRunning( true );
		assertEquals( 0, ramp.calculateLoad( 0 ) );
		assertEquals( 3, ramp.calculateLoad( 2500 ) );
		assertEquals( 10, ramp.calculateLoad( 10000 ) );
		assertEquals( 10, ramp.calculateLoad( 60000 ) );
	}

	@Test
	public void rampSequenceRateCyclesAndSurvivesZeroDurations()
	{
		RampSequenceRate rate = new RampSequenceRate( context );
		rate.updateRampSlope();
		assertEquals( 0.005, rate.calculateVUInMS( 0 ), 1e-9 );
		assertEquals( 0.007, rate.calculateVUInMS( 4000 ), 1e-9 );
		assertEquals( 0.010, rate.calculateVUInMS( 15000 ), 1e-9 );
		assertEquals( 0.007, rate.calculateVUInMS( 26000 ), 1e-9 );
		assertEquals( 0.007, rate.calculateVUInMS( 34000 ), 1e-9 );
		context.getProperty( RampSequenceRate.PEAK_ARRIVING_USERS_UNIT ).setValue( "Min" );
		assertEquals( 10 / 60000.0, rate.calculateVUInMS( 15000 ), 1e-12 );
		context.getProperty( RampSequenceRate.RAMP_DURATION ).setValue( 0 );
		context.getProperty( RampSequenceRate.PEAK_DURATION ).setValue( 0 );
		assertEquals( 0.005, rate.calculateVUInMS( 1234 ), 1e-9 );
	}

	@Test
	public void virtualUsersAreStartedAndFinishedOnesReplaced() throws Exception
	{
		RampUpVU ramp = new RampUpVU( context );
		context.getProperty( "peakVU" ).setValue( 3 );
		context.getProperty( "rampDuration" ).setValue( 0 );
		ramp.setRunning( true );
		Thread.sleep( 800 );
		assertEquals( 3, triggers.size() );
		assertEquals( 1000L, triggers.get( 0 ).get( "delay" ) );
		ramp.onTerminalMessage( null, context.getInput( "sampleCount" ), context.newMessage() );
		assertEquals( 4, triggers.size() );
		ramp.setRunning( false );
		Thread.sleep( 400 );
		assertEquals( 4, triggers.size() );
	}

	@Test
	public void rateGeneratorTriggersArrivalsAtItsRate() throws Exception
	{
		RampSequenceRate rate = new RampSequenceRate( context );
		context.getProperty( RampSequenceRate.BASE_ARRIVING_USERS ).setValue( 20 );
		context.getProperty( RampSequenceRate.PEAK_ARRIVING_USERS ).setValue( 20 );
		rate.setRunning( true );
		Thread.sleep( 1100 );
		rate.setRunning( false );
		int count = triggers.size();
		assertTrue( "arrivals: " + count, count >= 15 && count <= 22 );
	}
}
