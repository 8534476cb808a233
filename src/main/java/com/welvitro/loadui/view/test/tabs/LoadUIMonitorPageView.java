package com.welvitro.loadui.view.test.tabs;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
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
	@Inject
	public LoadUIMonitorPageView( LoadUIViewFactory viewFactory, @Assisted LoadTestFacade loadTestFacade )
	{
		super( new BorderLayout() );
		add( viewFactory.createLoadUIMonitorsChart( loadTestFacade, "Monitors" ), BorderLayout.CENTER );
	}
}
