/*
 * Stand-in for the load engine's statistics report helper (no part holds the engine): the table of
 * a chart group's statistics that the statistics page shows and exports.
 */
package com.eviware.loadui.util.statistics;

import com.eviware.loadui.api.statistics.DataPoint;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.model.chart.line.LineChartView;
import com.eviware.loadui.api.statistics.model.chart.line.LineSegment;
import com.eviware.loadui.api.statistics.model.chart.line.Segment;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.ui.view.statistics.LoadUIView;
import com.welvitro.load.facade.LoadTestFacade;

import java.util.List;

import javax.swing.table.DefaultTableModel;

public class StatisticsReportUtils
{
	/**
	 * A row a statistic of the group, a column a run, each cell the statistic's last value in that
	 * run (empty where the run has none).
	 */
	public static DefaultTableModel getTableModel( LoadTestFacade loadTestFacade, ChartGroup chartGroup,
			List<Execution> executions )
	{
		DefaultTableModel model = new DefaultTableModel();
		model.addColumn( "Statistic" );
		for( Execution execution : executions )
			model.addColumn( execution.getLabel() );
		for( Segment segment : ( ( LineChartView )chartGroup.getChartView() ).getSegments() )
		{
			Statistic<Number> statistic = ( ( LineSegment )segment ).getStatistic();
			Object[] row = new Object[executions.size() + 1];
			row[0] = LoadUIView.getStatisticName( loadTestFacade, statistic );
			for( int i = 0; i < executions.size(); i++ )
			{
				Number last = null;
				for( DataPoint<Number> point : statistic.getPeriod( 0, executions.get( i ).getLength(), 0, executions.get( i ) ) )
					last = point.getValue();
				row[i + 1] = last;
			}
			model.addRow( row );
		}
		return model;
	}
}
