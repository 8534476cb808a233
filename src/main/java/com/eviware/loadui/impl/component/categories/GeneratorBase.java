package com.eviware.loadui.impl.component.categories;

import com.eviware.loadui.api.component.ComponentContext;
import com.eviware.loadui.api.terminal.InputTerminal;
import com.eviware.loadui.api.terminal.OutputTerminal;
import com.eviware.loadui.api.terminal.TerminalMessage;

import java.util.concurrent.ScheduledExecutorService;

/**
 * A load generator: each trigger sends one message on the "trigger" output, which starts one
 * virtual user run. A finished run comes back as a message on the "sampleCount" input.
 */
public abstract class GeneratorBase
{
	public static final String TRIGGER_TERMINAL = "trigger";
	public static final String SAMPLE_COUNT_TERMINAL = "sampleCount";
	/**
	 * The message key of the milliseconds that the triggered user waits before it runs.
	 */
	public static final String DELAY = "delay";

	protected final ComponentContext context;
	protected final InputTerminal sampleCount;
	protected final OutputTerminal triggerTerminal;
	/**
	 * When the load started, or -1 while no load is generated.
	 */
	protected long startTime = -1;
	private volatile boolean running;

	public GeneratorBase( final ComponentContext context )
	{
		this.context = context;
		triggerTerminal = context.createOutput( TRIGGER_TERMINAL );
		sampleCount = context.createInput( SAMPLE_COUNT_TERMINAL );
	}

	/**
	 * The most virtual users that this generator asks for at one time; 0 where the generator sets
	 * a rate rather than a number of users.
	 */
	protected long getVUMaximum()
	{
		return 0;
	}

	/**
	 * Starts or stops generating; called by the engine when the test starts and stops.
	 */
	public final void setRunning( boolean running )
	{
		if( running )
			start();
		else
			stop();
	}

	protected void start()
	{
		startTime = -1;
		running = true;
	}

	protected void stop()
	{
		running = false;
		startTime = -1;
	}

	protected boolean allowedGenerateVU()
	{
		return running;
	}

	protected ScheduledExecutorService getExecutor()
	{
		return context.getExecutor();
	}

	protected void trigger()
	{
		trigger( null );
	}

	protected void trigger( final Long delayInMillis )
	{
		TerminalMessage message = context.newMessage();
		if( delayInMillis != null )
			message.put( DELAY, delayInMillis );
		context.send( triggerTerminal, message );
	}

	public void onTerminalMessage( final OutputTerminal output, final InputTerminal input, final TerminalMessage message )
	{
	}
}
