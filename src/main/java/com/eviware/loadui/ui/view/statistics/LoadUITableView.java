package com.eviware.loadui.ui.view.statistics;

import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.util.statistics.StatisticsReportUtils;
import com.welvitro.load.facade.LoadTestFacade;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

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
		// a press on the table's rows selects the view, as one on its border does
		table.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mousePressed( MouseEvent event )
			{
				getParent().dispatchEvent( SwingUtilities.convertMouseEvent( table, event, getParent() ) );
			}
		} );
	}

	@Override
	public void updateData( List<Execution> executions, boolean full )
	{
		table.setModel( StatisticsReportUtils.getTableModel( loadTestFacade, chartGroup, executions ) );
	}
}
