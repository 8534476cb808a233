package com.eviware.loadui.ui.view.statistics;

import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.model.chart.line.LineChartView;
import com.eviware.loadui.api.statistics.model.chart.line.LineSegment;
import com.eviware.loadui.api.statistics.model.chart.line.Segment;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.ui.utils.StatisticSelector;
import com.eviware.loadui.impl.statistics.StatisticsHelper;
import com.welvitro.load.facade.LoadTestFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A view of a chart group of the statistics page: it shows the values of the group's statistics in
 * the runs that the page shows.
 */
public abstract class LoadUIView extends JPanel
{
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
	 * "variable statistic (source)", such as "TimeTaken AVERAGE (main)".
	 */
	public static String getStatisticName( LoadTestFacade loadTestFacade, Statistic<?> statistic )
	{
		return String.format( "%s %s (%s)", statistic.getStatisticVariable().getLabel(), statistic.getLabel(),
				statistic.getSource() );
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
