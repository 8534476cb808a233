// Stand-in for the load engine's test run: for each scenario it drives the generator that the
// scenario's profile names, runs the scenario's targets once for each virtual user that the
// generator triggers, and fills the statistics, transaction log and execution from those runs.
package com.eviware.loadui.impl.engine;

import com.eviware.loadui.api.execution.Phase;
import com.eviware.loadui.api.execution.TestExecution;
import com.eviware.loadui.impl.execution.TestRunnerImpl;

import com.eviware.loadui.api.events.command.transactionLog.TransactionLogMessage;
import com.eviware.loadui.api.events.notify.assertion.AssertionsStateChangeNotification;
import com.eviware.loadui.api.events.notify.test.ExecutionStatistic;
import com.eviware.loadui.api.terminal.InputTerminal;
import com.eviware.loadui.api.terminal.OutputTerminal;
import com.eviware.loadui.api.terminal.TerminalMessage;
import com.eviware.loadui.impl.component.categories.GeneratorBase;
import com.eviware.loadui.impl.component.generators.BurstVU;
import com.eviware.loadui.impl.component.generators.GeneratorVUBase;
import com.eviware.loadui.impl.component.generators.RampSequenceRate;
import com.eviware.loadui.impl.component.generators.RampUpVU;
import com.welvitro.load.facade.LoadDistributionType;
import com.welvitro.load.facade.LoadFlowContolItem;
import com.welvitro.load.facade.LoadProfile;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStepResult;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.load.facade.impl.flow.LoadLoopFlowControlItem;
import com.welvitro.load.facade.impl.profiles.BurstVUProfile;
import com.welvitro.load.facade.impl.profiles.FixedVUProfile;
import com.welvitro.load.facade.impl.profiles.RampSequenceRateProfile;
import com.welvitro.load.facade.impl.profiles.RampSequenceVUProfile;
import com.welvitro.load.facade.impl.profiles.RampUpVUProfile;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.ready.core.ReadyApiCoreModule;
import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import org.apache.log4j.Logger;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class LoadTestRun
{
	private static final Logger log = Logger.getLogger( LoadTestRun.class );
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern( "HH:mm:ss.SSS" ).withZone(
			ZoneId.systemDefault() );

	private final LoadTestFacadeImpl facade;
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool( 4 );
	private final ExecutorService users = Executors.newCachedThreadPool();
	private final List<ScenarioRun> scenarioRuns = new ArrayList<>();
	private final Map<String, Object> context = new ConcurrentHashMap<>();
	private final ExecutionImpl execution;
	private final long startTime = System.currentTimeMillis();
	private final AtomicBoolean stopping = new AtomicBoolean();
	private final AtomicLong runningUsers = new AtomicLong();
	private final CountDownLatch completed = new CountDownLatch( 1 );
	private final TestExecution testExecution = this::getProjectItem;

	LoadTestRun( LoadTestFacadeImpl facade )
	{
		this.facade = facade;
		execution = new ExecutionImpl( facade.getTitle() + " run " + ( facade.getExecutions().size() + 1 ), startTime );
	}

	ExecutionImpl getExecution()
	{
		return execution;
	}

	void start()
	{
		TestRunnerImpl.INSTANCE.runPhase( testExecution, Phase.PRE_START );
		runScript( facade.getSetupScript() );
		boolean passed = false;
		for( Object assertion : facade.getAssertions() )
			passed |= ( (LoadAssertionImpl)assertion ).reset();
		if( passed )
			ReadyApiCoreModule.getEventBus().post( new AssertionsStateChangeNotification( facade.getProjectId() ) );
		List<?> scenarios = facade.getScenarios();
		long rate = facade.getProjectItem().getRate();
		if( facade.getProjectItem().getLoadDistributionType() == LoadDistributionType.SPLIT_EVENLY && !scenarios.isEmpty() )
			rate = Math.max( 1, rate / scenarios.size() );
		for( Object scenario : scenarios )
			scenarioRuns.add( new ScenarioRun( (LoadScenarioImpl)scenario, rate ) );
		for( ScenarioRun run : scenarioRuns )
			run.generator.setRunning( true );
		TestRunnerImpl.INSTANCE.runPhase( testExecution, Phase.POST_START );
		executor.scheduleAtFixedRate( this::sample, 1000, 1000, TimeUnit.MILLISECONDS );
		long duration = facade.getDuration();
		if( duration > 0 )
			executor.schedule( facade::stopTest, duration, TimeUnit.SECONDS );
	}

	/**
	 * Stops the generators and finishes the run once its users are done; false if it was stopping.
	 */
	boolean stop()
	{
		if( !stopping.compareAndSet( false, true ) )
			return false;
		TestRunnerImpl.INSTANCE.runPhase( testExecution, Phase.PRE_STOP );
		for( ScenarioRun run : scenarioRuns )
			run.generator.setRunning( false );
		new Thread( this::finish, "load-test-finish" ).start();
		return true;
	}

	boolean awaitCompletion( long timeoutMillis ) throws InterruptedException
	{
		return completed.await( timeoutMillis, TimeUnit.MILLISECONDS );
	}

	private void finish()
	{
		try
		{
			users.shutdown();
			users.awaitTermination( 60, TimeUnit.SECONDS );
			TestRunnerImpl.INSTANCE.runPhase( testExecution, Phase.POST_STOP );
			executor.shutdownNow();
			sample();
			runScript( facade.getTeardownScript() );
			Stats total = new Stats();
			for( ScenarioRun run : scenarioRuns )
				total.addAll( run.stats );
			Map<String, Object> totals = new HashMap<>();
			totals.put( "requests", total.count );
			totals.put( "failures", total.failures );
			totals.put( "bytes", total.bytes );
			totals.put( "avgTimeTaken", total.average() );
			totals.put( "minTimeTaken", total.count == 0 ? 0 : total.min );
			totals.put( "maxTimeTaken", total.max );
			execution.finish( System.currentTimeMillis(), totals );
		}
		catch( InterruptedException e )
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			facade.onRunCompleted();
			completed.countDown();
		}
	}

	private void runScript( String script )
	{
		if( script == null || script.trim().isEmpty() )
			return;
		Binding binding = new Binding();
		binding.setVariable( "log", log );
		binding.setVariable( "context", context );
		try
		{
			new GroovyShell( binding ).evaluate( script );
		}
		catch( RuntimeException e )
		{
			log.error( "Load test script failed", e );
		}
	}

	/**
	 * Adds one ExecutionStatistic of the last second to the run's and the facade's statistics, and
	 * checks the assertions on it.
	 */
	private synchronized void sample()
	{
		int size = scenarioRuns.size() + 1;
		long[][] values = new long[10][size];
		Stats all = new Stats();
		Stats allInterval = new Stats();
		long allQueued = 0;
		for( int i = 1; i < size; i++ )
		{
			ScenarioRun run = scenarioRuns.get( i - 1 );
			Stats interval = run.stats.takeInterval();
			fill( values, i, run.stats, interval, run.queued.get() );
			all.addAll( run.stats );
			allInterval.addAll( interval );
			allQueued += run.queued.get();
		}
		fill( values, 0, all, allInterval, allQueued );
		ExecutionStatistic statistic = new ExecutionStatistic( System.currentTimeMillis() - startTime, values[0], values[1],
				values[2], values[3], values[4], values[5], values[6], values[7], values[8], values[9] );
		execution.getSamples().add( statistic );
		facade.getStatistics().add( statistic );
		boolean failed = false;
		for( Object assertion : facade.getAssertions() )
			failed |= ( (LoadAssertionImpl)assertion ).check( execution, statistic.getTime() );
		if( failed )
			ReadyApiCoreModule.getEventBus().post( new AssertionsStateChangeNotification( facade.getProjectId() ) );
	}

	private static void fill( long[][] values, int i, Stats total, Stats interval, long queued )
	{
		values[0][i] = total.last;
		values[1][i] = total.average();
		values[2][i] = total.count == 0 ? 0 : total.min;
		values[3][i] = total.max;
		values[4][i] = interval.vuStarts;
		values[5][i] = total.failures;
		values[6][i] = interval.count;
		values[7][i] = interval.bytes;
		values[8][i] = queued;
		values[9][i] = interval.failures;
	}

	/**
	 * Runs a target once and returns the bytes it received, putting the last HTTP status in the row; a
	 * failed run throws.
	 */
	private long runTarget( LoadTarget target, Map<String, Object> row ) throws Exception
	{
		if( !( target instanceof TestCaseLoadTarget ) )
			throw new IllegalArgumentException( "No runner for target " + target.getId() );
		TestCaseLoadTarget testCaseTarget = (TestCaseLoadTarget)target;
		WsdlTestCaseRunner runner = testCaseTarget.getTestCase().run( new StringToObjectMap(), false );
		long bytes = 0;
		for( TestStepResult result : runner.getResults() )
			if( result instanceof WsdlTestRequestStepResult && ( (WsdlTestRequestStepResult)result ).hasResponse() )
			{
				bytes += ( (WsdlTestRequestStepResult)result ).getResponseContent().length();
				row.put( TransactionLogMessage.FAKE_STATUS_COLUMN_ID,
						(long)( (WsdlTestRequestStepResult)result ).getResponseStatusCode() );
			}
		if( runner.getStatus() != TestRunner.Status.FINISHED )
			throw new IllegalStateException( "Test case " + testCaseTarget.getTestCase().getName() + " "
					+ runner.getStatus() + ": " + runner.getReason() );
		return bytes;
	}

	private final class ScenarioRun
	{
		private final LoadScenarioImpl scenario;
		private final ComponentContextImpl componentContext;
		private final GeneratorBase generator;
		private final Stats stats = new Stats();
		private final AtomicLong queued = new AtomicLong();

		ScenarioRun( LoadScenarioImpl scenario, long rate )
		{
			this.scenario = scenario;
			componentContext = new ComponentContextImpl( executor, this::onTrigger );
			generator = createGenerator( scenario.getLoadProfile(), rate );
		}

		private GeneratorBase createGenerator( LoadProfile profile, long rate )
		{
			if( profile instanceof BurstVUProfile )
			{
				BurstVUProfile burst = (BurstVUProfile)profile;
				BurstVU generator = new BurstVU( componentContext );
				set( "baseVU", burst.getBaseVU() );
				set( "burstVU", burst.getBurstVU() );
				set( "baseDuration", burst.getBaseDuration() );
				set( "burstDuration", burst.getBurstDuration() );
				set( "waitTime", burst.getWaitTime() );
				return generator;
			}
			if( profile instanceof RampSequenceRateProfile )
			{
				RampSequenceRateProfile ramp = (RampSequenceRateProfile)profile;
				RampSequenceRate generator = new RampSequenceRate( componentContext );
				set( "baseArrivingUsers", ramp.getBaseVU() );
				set( "peakArrivingUsers", rate );
				set( "rampDuration", ramp.getRampDuration() );
				set( "peakDuration", ramp.getPeakDuration() );
				return generator;
			}
			if( profile instanceof RampSequenceVUProfile )
			{
				RampSequenceVUProfile ramp = (RampSequenceVUProfile)profile;
				return new RampSequenceVU( componentContext, ramp, rate );
			}
			RampUpVU generator = new RampUpVU( componentContext );
			set( "peakVU", rate );
			if( profile instanceof RampUpVUProfile )
			{
				set( "rampDuration", ( (RampUpVUProfile)profile ).getRampDuration() );
				set( "waitTime", ( (RampUpVUProfile)profile ).getWaitTime() );
			}
			else
			{
				// a fixed number of users: no ramp
				set( "baseVU", rate );
				set( "rampDuration", 0 );
				set( "waitTime", ( (FixedVUProfile)profile ).getInterval() );
			}
			return generator;
		}

		private void set( String key, Object value )
		{
			componentContext.getProperty( key ).setValue( value );
		}

		private void onTrigger( OutputTerminal terminal, TerminalMessage message )
		{
			if( stopping.get() )
				return;
			Object delay = message.get( GeneratorBase.DELAY );
			long triggerTime = System.currentTimeMillis();
			executor.schedule( () -> {
				try
				{
					queued.incrementAndGet();
					users.execute( () -> runUser( terminal, triggerTime ) );
				}
				catch( RejectedExecutionException e )
				{
					queued.decrementAndGet();
				}
			}, delay instanceof Number ? ( (Number)delay ).longValue() : 0, TimeUnit.MILLISECONDS );
		}

		private void runUser( OutputTerminal terminal, long triggerTime )
		{
			queued.decrementAndGet();
			runningUsers.incrementAndGet();
			stats.vuStarted();
			List<LoadTarget> targets = scenario.getLoadTargets();
			Map<LoadLoopFlowControlItem, Long> loopRuns = new HashMap<>();
			for( int i = 0; i < targets.size(); i++ )
			{
				LoadTarget target = targets.get( i );
				runOnce( target, triggerTime );
				for( LoadFlowContolItem item : scenario.getFlowContols() )
				{
					LoadLoopFlowControlItem loop = (LoadLoopFlowControlItem)item;
					int start = targets.indexOf( loop.getInitialTarget() );
					if( !loop.isDisabled() && loop.getFinalTarget() == target && start >= 0 && start <= i
							&& loopRuns.merge( loop, 1L, Long::sum ) < loop.getLoopCount() )
					{
						i = start - 1;
						break;
					}
				}
			}
			runningUsers.decrementAndGet();
			if( !stopping.get() )
			{
				InputTerminal sampleCount = componentContext.getInput( GeneratorBase.SAMPLE_COUNT_TERMINAL );
				generator.onTerminalMessage( terminal, sampleCount, componentContext.newMessage() );
			}
		}

		private void runOnce( LoadTarget target, long triggerTime )
		{
			Map<String, Object> row = new HashMap<>();
			long start = System.currentTimeMillis();
			long bytes = 0;
			String status = "OK";
			try
			{
				bytes = runTarget( target, row );
			}
			catch( Exception e )
			{
				status = "FAILED";
				log.debug( "Target " + target.getId() + " failed: " + e.getMessage() );
			}
			long end = System.currentTimeMillis();
			if( target instanceof TestCaseLoadTarget && ( (TestCaseLoadTarget)target ).getThinkTime() > 0 )
				sleep( ( (TestCaseLoadTarget)target ).getThinkTime() );
			// runs that start during the warm-up are logged but not counted
			if( start - startTime >= facade.getProjectItem().getHeatUpTime() * 1000 )
				stats.add( end - start, bytes, !"OK".equals( status ) );
			row.put( TransactionLogMessage.ID, target instanceof TestCaseLoadTarget ? ( (TestCaseLoadTarget)target )
					.getTestCase().getName() : target.getId() );
			row.put( TransactionLogMessage.TRIGGER_TIMESTAMP, TIME_FORMAT.format( Instant.ofEpochMilli( triggerTime ) ) );
			row.put( TransactionLogMessage.TIMESTAMP, TIME_FORMAT.format( Instant.ofEpochMilli( start ) ) );
			row.put( TransactionLogMessage.STATUS, status );
			row.put( TransactionLogMessage.TIME_TAKEN, end - start );
			row.put( TransactionLogMessage.WAIT_TIME, start - triggerTime );
			row.put( TransactionLogMessage.BYTES, bytes );
			row.put( TransactionLogMessage.CURRENTLY_RUNNING, runningUsers.get() );
			facade.getTransactionTable().add( row );
		}
	}

	private static void sleep( long millis )
	{
		try
		{
			Thread.sleep( millis );
		}
		catch( InterruptedException e )
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Users ramping from the base level up to the rate, holding it and ramping down, repeated.
	 */
	private static final class RampSequenceVU extends GeneratorVUBase
	{
		private final RampSequenceVUProfile profile;
		private final long peak;

		RampSequenceVU( ComponentContextImpl context, RampSequenceVUProfile profile, long peak )
		{
			super( context );
			this.profile = profile;
			this.peak = peak;
		}

		@Override
		protected long getVUMaximum()
		{
			return peak;
		}

		@Override
		protected long getWaitTime()
		{
			return profile.getWaitTime();
		}

		@Override
		protected long calculateLoad( long elapsed )
		{
			long up = profile.getRampUpDuration() * 1000;
			long hold = profile.getPeakDuration() * 1000;
			long down = profile.getRampDownDuration() * 1000;
			long base = profile.getBaseVU();
			if( up + hold + down == 0 )
				return peak;
			long t = elapsed % ( up + hold + down );
			if( t < up )
				return base + ( peak - base ) * t / up;
			if( t < up + hold )
				return peak;
			return peak - ( peak - base ) * ( t - up - hold ) / Math.max( 1, down );
		}
	}

	private static final class Stats
	{
		private long count;
		private long failures;
		private long bytes;
		private long timeSum;
		private long min = Long.MAX_VALUE;
		private long max;
		private long last;
		private long vuStarts;
		private Stats interval = null;

		synchronized void add( long timeTaken, long received, boolean failed )
		{
			record( timeTaken, received, failed );
			interval().record( timeTaken, received, failed );
		}

		private void record( long timeTaken, long received, boolean failed )
		{
			count++;
			bytes += received;
			timeSum += timeTaken;
			min = Math.min( min, timeTaken );
			max = Math.max( max, timeTaken );
			last = timeTaken;
			if( failed )
				failures++;
		}

		synchronized void vuStarted()
		{
			vuStarts++;
			interval().vuStarts++;
		}

		private Stats interval()
		{
			if( interval == null )
				interval = new Stats();
			return interval;
		}

		/**
		 * What was added since the last call.
		 */
		synchronized Stats takeInterval()
		{
			Stats taken = interval();
			interval = null;
			return taken;
		}

		synchronized void addAll( Stats other )
		{
			synchronized( other )
			{
				count += other.count;
				failures += other.failures;
				bytes += other.bytes;
				timeSum += other.timeSum;
				min = Math.min( min, other.min );
				max = Math.max( max, other.max );
				last = Math.max( last, other.last );
				vuStarts += other.vuStarts;
			}
		}

		long average()
		{
			return count == 0 ? 0 : timeSum / count;
		}
	}

	private LoadProjectItem getProjectItem()
	{
		return facade.getProjectItem();
	}

	/**
	 * Stops the run without waiting for the virtual users that are still running.
	 */
	void abort()
	{
		stop();
		users.shutdownNow();
	}
}
