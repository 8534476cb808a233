/*
 * A Swing panel that stacks one bordered item per chart group of a statistics page, each item
 * holding a graph or table view, and keeps one item selected. Views are fed a list of executions:
 * one for a single run, two for a comparison. setExecution and compareExecutions replace that list
 * and push it to the views, calling beforeUpdateData at once and updateData later on the event
 * thread. While a test runs, testStarted starts a worker that once a second asks the views to
 * redraw from the execution manager's current execution, and testStopped ends that loop. Selection
 * and execution changes are reported to registered ListSelectionListeners.
 */
package com.eviware.loadui.ui.view.statistics;

import com.eviware.loadui.api.base.AbsoluteTime;
import com.eviware.loadui.api.export.DataExporter;
import com.eviware.loadui.api.statistics.model.Chart;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.model.StatisticsPage;
import com.eviware.loadui.api.statistics.model.chart.line.LineChartView;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.api.statistics.store.ExecutionManager;
import com.eviware.loadui.impl.statistics.StatisticsHelper;
import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.utils.StatisticSelector;
import com.eviware.loadui.util.StringUtils;
import com.eviware.loadui.util.statistics.StatisticsReportUtils;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class LoadUIStatisticsList extends JPanel
{

	private final static MessageSupport messages = MessageSupport.getMessages( LoadUIStatisticsList.class );
	/**
	 * Format string that receives two execution labels or captions in
	 * getComparedShortInformationText and getComparedInformationText.
	 */
	private final String COMPARE_FORMAT_STR = messages.get( "LoadUIStatisticsList.CompareRunsTitle" );
	private final String ERROR_TITLE_STR = messages.get( "LoadUIStatisticsList.ErrorTitle" );

	private final List<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();
	private final StatisticsPage statisticsPage;
	private final LoadTestFacade loadTestFacade;
	private final DataExporter exporter;
	/**
	 * An empty list means no execution, one entry means a single run, and two entries mean a
	 * comparison; isCompareState and singleRunState read only its size. getCurrentExecutions
	 * returns this live list, not a copy.
	 */
	private List<Execution> currentExecutions = new ArrayList<Execution>();
	/**
	 * Holds the currently selected item; remove, edit and export all act on it.
	 */
	private LoadUIStatisticsListItem prevActiveItem = null;
	private boolean running = false;
	/**
	 * Set by testStarted so that the first live updateData calls beforeUpdateData on every view
	 * once before any updateData.
	 */
	private boolean isFirstUpdate = false;
	/**
	 * Volatile so the worker sees the null written by testStopped; the worker keeps looping only
	 * while it is the thread stored here.
	 */
	private volatile Thread updatingThread = null;
	private final ExecutionManager executionManager;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Id of the execution that was current when the last test stopped; updateData ignores the
	 * current execution when its id equals this value.
	 */
	private String prevExecutionID = "";
	private final LoadUIViewFactory viewFactory;

	@Inject
	public LoadUIStatisticsList( final LoadUIViewFactory viewFactory, final ExecutionManager executionManager,
			@Assisted LoadTestFacade loadTestFacade, @Assisted DataExporter exporter,
			@Named( "loadui-scheduled-executor-service" ) ScheduledExecutorService scheduledExecutorService )
	{
		super( new MigLayout( "wrap 1", "8[grow,fill]8", "8[]8" ) );
		this.loadTestFacade = loadTestFacade;
		this.exporter = exporter;
		this.viewFactory = viewFactory;
		this.executionManager = executionManager;
		this.scheduledExecutorService = scheduledExecutorService;

		statisticsPage = loadTestFacade.getStatisticsPage();

		// Deferred to the event thread, so the panel is still empty when the constructor returns.
		SwingUtilities.invokeLater( new Runnable()
		{
			@Override
			public void run()
			{
				createStoredCharts();
			}
		} );
	}

	public List<Execution> getCurrentExecutions()
	{
		return currentExecutions;
	}

	/**
	 * Groups with no children are skipped. Each added view selects its own item, so the final step
	 * reselects the first component.
	 */
	private void createStoredCharts()
	{
		for( ChartGroup group : statisticsPage.getChildren() )
		{
			if( group.getChildCount() > 0 )
			{
				// A group with an empty type gets its type from its label. A label other than
				// "Graph" or "Table" leaves the type empty, and no view is added for that group.
				if( group.getGroupType().equals( "" ) )
				{
					if( group.getLabel().equals( "Graph" ) )
					{
						group.setGroupType( "Graph" );
					}

					if( group.getLabel().equals( "Table" ) )
					{
						group.setGroupType( "Table" );
					}
				}
				if( group.getGroupType().equals( "Graph" ) )
				{
					addGraphView( group );
				}
 
				if( group.getGroupType().equals( "Table" ) )
				{
					addTableView( group );
				}
			}
		}

		// Select first item
		if( getComponentCount() > 0 && getComponent( 0 ) instanceof LoadUIStatisticsListItem )
		{
			selectItem( ( LoadUIStatisticsListItem )getComponent( 0 ) );
		}
	}

	private void setRunning( boolean value )
	{
		running = value;

		// set the isRunnig to all views
		for( Component comp : getComponents() )
		{
			if( comp instanceof LoadUIStatisticsListItem )
			{
				( ( LoadUIStatisticsListItem )comp ).getView().isRunning = value;
			}
		}
	}

	private boolean getRunning()
	{
		return running;
	}

	/**
	 * A null group means the user picks statistics now; if they cancel, null is returned and
	 * callers add nothing. The caller attaches the view after this returns.
	 */
	private LoadUIStatisticsListItem addView( String type, ChartGroup chartGroup )
	{
		// new chart appearing only when coming from the menu, not from the persisted states
		if( chartGroup == null )
		{
			StatisticSelector.StatisticResult statisticResult = StatisticSelector.selectStatistics( loadTestFacade,
					scheduledExecutorService );

			if( statisticResult == null )
			{
				return null;
			}

			// Both graph and table groups are created with the line chart view class name.
			chartGroup = statisticsPage.createChartGroup( LineChartView.class.getName(), statisticResult.getGroupName() );
			chartGroup.setGroupType( type );
			StatisticsHelper.statisticItemsToChartGroup( statisticResult.getSelectedItems(), chartGroup );
		}

		LoadUIStatisticsListItem item = new LoadUIStatisticsListItem( chartGroup );
		add( item );
		selectItem( item );
		revalidate();
		return item;
	}

	public void setExecution( Execution execution )
	{
		// Skips the refresh and the listener notification when clearing a list that is already
		// empty, for example setExecution(null) with no current executions.
		boolean needUpdateViews = execution != null || currentExecutions.size() != 0;
		if( needUpdateViews )
		{
			currentExecutions.clear();
			if( execution != null )
			{
				currentExecutions.add( execution );
			}

			setExecutionsToViews( null );
			notifyOnChangeSelection();
		}
	}

	public Execution getExecution()
	{
		return currentExecutions.isEmpty() ? null : currentExecutions.get( 0 );
	}

	public StatisticsPage getStatisticsPage()
	{
		return statisticsPage;
	}

	public void compareExecutions( Execution toCompare, Execution toWith )
	{
		currentExecutions.clear();
		currentExecutions.add( toCompare );
		currentExecutions.add( toWith );
		setExecutionsToViews( null );
		notifyOnChangeSelection();
	}

	/**
	 * A null item refreshes every item; otherwise only the given one. The deferred runnable reads
	 * currentExecutions when it runs, so a later change to the list before then is what the views
	 * receive.
	 */
	private void setExecutionsToViews( LoadUIStatisticsListItem item )
	{
		final List<LoadUIStatisticsListItem> items = new ArrayList<LoadUIStatisticsListItem>();
		if( item == null )
		{
			for( Component comp : getComponents() )
			{
				if( comp instanceof LoadUIStatisticsListItem )
				{
					items.add( ( LoadUIStatisticsListItem )comp );
				}
			}
		}
		else
		{
			items.add( item );
		}

		for( LoadUIStatisticsListItem itm : items )
		{
			if( itm.view != null )
			{
				itm.view.beforeUpdateData( currentExecutions );
			}
		}

		SwingUtilities.invokeLater( new Runnable()
		{
			@Override
			public void run()
			{
				UISupport.setHourglassCursor();

				try
				{
					for( LoadUIStatisticsListItem itm : items )
					{
						if( itm.view != null )
						{
							itm.view.updateData( currentExecutions, false );
						}
					}
				}
				finally
				{
					// Runs in finally so the hourglass cursor is reset even when a view throws.
					UISupport.resetCursor();
				}
			}
		} );

	}

	public void addTableView( ChartGroup chartGroup )
	{
		LoadUIStatisticsListItem item = addView( "Table", chartGroup );

		if( item == null )
		{
			return;
		}

		LoadUIView view = new LoadUITableView( loadTestFacade, item.chartGroup, this, scheduledExecutorService );
		item.view = view;
		item.add( view );

		setExecutionsToViews( item );
	}

	public void addTableView()
	{
		addTableView( null );
	}

	public void addGraphView( ChartGroup chartGroup )
	{
		LoadUIStatisticsListItem item = addView( "Graph", chartGroup );

		if( item == null )
		{
			return;
		}

		LoadUIView view = new LoadUIGraphView( loadTestFacade, item.chartGroup, this, scheduledExecutorService );
		item.view = view;
		item.add( view );

		setExecutionsToViews( item );
	}

	public void addGraphView()
	{
		addGraphView( null );
	}

	public void removeSelectedView()
	{
		if( prevActiveItem != null )
		{
			if( UISupport.confirm( messages.get( "LoadUIStatisticsList.Dialog.RemoveStatisticsGroup.Confirm" ),
					messages.get( "LoadUIStatisticsList.Dialog.RemoveStatisticsGroup.Title" ) ) )
			{
				ChartGroup chartGroup = prevActiveItem.chartGroup;
				chartGroup.delete();
				// The index is taken before removal, so selectOtherItem picks the item that slides
				// into the removed slot.
				int index = getItemIndex( prevActiveItem );
				remove( prevActiveItem );
				prevActiveItem = null;
				selectOtherItem( index );
				updateUI();
				notifyOnChangeSelection();
			}
		}
	}

	public void editSelectedView()
	{
		if( prevActiveItem != null )
		{
			prevActiveItem.view.editStatistics();
		}
	}

	private int getItemIndex( LoadUIStatisticsListItem item )
	{
		int index = 0;

		for( Component comp : getComponents() )
		{
			if( comp == item )
			{
				return index;
			}
			index++ ;
		}

		return -1;
	}

	/**
	 * Example: with three items, removing index 2 leaves two components, so index 2 is clamped to
	 * 1. Removing the only item leaves length 0 and index -1, so nothing is selected.
	 */
	private void selectOtherItem( int index )
	{
		if( index == -1 || index >= getComponents().length )
		{
			index = getComponents().length - 1;
		}

		if( index != -1 )
		{
			selectItem( ( LoadUIStatisticsListItem )getComponents()[index] );
		}
	}

	/**
	 * Notifies listeners even when the same item is selected again.
	 */
	private void selectItem( LoadUIStatisticsListItem item )
	{
		if( prevActiveItem != null )
		{
			prevActiveItem.deactivate();
		}

		prevActiveItem = item;

		item.activate();
		notifyOnChangeSelection();
	}

	private void notifyOnChangeSelection()
	{
		for( ListSelectionListener listener : selectionListeners )
		{
			// Listeners get a null event and must query getSelectedItem or getCurrentExecutions
			// themselves.
			listener.valueChanged( null );
		}
	}

	/**
	 * One bordered entry wrapping a chart group and its view. A mouse press selects it, and the
	 * selected border is 6 px thick against 1 px otherwise.
	 */
	public class LoadUIStatisticsListItem extends JPanel
	{
		private ChartGroup chartGroup;
		private LoadUIView view = null;

		private LoadUIStatisticsListItem( ChartGroup chartGroup )
		{
			super( new MigLayout( "", "8[grow,l,fill]8", "4[grow,c,fill]4" ) );
			this.chartGroup = chartGroup;
			setPreferredSize( new Dimension( 100, 330 ) );
			deactivate();

			addMouseListener( new MouseAdapter()
			{
				@Override
				public void mousePressed( MouseEvent e )
				{
					selectItem( LoadUIStatisticsListItem.this );
				}
			} );
		}

		public Chart getChart()
		{
			// Treats the group's first child as its chart.
			return ( Chart )chartGroup.getChildAt( 0 );
		}

		public LoadUIView getView()
		{
			return view;
		}

		private void activate()
		{
			setBorder( new RoundedCornerBorder( GlobalStyles.getDefaultSelectedColor(), 8, 6, 6 ) );
		}

		private void deactivate()
		{
			setBorder( new RoundedCornerBorder( GlobalStyles.defaultBorderColor(), 8, 6, 1 ) );
		}
	}

	public void addSelectionListener( ListSelectionListener listener )
	{
		selectionListeners.add( listener );
	}

	public void removeSelectionListener( ListSelectionListener listener )
	{
		selectionListeners.remove( listener );
	}

	public LoadUIStatisticsListItem getSelectedItem()
	{
		return prevActiveItem;
	}

	/**
	 * The default file name is "LoadUI-NG-data-" plus the current time in yyyy-MM-dd_HH-mm-ss form
	 * and ".csv". Returns true only when no item is selected is false and the user chose a file;
	 * the export covers the selected group over the current executions.
	 */
	public boolean exportData()
	{
		if( getSelectedItem() != null )
		{
			// prepare the file name which will be prompted to the user to save (default name)
			String fileName = "LoadUI-NG-data-";

			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd_HH-mm-ss" );
			String newFileName = fileName + dateFormat.format( date ) + ".csv";

			File selectedFile = UISupport.getFileDialogs().saveAs( this,
					messages.get( "LoadUIStatisticsList.Dialog.ExportSelectedViewToCSVFile.Caption" ), "csv", "CSV (.csv)",
					new File( newFileName ) );

			if( selectedFile != null )
			{
				DefaultTableModel tableModel = StatisticsReportUtils.getTableModel( loadTestFacade,
						getSelectedItem().chartGroup, currentExecutions );
				exporter.export( tableModel, selectedFile.getPath() );
				return true;
			}
		}

		return false;
	}

	public boolean compareRuns()
	{
		LoadUISelectRunsForCompareDialog dialog = viewFactory.createLoadUISelectRunsForCompareDialog( loadTestFacade );
		dialog.setVisible( true );

		// When the dialog's modalResult is true after it is shown, its two selected executions
		// become the compared pair.
		if( dialog.modalResult )
		{
			compareExecutions( dialog.selectedExecution1, dialog.selectedExecution2 );
			return true;
		}

		return false;
	}

	public int getSelectedExecutionsCount()
	{
		return currentExecutions.size();
	}

	/**
	 * Example: label "Run 3" with metadata "baseline" gives "Run 3 (baseline)"; empty metadata
	 * gives just the label.
	 */
	public static String getExecutionCaption( Execution execution )
	{
		if( execution == null )
		{
			return messages.get( "LoadUIStatisticsList.NoExecution" );
		}

		String caption = execution.getLabel();
		if( !StringUtils.isNullOrEmpty( execution.getMetadata() ) )
		{
			caption = String.format( "%s (%s)", caption, execution.getMetadata() );
		}

		return caption;
	}

	public boolean isCompareState()
	{
		if( currentExecutions.size() == 2 )
			return true;

		return false;
	}

	public boolean singleRunState()
	{
		if( currentExecutions.size() == 1 )
			return true;

		return false;
	}

	/**
	 * Uses plain labels, while getComparedInformationText uses full captions including metadata.
	 */
	public String getComparedShortInformationText()
	{
		if( isCompareState() )
		{
			return String.format( COMPARE_FORMAT_STR, currentExecutions.get( 0 ).getLabel(), currentExecutions.get( 1 )
					.getLabel() );
		}
		else
		{
			return ERROR_TITLE_STR;
		}
	}

	public String getComparedInformationText()
	{
		if( isCompareState() )
		{
			return String.format( COMPARE_FORMAT_STR, getExecutionCaption( currentExecutions.get( 0 ) ),
					getExecutionCaption( currentExecutions.get( 1 ) ) );
		}
		else
		{
			return ERROR_TITLE_STR;
		}
	}

	public void validateSelectedStatistics()
	{
		for( Component comp : getComponents() )
		{
			if( comp instanceof LoadUIStatisticsListItem )
			{
				( ( LoadUIStatisticsListItem )comp ).getView().validateSelectedStatistics();
			}
		}
	}

	/**
	 * Starts a worker only when none is stored, so calling this twice while running keeps one
	 * worker.
	 */
	public void testStarted()
	{
		setRunning( true );

		isFirstUpdate = true;

		if( updatingThread == null )
		{
			updatingThread = new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					while( getRunning() && updatingThread == Thread.currentThread() )
					{
						try
						{
							long startTime = AbsoluteTime.currentTimeMillis();

							// Update the data only if the list is added in the tabbedPane and visible
							if( isShowing() )
							{
								// invokeAndWait keeps the worker from queueing a new update before
								// the previous one has finished on the event thread.
								SwingUtilities.invokeAndWait( new Runnable()
								{
									@Override
									public void run()
									{
										updateData();
									}
								} );
							}

							// Sleep for the rest of the second
							long delay = AbsoluteTime.currentTimeMillis() - startTime;

							// Keeps about one update per second: an update taking 250 ms is
							// followed by a 750 ms sleep.
							if( delay < 1000 )
							{
								Thread.sleep( 1000 - delay );
							}
						}
						catch( Exception e )
						{
							// Any failure, including an interrupted wait, is printed, and the loop
							// pauses a full second before retrying.
							e.printStackTrace();
							try
							{
								Thread.sleep( 1000 );
							}
							catch( InterruptedException ie )
							{
							}
						}
					}
				}
			} );

			updatingThread.start();
		}
	}

	public void testStopped()
	{
		setRunning( false );
		// Clearing the field lets the next testStarted create a fresh worker. The old worker stops
		// by itself once it sees running is false or that it is no longer the current worker.
		updatingThread = null;

		// Records which execution just ended so that later updateData calls skip it.
		Execution currentExecution = executionManager.getCurrentExecution();
		if( currentExecution != null )
		{
			prevExecutionID = currentExecution.getId();
		}
		else
		{
			prevExecutionID = "";
		}

		// One last refresh on the event thread after running has been cleared.
		SwingUtilities.invokeLater( new Runnable()
		{
			@Override
			public void run()
			{
				updateData();
			}
		} );
	}

	/**
	 * Builds a fresh one-element list from the execution manager rather than using
	 * currentExecutions, and passes true to updateData, whereas setExecutionsToViews passes false.
	 * When there is no current execution, or it is the one recorded at the last stop, nothing is
	 * updated.
	 */
	private void updateData()
	{
		Execution currentExecution = executionManager.getCurrentExecution();

		if( currentExecution != null && currentExecution.getId().equals( prevExecutionID ) )
			currentExecution = null;

		if( currentExecution != null )
		{
			List<Execution> executions = new ArrayList<Execution>();
			executions.add( currentExecution );

			if( isFirstUpdate )
			{
				for( Component comp : getComponents() )
				{
					if( comp instanceof LoadUIStatisticsListItem )
					{
						( ( LoadUIStatisticsListItem )comp ).getView().beforeUpdateData( executions );
					}
				}

				isFirstUpdate = false;
			}

			for( Component comp : getComponents() )
			{
				if( comp instanceof LoadUIStatisticsListItem )
				{
					( ( LoadUIStatisticsListItem )comp ).getView().updateData( executions, true );
				}
			}

		}
	}
}
