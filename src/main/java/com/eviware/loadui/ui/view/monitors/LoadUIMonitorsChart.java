/*
 * Shows a live line chart of monitor statistics for a load test, stored in the statistics page's
 * monitors chart group. The constructor finds or creates that group and builds the chart, and the
 * first list build runs three seconds later. updateStatisticsList builds one statistic and one
 * chart model per line segment, paired by index. While a test runs, a polling thread calls
 * updateData on the event thread about once a second, and testStopped ends that thread.
 * addDefaultStatistics adds a monitor's default statistics to the group after five seconds, then
 * polls in the background until they can be resolved.
 */
package com.eviware.loadui.ui.view.monitors;

import com.eviware.loadui.api.base.AbsoluteTime;
import com.eviware.loadui.api.statistics.DataPoint;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.StatisticHolder;
import com.eviware.loadui.api.statistics.StatisticVariable;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.model.chart.ChartView;
import com.eviware.loadui.api.statistics.model.chart.line.LineChartView;
import com.eviware.loadui.api.statistics.model.chart.line.LineSegment;
import com.eviware.loadui.api.statistics.model.chart.line.Segment;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.api.statistics.store.ExecutionManager;
import com.eviware.loadui.impl.statistics.StatisticsHelper;
import com.eviware.loadui.pro.api.monitoring.Monitor;
import com.eviware.loadui.ui.utils.EventsHelper;
import com.eviware.loadui.ui.utils.StatisticSelector;
import com.eviware.loadui.ui.view.chart.LoadUIChart;
import com.eviware.loadui.ui.view.chart.LoadUIChartModel;
import com.eviware.loadui.ui.view.statistics.LoadUIView;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.loadui.util.ColorUtil;
import com.eviware.loadui.util.statistics.StatisticItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.MonitoringMonitor;
import com.welvitro.load.facade.MonitoringServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.commons.collections.IteratorUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadUIMonitorsChart extends JPanel {
	private static final com.eviware.soapui.support.MessageSupport messages = com.eviware.soapui.support.MessageSupport.getMessages(LoadUIMonitorsChart.class);

	private final LoadTestFacade loadTestFacade;
	private final ChartView chartView;
	private final LoadUIChart loadChart;
	/**
	 * Kept in the same order as the chart models that updateStatisticsList creates, because
	 * updateData pairs them by index.
	 */
	private final ArrayList<Statistic<Number>> statistics = new ArrayList<Statistic<Number>>();
	/**
	 * Set by testStarted and cleared by testStopped; the polling loop stops once this is false.
	 */
	private boolean isRunning = false;
	/**
	 * The polling thread. testStopped clears this field, and the loop exits once the field no
	 * longer refers to its own thread, so a later testStarted creates a new thread.
	 */
	private volatile Thread updatingThread = null;
	private final ExecutionManager executionManager;
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Id of the execution that was current when anyTestStopped last ran; updateData draws nothing
	 * for that execution.
	 */
	private String prevExecutionID = "";

	private static final Logger log = LoggerFactory.getLogger( LoadUIMonitorsChart.class );


	@Inject
	public LoadUIMonitorsChart(final ExecutionManager executionManager, @Assisted final LoadTestFacade loadTestFacade,
															@Assisted final String chartTitle, final @Named( "loadui-scheduled-executor-service" ) ScheduledExecutorService scheduledExecutorService )
	{
		super( new BorderLayout() );

		this.loadTestFacade = loadTestFacade;
		this.executionManager = executionManager;
		this.scheduledExecutorService = scheduledExecutorService;

		// ------------------------------ Is it present in the model ------------------------------
		ChartGroup monitorsGroup = null;

		// A group whose type is unset but whose label marks it as a monitors group is given the
		// type, so the type check below still finds it.
		for( ChartGroup group : loadTestFacade.getStatisticsPage().getChildren() ) {
			if( group.getGroupType().equals( "" ) && StatisticsHelper.isMonitorsGroupType( group.getLabel() ) ) {
				group.setGroupType( "Monitors" );
			}

			if( StatisticsHelper.isMonitorsGroupType( group.getGroupType() ) ) {
				monitorsGroup = group;
				break;
			}
		}

		// No monitors group exists yet, so a line-chart group is created and typed, and later
		// charts built on this page will find it.
		if( monitorsGroup == null ) {
			// ------------------------------ create new chart group ------------------------------
			monitorsGroup = loadTestFacade.getStatisticsPage().createChartGroup( LineChartView.class.getName(), "" );
			monitorsGroup.setGroupType( "Monitors" );
		}

		this.chartView = monitorsGroup.getChartView();

		this.loadChart = new LoadUIChart( chartTitle, 70, true,
				UISupport.createImageIcon( "/monitoring_server.png" ) );

		add( loadChart, BorderLayout.CENTER );
		// Configure is placed at the top of the chart's popup menu, followed by a separator.
		this.loadChart.popupMenu.insert( new ConfigureAction(), 0 );
		this.loadChart.popupMenu.insert( new JPopupMenu.Separator(), 1 );

		this.loadChart.chart.addMouseListener( new MouseAdapter() {
				@Override
				public void mousePressed( MouseEvent e )
				{

					// A double-click opens configuration. The press is forwarded to the parent in
					// every case, so the parent's mouse handling still runs.
					if( e.getClickCount() == 2 && !e.isConsumed() )
						configure();
					EventsHelper.dispatchMoseEventToParent( loadChart.chart, e );

				}

		} );

		updateStatisticsAsync();
	}


	/**
	 * Sleeps three seconds on a new thread and then rebuilds the list on the event thread, because
	 * updateStatisticsList changes Swing components and the statistics list.
	 */
	private void updateStatisticsAsync()
	{
		new Thread( new Runnable() {
			public void run()
			{
				try {
					Thread.sleep( 3000 );
					SwingUtilities.invokeLater( new Runnable() {
							public void run()
							{
								updateStatisticsList();
							}
					} );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
			}
		} ).start();

	}


	private class ConfigureAction extends AbstractAction {
		@Inject
		private ConfigureAction()
		{
			super( messages.get( "LoadUIMonitorsChart.ConfigurePopupMenu" ), null );
		}

		public void actionPerformed( ActionEvent event )
		{
			configure();
		}
	}


	/**
	 * Opens monitor selection for this chart's group. The list is rebuilt, on the event thread,
	 * only when the selector reports a change.
	 */
	public void configure()
	{

		ChartGroup chartGroup = chartView.getChartGroup();

		if( StatisticSelector.configureMonitors( loadTestFacade, chartGroup, scheduledExecutorService ) )
			SwingUtilities.invokeLater( new Runnable() {
				public void run()
				{
					updateStatisticsList();
				}
			} );
	}


	/**
	 * Clears and rebuilds the statistics and chart models from the group's line segments. A
	 * segment with no statistic is skipped and does not advance the color index, so for segments A
	 * (null), B and C, B gets default color 0 and C gets 1. Each model's category is the owning
	 * server's name, or null.
	 */
	public void updateStatisticsList()
	{
		statistics.clear();
		loadChart.clear( true );
		int ind = 0;
		if( chartView instanceof LineChartView ) {
			LineChartView lineChartView = ( LineChartView )chartView;
			for( Segment segment : lineChartView.getSegments() ) {
				if( segment instanceof LineSegment ) {
					LineSegment lineSegment = ( LineSegment )segment;
					Statistic<Number> statistic = lineSegment.getStatistic();
					if( statistic == null )
						continue;
					String category = getServerNameByStatistic( statistic );

					statistics.add( statistic );
					Color defColor = ColorUtil.getDefaultColor( ind );

					String caption = LoadUIView.getStatisticName( loadTestFacade, statistic );
					loadChart.createModel( caption, "", category, defColor, false );

					ind++;
				}
			}

		}

		loadChart.refreshLegend();
	}

	/**
	 * Searches every server's monitors for the one that holds the statistic and returns the first
	 * matching server's name, or null when none matches.
	 */
	private String getServerNameByStatistic( Statistic<Number> statistic )
	{
		String category = null;
		StatisticHolder sh = statistic.getStatisticVariable().getStatisticHolder();
		List<MonitoringServer> servers = loadTestFacade.getMonitoringServers();

		for( MonitoringServer srv : servers ) {
			List<MonitoringMonitor> monitors = srv.getMonitors();

			for( MonitoringMonitor mo : monitors ) {
				Monitor iMon = mo.getMonitor();

				if( sh.equals( iMon ) ) {
					category = srv.getName();
					return category;
				}
			}
		}
		return category;
	}


	/**
	 * Clears the chart and starts the polling thread unless one already exists. Each tick calls
	 * updateData through invokeAndWait, and only while the panel is showing. It then sleeps for
	 * the rest of a one-second period: an update taking 300 ms leads to a 700 ms sleep, while one
	 * taking 1200 ms leads to no sleep.
	 */
	public void testStarted()
	{
		loadChart.clear( false );
		isRunning = true;
		if( updatingThread == null ) {
			updatingThread = new Thread( new Runnable() {
				public void run()
				{
					while( !Thread.currentThread().isInterrupted() && isRunning && updatingThread == Thread.currentThread() ) {
						try {
							long startTime = AbsoluteTime.currentTimeMillis();

							if( LoadUIMonitorsChart.this.isShowing() )
								SwingUtilities.invokeAndWait( new Runnable() {
									@Override
									public void run()
									{
										updateData();
									}
								} );

							long delay = AbsoluteTime.currentTimeMillis() - startTime;

							if( delay < 1000 )
								Thread.sleep( 1000 - delay );
						}

						catch( InterruptedException e ) {
							break;
						}
						catch( Exception e ) {
							e.printStackTrace();
							try {
								Thread.sleep( 1000 );
							}
							catch( InterruptedException ie ) {
								break;
							}
						}
					}

				}
			} );

			updatingThread.start();

		}
	}


	/**
	 * Clearing updatingThread makes the loop exit at its next check. The final updateData draws
	 * any points added since the last tick.
	 */
	public void testStopped()
	{
		isRunning = false;
		updatingThread = null;
		updateData();
	}


	/**
	 * Records the id of the current execution, so that updateData stops appending points for it.
	 */
	public void anyTestStopped()
	{
		Execution execution = executionManager.getCurrentExecution();
		if( execution != null )
			prevExecutionID = execution.getId();
		else
			prevExecutionID = "";
	}


	/**
	 * An execution whose id matches prevExecutionID is treated as absent, so nothing is drawn for
	 * it.
	 */
	private void updateData()
	{
		Execution execution = executionManager.getCurrentExecution();
		if( execution != null && execution.getId().equals( prevExecutionID ) )
			execution = null;

		if( execution != null ) {
			int index = 0;
			long executionDuration = executionManager.getCurrentExecution().getLength();

			for( Statistic<Number> statistic : statistics ) {

				LoadUIChartModel rm = loadChart.models
						.get( index );

				// Reads each statistic from time 0 to the execution's length. Only points beyond
				// those the model already holds are added: if the model holds 5 points and 8 are
				// returned, indexes 5 to 7 are appended. Timestamps are divided by 1000, so 12500
				// becomes 12.
				@SuppressWarnings( { "unchecked", "deprecation" } ) List<DataPoint<Number>> statisticsPeriod = new ArrayList<DataPoint<Number>>(
						IteratorUtils.toList( statistic.getPeriod( 0, executionDuration, 0, execution ).iterator() ) );

				for( int i = rm.getPointsCount(); i < statisticsPeriod.size(); i++ ) {
					DataPoint<Number> p = statisticsPeriod.get( i );
					loadChart.addPointToModel( rm, p.getTimestamp() / 1000, p.getValue().longValue() );
				}

				index++;
			}

		}
	}


	/**
	 * Rebuilds the list only when StatisticsHelper reports that it removed invalid statistics from
	 * the group.
	 */
	public void validateSelectedStatistics()
	{
		if( StatisticsHelper.removeInvalidStatistics( loadTestFacade, chartView.getChartGroup(), statistics.size() ) ) {
			updateStatisticsList();
		}
	}


	/**
	 * After five seconds on the shared scheduled executor, adds default statistics for one
	 * monitor. When monitorId is null, it does so for each monitor of every server whose id
	 * matches serverId.
	 */
	public void addDefaultStatistics( final String serverId, final String monitorId )
	{
		ScheduledExecutorService scheduledExecutor = BeanInjector.getBean( ScheduledExecutorService.class,
				Names.named( "loadui-scheduled-executor-service" ) );
		scheduledExecutor.schedule( new Runnable() {
			@Override
			public void run()
			{
				if( monitorId == null ) {
					List<MonitoringServer> monitoringServers = loadTestFacade.getMonitoringServers();
					for( MonitoringServer monitoringServer : monitoringServers ) {
						if( monitoringServer.getId().equals( serverId ) ) {
							List<MonitoringMonitor> monitors = monitoringServer.getMonitors();
							for( MonitoringMonitor monitor : monitors ) {

								addDefaultStatisticsForMonitor( serverId, monitor.getId() );
							}
						}
					}
				} else
					addDefaultStatisticsForMonitor( serverId, monitorId );
			}
		}, 5, TimeUnit.SECONDS );

	}


	/**
	 * True only when the item's param is a String equal to serverName; a param of any other type
	 * never matches.
	 */
	private boolean equalServerNames( String serverName, StatisticItem statisticItem )
	{
		if( statisticItem.getParam() instanceof java.lang.String ) {
			String itemServerName = ( String )statisticItem.getParam();
			if( itemServerName.toString().equals( serverName ) )
				return true;
		}

		return false;
	}


	/**
	 * Finds the monitor by server id and monitor id and merges its default statistics into the
	 * group's items, skipping duplicates.
	 */
	private void addDefaultStatisticsForMonitor( String serverId, String monitorId )
	{
		Monitor newMonitor = null;
		String serverName = "";
		// get monitor
		List<MonitoringServer> monitoringServers = loadTestFacade.getMonitoringServers();
		for( MonitoringServer monitoringServer : monitoringServers ) {
			if( monitoringServer.getId().equals( serverId ) ) {
				serverName = monitoringServer.getName();

				List<MonitoringMonitor> monitors = monitoringServer.getMonitors();
				for( MonitoringMonitor monitor : monitors ) {
					if( monitor.getId().equals( monitorId ) ) {
						newMonitor = monitor.getMonitor();
						break;
					}

				}
			}

			if( newMonitor != null )
				break;
		}

		// An unknown server or monitor id adds nothing.
		if( newMonitor == null )
			return;

		// Check if earlier added
		List<StatisticItem> existingStatistics = new ArrayList<StatisticItem>();
		StatisticsHelper.chartGroupToStatisticItems( chartView.getChartGroup(), existingStatistics );
		boolean listChanged = false;
		Iterator<Statistic.Descriptor> defaultStatistics = newMonitor.getDefaultStatistics().iterator();
		while( defaultStatistics.hasNext() ) {
			Statistic.Descriptor statistic = defaultStatistics.next();
			boolean exists = false;
			// A default statistic counts as present when the server name, variable label,
			// statistic label and source all match an existing item.
			for( StatisticItem item : existingStatistics ) {

				if( equalServerNames( serverName, item )
						&& item.getVariableName().equals( statistic.getStatisticVariableLabel() )
						&& item.getStatisticName().equals( statistic.getStatisticLabel() )
						&& item.getSourceName().equals( statistic.getSource() ) ) {
					exists = true;
					break;
				}
			}

			if( !exists ) {

				StatisticItem newItem = new StatisticItem( statistic.getStatisticVariableLabel(), statistic.getStatisticLabel(),
						statistic.getSource(), newMonitor, serverName );
				existingStatistics.add( newItem );
				listChanged = true;
			}
		}

		// When no item was added, the items are written back and the list is rebuilt at once.
		// Otherwise a background thread waits for the items to become resolvable.
		if( !listChanged ) {
			// update ui
			StatisticsHelper.statisticItemsToChartGroup( existingStatistics, chartView.getChartGroup() );

			updateStatisticsList();
		} else {
			new Thread( new Runnable() {

				@Override
				public void run()
				{

					// Every 250 ms, for up to 30 seconds or until no items are pending, tries to
					// resolve each pending item. Resolved items move to validStatistics, which is
					// written to the group, and the list is then rebuilt on the event thread.
					final long stopTime = AbsoluteTime.currentTimeMillis() + 30000L;
					List<StatisticItem> validStatistics = new ArrayList<StatisticItem>();
					while( AbsoluteTime.currentTimeMillis() < stopTime && existingStatistics.size() > 0 ) {
						try {
							Thread.sleep( 250 );
							boolean newValidStatistics = false;

							// Iterates backwards so that remove(i) does not shift items that are
							// still to be visited.
							for( int i = existingStatistics.size() - 1; i >= 0; i-- ) {
								StatisticItem statItem = existingStatistics.get( i );

								StatisticVariable statVariable = null;
								Statistic stat = null;
								try {
									statVariable = statItem.getStatisticHolder().getStatisticVariable( statItem.getVariableName() );
									stat = statVariable.getStatistic( statItem.getStatisticName(), statItem.getSourceName() );
								}
								catch( IllegalArgumentException iae ) {
									log.error( iae.getMessage() );
								}
								catch( Exception e ) {

								}


								if( statVariable != null && stat != null ) {
									validStatistics.add( statItem );
									existingStatistics.remove( i );
									newValidStatistics = true;
								}

								// Items whose variable exists but whose statistic does not are
								// logged and dropped. Items whose lookup threw stay pending and
								// are retried on the next pass.
								if( statVariable != null && stat == null ) {
									log.warn( String.format( messages.get( "LoadUIMonitorsChart.ProblemWithStatisticItem" ),
											statItem.getStatisticName(), statItem.getVariableName(), statItem.getSourceName() ) );
									existingStatistics.remove( i );
								}
							}

							if( newValidStatistics ) {
								StatisticsHelper.statisticItemsToChartGroup( validStatistics, chartView.getChartGroup() );
								SwingUtilities.invokeLater( new Runnable() {
									public void run()
									{
										updateStatisticsList();
									}
								} );
							}
						}
						catch( Exception e ) {
							e.printStackTrace();
						}
					}
				}
			} ).start();
		}
	}

}
