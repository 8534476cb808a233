package com.welvitro.loadui.view.test.tabs;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.monitors.LoadUIMonitorsChart;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The load test's monitors page: the chart of its monitored servers' statistics.
 */
public class LoadUIMonitorPageView extends JPanel
{
	private final LoadUIMonitorsChart monitorsChart;

	@Inject
	public LoadUIMonitorPageView( LoadUIViewFactory viewFactory, @Assisted LoadTestFacade loadTestFacade )
	{
		super( new BorderLayout() );
		monitorsChart = viewFactory.createLoadUIMonitorsChart( loadTestFacade, "Monitors" );
		add( monitorsChart, BorderLayout.CENTER );
	}

	public void testStarted()
	{
		monitorsChart.testStarted();
	}

	public void testStopped()
	{
		monitorsChart.testStopped();
	}
}
