package com.eviware.loadui.ui.view.test;

import javax.swing.SwingUtilities;
import java.util.TimerTask;

/**
 * Counts a warm-up indication down once a second, and ends it when no time is left.
 */
public class LoadTestWarmUpIndicationTask extends TimerTask
{
	private final LoadTestWarmUpIndicationPanel panel;

	public LoadTestWarmUpIndicationTask( LoadTestWarmUpIndicationPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void run()
	{
		SwingUtilities.invokeLater( () -> {
			long timeLeft = panel.getWarmUpTime();
			if( timeLeft <= 0 )
			{
				panel.stopIndication();
				return;
			}
			panel.updateWaitingMessage();
			panel.setWarmUpTime( timeLeft - 1 );
		} );
	}
}
