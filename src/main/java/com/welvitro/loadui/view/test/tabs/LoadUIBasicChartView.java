package com.welvitro.loadui.view.test.tabs;

import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.chart.LoadUIChartPane;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;

import groovy.util.ObservableList;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The load test's chart page: the chart of the run's samples (virtual users, time taken,
 * transactions and failures a second), one a second while the test runs.
 */
public class LoadUIBasicChartView extends JPanel
{
	private final LoadUIChartPane chartPane;

	@Inject
	public LoadUIBasicChartView( LoadUIViewFactory viewFactory, @Assisted LoadTestFacade loadTestFacade )
	{
		super( new BorderLayout() );
		ObservableList samples = loadTestFacade instanceof LoadTestFacadeImpl ? ( (LoadTestFacadeImpl)loadTestFacade )
				.getStatistics() : new ObservableList();
		chartPane = viewFactory.createLoadUIChartPane( samples, loadTestFacade );
		add( chartPane, BorderLayout.CENTER );
	}

	public void release()
	{
		chartPane.release();
	}
}
