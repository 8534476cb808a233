package com.eviware.loadui.ui.view.statistics;

import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.StatisticHolder;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.model.chart.line.LineChartView;
import com.eviware.loadui.api.statistics.model.chart.line.LineSegment;
import com.eviware.loadui.api.statistics.model.chart.line.Segment;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.ui.utils.StatisticSelector;
import com.eviware.loadui.ui.view.chart.LoadUIChartPane;
import com.eviware.loadui.impl.statistics.StatisticsHelper;
import com.eviware.loadui.util.statistics.StatisticUtils.StatisticType;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A view of a chart group of the statistics page: it shows the values of the group's statistics in
 * the runs that the page shows.
 */
public abstract class LoadUIView extends JPanel
{
	private static final MessageSupport CHART_MESSAGES = MessageSupport.getMessages( LoadUIChartPane.class );
	/**
	 * The keys of the names of the chart's lines of the scenario statistics.
	 */
	private static final Map<StatisticType, String> CHART_NAMES = Map.of( StatisticType.VUsPs,
			"LoadUIChartPane.VUsPerSecName", StatisticType.TimeTaken, "LoadUIChartPane.TimeTakenName",
			StatisticType.AvgTimeTaken, "LoadUIChartPane.AVGName", StatisticType.MinTimeTaken, "LoadUIChartPane.MINName",
			StatisticType.MaxTimeTaken, "LoadUIChartPane.MAXName", StatisticType.Failures, "LoadUIChartPane.FailuresName",
			StatisticType.FailuresPs, "LoadUIChartPane.FailPerSecName", StatisticType.TPS,
			"LoadUIChartPane.TransPerSecName", StatisticType.BPS, "LoadUIChartPane.BytePerSecName", StatisticType.Queued,
			"LoadUIChartPane.QueuedName" );

	public boolean isRunning;
	protected final LoadTestFacade loadTestFacade;
	protected final ChartGroup chartGroup;
	protected List<Execution> executions = new ArrayList<>();

	private final ScheduledExecutorService scheduledExecutorService;

	protected LoadUIView( LoadTestFacade loadTestFacade, ChartGroup chartGroup,
			ScheduledExecutorService scheduledExecutorService )
	{
		super( new MigLayout( "ins 0", "[grow, fill]", "[grow, fill]" ) );
		this.loadTestFacade = loadTestFacade;
		this.chartGroup = chartGroup;
		this.scheduledExecutorService = scheduledExecutorService;
	}

	/**
	 * A scenario's statistic by the name that the chart gives it, with the scenario's, such as "Avg
	 * time (Scenario 1)"; another as "variable statistic (source)", such as "CPU Usage (%) (main)".
	 */
	public static String getStatisticName( LoadTestFacade loadTestFacade, Statistic<?> statistic )
	{
		return getStatisticName( statistic.getStatisticVariable().getStatisticHolder(),
				statistic.getStatisticVariable().getLabel(), statistic.getLabel(), statistic.getSource() );
	}

	public static String getStatisticName( StatisticHolder holder, String variable, String statistic, String source )
	{
		if( holder instanceof LoadScenario )
			for( Map.Entry<StatisticType, String> name : CHART_NAMES.entrySet() )
				if( name.getKey().getVariable().equals( variable ) && name.getKey().getStatistic().equals( statistic ) )
					return String.format( "%s (%s)", CHART_MESSAGES.get( name.getValue() ), ( ( LoadScenario )holder ).getName() );
		return String.format( "%s %s (%s)", variable, statistic, source );
	}

	public void beforeUpdateData( List<Execution> executions )
	{
		this.executions = new ArrayList<>( executions );
	}

	/**
	 * Shows the values again; full is set where the runs changed, not only their values.
	 */
	public abstract void updateData( List<Execution> executions, boolean full );

	public void editStatistics()
	{
		if( StatisticSelector.editStatistics( loadTestFacade, chartGroup, scheduledExecutorService ) != null )
			updateData( executions, true );
	}

	public void validateSelectedStatistics()
	{
		if( StatisticsHelper.removeInvalidStatistics( loadTestFacade, chartGroup, getStatistics().size() ) )
			updateData( executions, true );
	}

	@SuppressWarnings( "unchecked" )
	protected List<Statistic<Number>> getStatistics()
	{
		List<Statistic<Number>> statistics = new ArrayList<>();
		for( Segment segment : ( ( LineChartView )chartGroup.getChartView() ).getSegments() )
			statistics.add( ( ( LineSegment )segment ).getStatistic() );
		return statistics;
	}
}
