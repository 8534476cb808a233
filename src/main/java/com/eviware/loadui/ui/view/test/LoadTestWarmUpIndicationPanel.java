/*
 * Shows a hidden notification panel while a load test warms up and hides it again when the warm-up
 * ends. startIndication stores the warm-up time and, only when it is positive, shows an info
 * message built from it. It then schedules a task on a daemon timer that runs at once and every
 * second after that, and it passes the panel to that task. stopIndication hides the panel, resets
 * the time to the -1 sentinel and cancels both the task and the timer. The next start creates a
 * fresh timer.
 */
package com.eviware.loadui.ui.view.test;

import com.eviware.loadui.ui.view.parts.NotificationPanel;
import com.eviware.soapui.support.MessageSupport;

import java.util.Timer;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LoadTestWarmUpIndicationPanel extends JPanel
{

	private static final MessageSupport messages = MessageSupport.getMessages( LoadTestWarmUpIndicationPanel.class );

	/**
	 * Milliseconds between task runs.
	 */
	private static final long UPDATE_INTERVAL = 1000;

	private NotificationPanel notificationPanel;
	private long warmUpTime;
	private Timer warmUpTimer;
	private LoadTestWarmUpIndicationTask warmUpIndicationTask;

	public LoadTestWarmUpIndicationPanel()
	{
		notificationPanel = new NotificationPanel();
		warmUpTime = -1;
		// A daemon timer, so a running indication never keeps the JVM alive on its own.
		warmUpTimer = new Timer( true );

		setLayout( new MigLayout( "wrap", "0[grow, fill]0", "0[grow, fill]0" ) );
		add( notificationPanel );
		setVisible( false );
	}

	public long getWarmUpTime()
	{
		return warmUpTime;
	}

	public void setWarmUpTime( long warmUpTime )
	{
		this.warmUpTime = warmUpTime;
	}

	private String getWaitingMessage()
	{
		// The localized format string receives warmUpTime, which is -1 whenever no indication is
		// running.
		return String.format( messages.get( "LoadTestWarmUpIndicationPanel.WaitingMessage" ), warmUpTime );
	}

	public void updateWaitingMessage()
	{
		notificationPanel.setMessage( getWaitingMessage() );
	}

	public void startIndication( long warmUpTime )
	{
		this.warmUpTime = warmUpTime;

		// A time of zero or less is stored but leaves the panel hidden and schedules nothing; for
		// example, startIndication(0) shows no message.
		if( warmUpTime <= 0 )
			return;

		setVisible( true );

		notificationPanel.showInfoMessage( getWaitingMessage() );

		// A new task is needed on each start, because a java.util.TimerTask can be scheduled only
		// once and stop cancels the previous one.
		warmUpIndicationTask = new LoadTestWarmUpIndicationTask( this );
		// stopIndication sets the timer to null, so a start that follows a stop rebuilds it here.
		if( warmUpTimer == null )
			warmUpTimer = new Timer( true );
		warmUpTimer.scheduleAtFixedRate( warmUpIndicationTask, 0, UPDATE_INTERVAL );
	}

	public void stopIndication()
	{
		setVisible( false );

		warmUpTime = -1;

		// This guard lets stop run before any start, or twice in a row. The task and
		// warmUpTimer are cancelled; the next start creates a new timer.
		if( warmUpIndicationTask != null )
		{
			warmUpIndicationTask.cancel();
			warmUpIndicationTask = null;
			if( warmUpTimer != null )
			{
				warmUpTimer.cancel();
				warmUpTimer = null;
			}
		}
	}

}
