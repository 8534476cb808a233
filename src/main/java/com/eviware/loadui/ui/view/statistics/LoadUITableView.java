package com.eviware.loadui.ui.view.statistics;

import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.util.statistics.StatisticsReportUtils;
import com.welvitro.load.facade.LoadTestFacade;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A chart group as a table: a row a statistic, a column a run, each cell the statistic's last value
 * in that run.
 */
public class LoadUITableView extends LoadUIView
{
	private final JTable table = new JTable();

	public LoadUITableView( LoadTestFacade loadTestFacade, ChartGroup chartGroup, LoadUIStatisticsList statisticsList,
			ScheduledExecutorService scheduledExecutorService )
	{
		super( loadTestFacade, chartGroup, scheduledExecutorService );
		add( new JScrollPane( table ) );
	}

	@Override
	public void updateData( List<Execution> executions, boolean full )
	{
		table.setModel( StatisticsReportUtils.getTableModel( loadTestFacade, chartGroup, executions ) );
	}
}
