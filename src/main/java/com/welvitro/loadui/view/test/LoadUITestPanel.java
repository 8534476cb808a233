package com.welvitro.loadui.view.test;

import com.eviware.loadui.api.execution.TestRunner;
import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.WaitForLoadTestToStopDialog;
import com.eviware.loadui.ui.view.WaitTestStartingDialog;
import com.eviware.loadui.ui.view.scenario.ScenarioViewList;
import com.eviware.loadui.ui.view.setupAndTearDown.LoadUISetupAndTeardownPageView;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.loadui.controller.LoadUITestExecutionController;
import com.welvitro.loadui.view.test.tabs.LoadUIBasicChartView;
import com.welvitro.loadui.view.test.tabs.LoadUIDistributionPageView;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The editor of a load test: its scenarios, then one page each for the chart of the run, the
 * statistics, the monitors, the agents (distribution), the transaction log and the setup and teardown scripts.
 */
public class LoadUITestPanel extends JPanel
{
	private final JTabbedPane pages = new JTabbedPane();
	private final ScenarioViewList scenarioList;
	private final LoadUIBasicChartView chartView;
	private final LoadUIDistributionPageView distributionView;
	private final LoadUISetupAndTeardownPageView scriptsView;
	private final WaitTestStartingDialog startingDialog;
	private final WaitForLoadTestToStopDialog stoppingDialog;

	/**
	 * While the editor is open, the start and stop of its test show their waiting dialogs.
	 */
	@Inject
	public LoadUITestPanel( LoadUIViewFactory viewFactory, TestRunner testRunner, @Assisted LoadTestFacade loadTestFacade )
	{
		super( new BorderLayout() );
		LoadUITestExecutionController executionController = new LoadUITestExecutionController( loadTestFacade );
		startingDialog = new WaitTestStartingDialog( testRunner, loadTestFacade, executionController );
		stoppingDialog = new WaitForLoadTestToStopDialog( testRunner, loadTestFacade, executionController );
		chartView = viewFactory.createLoadUIBasicChartView( loadTestFacade );
		scriptsView = viewFactory.createSetupAndTeardownView( loadTestFacade );
		distributionView = viewFactory.createLoadUIDistributionView( loadTestFacade );
		scenarioList = viewFactory.createScenarioViewList( loadTestFacade );
		pages.addTab( "Load Test", new JScrollPane( scenarioList ) );
		pages.addTab( "Chart", chartView );
		pages.addTab( "Statistics", viewFactory.createLoadUIStatisticsView( loadTestFacade ) );
		pages.addTab( "Monitors", viewFactory.createLoadUIMonitorsView( loadTestFacade ) );
		pages.addTab( "Distribution", distributionView );
		pages.addTab( "Transaction Log", viewFactory.createTransactionView( loadTestFacade ) );
		pages.addTab( "Setup/Teardown", scriptsView );
		add( pages, BorderLayout.CENTER );
	}

	public JTabbedPane getPages()
	{
		return pages;
	}

	/**
	 * Called each time the editor is shown; the pages follow the load test by themselves.
	 */
	public void onShow()
	{
		revalidate();
	}

	public void release()
	{
		scenarioList.release();
		chartView.release();
		distributionView.release();
		scriptsView.release();
		startingDialog.release();
		stoppingDialog.release();
	}
}
