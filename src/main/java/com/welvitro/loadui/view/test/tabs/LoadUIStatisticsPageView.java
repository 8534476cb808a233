package com.welvitro.loadui.view.test.tabs;

import com.eviware.loadui.api.export.DataExporter;
import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The load test's statistics page: its chart groups as graphs and tables, exported with the
 * program's exporter.
 */
public class LoadUIStatisticsPageView extends JPanel
{
	@Inject
	public LoadUIStatisticsPageView( LoadUIViewFactory viewFactory, DataExporter dataExporter,
			@Assisted LoadTestFacade loadTestFacade )
	{
		super( new BorderLayout() );
		add( viewFactory.createLoadUIStatisticsList( loadTestFacade, dataExporter ), BorderLayout.CENTER );
	}
}
