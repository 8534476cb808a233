package com.welvitro.loadui.view.test.tabs;

import com.eviware.loadui.api.export.DataExporter;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.statistics.LoadUIStatisticsList;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.loadui.view.utils.FlatButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * The load test's statistics page: its chart groups as graphs and tables, with a toolbar to add,
 * edit, remove and export them and to compare two runs. It shows the last run of the test, and
 * each run while it goes on.
 */
public class LoadUIStatisticsPageView extends JPanel
{
	private final LoadTestFacade loadTestFacade;
	private final LoadUIStatisticsList statisticsList;
	private final JLabel runLabel = new JLabel();
	private final JButton editButton;
	private final JButton removeButton;
	private final JButton exportButton;

	@Inject
	public LoadUIStatisticsPageView( LoadUIViewFactory viewFactory, DataExporter dataExporter,
			@Assisted LoadTestFacade loadTestFacade )
	{
		super( new BorderLayout() );
		this.loadTestFacade = loadTestFacade;
		statisticsList = viewFactory.createLoadUIStatisticsList( loadTestFacade, dataExporter );
		editButton = button( "Edit", "Edits the statistics of the selected view", statisticsList::editSelectedView );
		removeButton = button( "Remove", "Removes the selected view", statisticsList::removeSelectedView );
		exportButton = button( "Export", "Exports the selected view to a CSV file", statisticsList::exportData );
		JPanel toolbar = new JPanel( new MigLayout( "ins 4" ) );
		toolbar.add( button( "Add Graph", "Adds a graph of statistics of the test", statisticsList::addGraphView ) );
		toolbar.add( button( "Add Table", "Adds a table of statistics of the test", statisticsList::addTableView ) );
		toolbar.add( editButton );
		toolbar.add( removeButton );
		toolbar.add( exportButton );
		toolbar.add( button( "Compare Runs", "Shows two runs of the test side by side", statisticsList::compareRuns ) );
		toolbar.add( runLabel, "gapleft 16" );
		add( toolbar, BorderLayout.NORTH );
		add( new JScrollPane( statisticsList ), BorderLayout.CENTER );
		statisticsList.addSelectionListener( event -> updateToolbar() );
		showLastRun();
		updateToolbar();
	}

	private static JButton button( String name, String description, Runnable handler )
	{
		AbstractAction action = new AbstractAction( name )
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				handler.run();
			}
		};
		action.putValue( AbstractAction.SHORT_DESCRIPTION, description );
		return new FlatButton( action );
	}

	private void updateToolbar()
	{
		boolean selected = statisticsList.getSelectedItem() != null;
		editButton.setEnabled( selected );
		removeButton.setEnabled( selected );
		exportButton.setEnabled( selected );
		Execution execution = statisticsList.getExecution();
		runLabel.setText( statisticsList.isCompareState() ? statisticsList.getComparedShortInformationText()
				: execution == null ? "" : execution.getLabel() );
	}

	private void showLastRun()
	{
		List<Execution> executions = loadTestFacade.getExecutions();
		if( !executions.isEmpty() )
			statisticsList.setExecution( executions.get( executions.size() - 1 ) );
	}

	/**
	 * The views and the run's label follow the run that has started.
	 */
	public void testStarted()
	{
		showLastRun();
		statisticsList.testStarted();
	}

	/**
	 * The views go on showing the run that ended.
	 */
	public void testStopped()
	{
		statisticsList.testStopped();
		showLastRun();
	}
}
