package com.welvitro.loadui.view.test;

import com.eviware.loadui.api.events.notify.test.TestCompletedNotification;
import com.eviware.loadui.api.execution.Phase;
import com.eviware.loadui.api.execution.TestExecutionTask;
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
import com.welvitro.loadui.view.test.tabs.LoadUIMonitorPageView;
import com.welvitro.loadui.view.test.tabs.LoadUIStatisticsPageView;
import com.welvitro.loadui.view.test.tabs.LoadUITransactionLogPageView;
import com.welvitro.ready.core.ReadyApiCoreModule;
import net.engio.mbassy.listener.Handler;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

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
	private final LoadUIStatisticsPageView statisticsView;
	private final LoadUIMonitorPageView monitorsView;
	private final LoadUITransactionLogPageView transactionLogView;
	private final LoadTestFacade loadTestFacade;
	private final TestRunner testRunner;
	private final TestExecutionTask startTask;

	/**
	 * While the editor is open, the start and stop of its test show their waiting dialogs, and the
	 * statistics, monitors and transaction log pages follow its runs.
	 */
	@Inject
	public LoadUITestPanel( LoadUIViewFactory viewFactory, TestRunner testRunner, @Assisted LoadTestFacade loadTestFacade )
	{
		super( new BorderLayout() );
		this.loadTestFacade = loadTestFacade;
		this.testRunner = testRunner;
		LoadUITestExecutionController executionController = new LoadUITestExecutionController( loadTestFacade );
		startingDialog = new WaitTestStartingDialog( testRunner, loadTestFacade, executionController );
		stoppingDialog = new WaitForLoadTestToStopDialog( testRunner, loadTestFacade, executionController );
		chartView = viewFactory.createLoadUIBasicChartView( loadTestFacade );
		scriptsView = viewFactory.createSetupAndTeardownView( loadTestFacade );
		distributionView = viewFactory.createLoadUIDistributionView( loadTestFacade );
		scenarioList = viewFactory.createScenarioViewList( loadTestFacade );
		statisticsView = viewFactory.createLoadUIStatisticsView( loadTestFacade );
		monitorsView = viewFactory.createLoadUIMonitorsView( loadTestFacade );
		transactionLogView = viewFactory.createTransactionView( loadTestFacade );
		pages.addTab( "Load Test", new JScrollPane( scenarioList ) );
		pages.addTab( "Chart", chartView );
		pages.addTab( "Statistics", statisticsView );
		pages.addTab( "Monitors", monitorsView );
		pages.addTab( "Distribution", distributionView );
		pages.addTab( "Transaction Log", transactionLogView );
		pages.addTab( "Setup/Teardown", scriptsView );
		add( pages, BorderLayout.CENTER );
		startTask = ( execution, phase ) -> {
			if( execution.getCanvas().getProject() == loadTestFacade.getProjectItem() )
				SwingUtilities.invokeLater( () -> {
					statisticsView.testStarted();
					monitorsView.testStarted();
					transactionLogView.testStarted();
				} );
		};
		testRunner.registerTask( startTask, Phase.POST_START );
		ReadyApiCoreModule.getEventBus().register( this );
	}

	/**
	 * The test has stopped once its run has completed, with its last statistics.
	 */
	@Handler
	public void onTestCompleted( TestCompletedNotification notification )
	{
		if( loadTestFacade.isMyProject( notification.getProjectId() ) )
			SwingUtilities.invokeLater( this::stopPages );
	}

	private void stopPages()
	{
		statisticsView.testStopped();
		monitorsView.testStopped();
		transactionLogView.testStopped();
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
		testRunner.unregisterTask( startTask, Phase.POST_START );
		ReadyApiCoreModule.getEventBus().unregister( this );
		// the pages' refreshing ends with the editor
		if( loadTestFacade.isRunning() )
			stopPages();
	}
}
