package com.eviware.loadui.ui.view.statistics;

import com.eviware.loadui.api.statistics.DataPoint;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.util.ColorUtil;
import com.welvitro.load.facade.LoadTestFacade;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A chart group as a graph: a line for each statistic in each run, time to the right, value up,
 * scaled to the largest time and value shown, under a legend that names each line in its colour.
 */
public class LoadUIGraphView extends LoadUIView
{
	private final JPanel legend = new JPanel( new MigLayout( "ins 4" ) );
	private List<List<DataPoint<Number>>> lines = new ArrayList<>();

	public LoadUIGraphView( LoadTestFacade loadTestFacade, ChartGroup chartGroup, LoadUIStatisticsList statisticsList,
			ScheduledExecutorService scheduledExecutorService )
	{
		super( loadTestFacade, chartGroup, scheduledExecutorService );
		legend.setOpaque( false );
		add( legend, "dock north" );
	}

	@Override
	public void updateData( List<Execution> executions, boolean full )
	{
		List<List<DataPoint<Number>>> newLines = new ArrayList<>();
		legend.removeAll();
		for( Statistic<Number> statistic : getStatistics() )
			for( Execution execution : executions )
			{
				JLabel name = new JLabel( getStatisticName( loadTestFacade, statistic )
						+ ( executions.size() > 1 ? ", " + execution.getLabel() : "" ) );
				name.setForeground( ColorUtil.getDefaultColor( newLines.size() ) );
				legend.add( name );
				newLines.add( getPoints( statistic, execution ) );
			}
		lines = newLines;
		legend.revalidate();
		repaint();
	}

	@Override
	protected void paintComponent( Graphics g )
	{
		super.paintComponent( g );
		long maxTime = 1;
		double maxValue = 1;
		for( List<DataPoint<Number>> line : lines )
			for( DataPoint<Number> point : line )
			{
				maxTime = Math.max( maxTime, point.getTimestamp() );
				maxValue = Math.max( maxValue, point.getValue().doubleValue() );
			}
		for( int i = 0; i < lines.size(); i++ )
		{
			g.setColor( ColorUtil.getDefaultColor( i ) );
			List<DataPoint<Number>> line = lines.get( i );
			for( int j = 1; j < line.size(); j++ )
				g.drawLine( x( line.get( j - 1 ), maxTime ), y( line.get( j - 1 ), maxValue ), x( line.get( j ), maxTime ),
						y( line.get( j ), maxValue ) );
		}
	}

	private static List<DataPoint<Number>> getPoints( Statistic<Number> statistic, Execution execution )
	{
		List<DataPoint<Number>> points = new ArrayList<>();
		for( DataPoint<Number> point : statistic.getPeriod( 0, execution.getLength(), 0, execution ) )
			points.add( point );
		return points;
	}

	private int x( DataPoint<Number> point, long maxTime )
	{
		return ( int )( point.getTimestamp() * ( getWidth() - 1 ) / maxTime );
	}

	private int y( DataPoint<Number> point, double maxValue )
	{
		return getHeight() - 1
				- ( int )( point.getValue().doubleValue() * ( getHeight() - 1 - legend.getHeight() ) / maxValue );
	}
}
