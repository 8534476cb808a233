/*
 * Keeps a dashboard tile's line chart of passed, failed and unknown test case counts per time
 * bucket, filled either from stored run history or from live run-finished messages. History loads
 * run repository queries on a thread-pool worker, group the rows into a TreeMap keyed by a
 * formatted date or hour, and hand that map to the JavaFX thread, which replaces currentSuiteMap,
 * refills the project combo and redraws. The project combo, the test suite combo and three status
 * check boxes pick what is plotted: totals for all projects, totals for one project, or one
 * suite's own points. totalData keeps the plotted per-bucket totals so live results can change
 * existing points in place. buildChart, both combo builders and buildResultsFilters must run
 * before any filtering, because the filter methods read the chart, series, map, combos and check
 * boxes they create.
 */
package com.welvitro.ready.dashboard.tiles;

import au.com.bytecode.opencsv.CSVWriter;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.config.DashboardTestResultFilterConfig;
import com.eviware.soapui.config.TestCaseTrendTileSettingsConfig;
import com.eviware.soapui.model.notification.ProjectRunResultMessage;
import com.eviware.soapui.model.notification.TestSuiteResultMessage;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringList;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.dashboard.JavaFXUtils;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.TrendLineChart;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItemList;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.db.model.dashboard.TestCaseRunHistoryEntry;
import com.welvitro.ready.db.model.dashboard.TestSuiteRunHistoryEntry;
import com.welvitro.ready.db.repository.TestSuiteStatRepository;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.style.ReadyApiUiConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses can fill in the empty hooks recreateTestSuiteCombo, setSettingsTestSuite,
 * setSettingsProject and setSettingsFilter, which this class calls at fixed points of its
 * filtering flow.
 */
public class TestCaseTrendBase extends ExportableDashboardTile
{
	private static final MessageSupport messages = MessageSupport.getMessages( TestCaseTrendBase.class );
	/**
	 * Passed to getAnalyticsTileTypeName whenever an export or filter change is tracked.
	 */
	protected static final String OVERLAY_TEST_CASE_TREND = "OverlayTestCaseTrend";

	protected static final String ALL_PROJECTS = messages.get( "TestCaseTrendBase.Filter.AllProjects" );
	protected static final String ALL_TEST_SUITES = messages.get( "TestCaseTrendBase.Filter.AllTestSuites" );
	/**
	 * Turns a history run's start time into its category key, so all runs of one day share a
	 * single x-axis tick; updateDataFromHistory orders these keys by plain String order.
	 */
	protected static final SimpleDateFormat dateFormatOnAxis = new SimpleDateFormat( ReadyApiUiConstants.DATE_LOCAL_PATTERN );
	public static final String FAILED = messages.get( "TestCaseTrendBase.Filter.Failed" );
	public static final String PASSED = messages.get( "TestCaseTrendBase.Filter.Passed" );
	public static final String UNKNOWN = messages.get( "TestCaseTrendBase.Filter.Unknown" );
	public static final String DISABLED = messages.get( "TestCaseTrendBase.Status.Disabled" );
	private final static Image tileImage = JavaFXUtils.createFxIcon( "/tile-test-case-trend.png" );
	/**
	 * Turns a run's start time into the hourly category key used for today, yesterday and live
	 * results; getHistoryPerHourByDate parses keys back with it so hours sort by time.
	 */
	private final static DateFormat timeFormat = new SimpleDateFormat( ReadyApiUiConstants.TIME_SHORT_LOCAL_PATTERN );
	protected static final String ABOUT_TILE = messages.get( "TestCaseTrendBase.About.Description" );
	protected static final String HELP_URL = "";
	protected final TestSuiteStatRepository testSuiteStatRepository;
	protected LineChart chart;
	protected ComboBox<ComboBoxItem> projectCombo;
	protected ComboBox<ComboBoxItem> testSuiteCombo;
	/**
	 * TODAY lets live run results merge into the chart; HISTORY makes updateRealtimeData return at
	 * once so a past range is not mixed with new runs.
	 */
	protected MODE mode;
	/**
	 * Start and end of the shown period; saveFilterState copies both into filterObject on each
	 * chart clear.
	 */
	protected Date currentStartDate;
	protected Date currentEndDate;
	/**
	 * Key is the x-axis category (a date or an hour), value is one entry per suite run in that
	 * bucket. History loads replace the whole map; live results add to it.
	 */
	protected TreeMap<String, List<TestSuiteTrendData>> currentSuiteMap;
	/**
	 * These three series are recreated by clearChart and attached to the chart by addSeriesToChart
	 * only once the chart is empty again.
	 */
	protected XYChart.Series<String, Number> failedSeries;
	protected XYChart.Series<String, Number> passedSeries;
	protected XYChart.Series<String, Number> unknownSeries;
	protected CheckBox failed;
	protected CheckBox passed;
	protected CheckBox unknown;
	protected ScrollPane chartScroll;

	private final static Logger log = LoggerFactory.getLogger( TestCaseTrendBase.class );

	private CategoryAxis xAxis;
	/**
	 * Bucket key to the totals point drawn for it in the all-projects or single-project view;
	 * addRealtimeDataToChart updates these points in place. The single-suite view does not fill
	 * it.
	 */
	private HashMap<String, TestSuiteTrendData> totalData = new HashMap<>();
	/**
	 * Built on first use by fillSampleData and reused afterwards.
	 */
	private List<TestSuiteTrendData> sampleData;

	/**
	 * The tile starts in TODAY mode, so live run results are accepted until a past period is
	 * loaded.
	 */
	public TestCaseTrendBase( TestSuiteStatRepository testSuiteStatRepository, TemplateTile.DynamicTileType tileType, String defaultName, String description )
	{
		super( tileType, defaultName, description );
		this.mode = MODE.TODAY;
		this.testSuiteStatRepository = testSuiteStatRepository;
		licenseManagerService = getLicenseManagerService( LicensedModule.SoapUIPro );

	}

	@Override
	public Image getImage()
	{
		return tileImage;
	}

	/**
	 * The x-axis is a category axis, so each distinct bucket key becomes one tick in the order
	 * points are added. Besides the chart, this sets up the three series and an empty
	 * currentSuiteMap, which later methods expect to exist.
	 */
	protected LineChart buildChart()
	{
		xAxis = new CategoryAxis();
		xAxis.setTickLabelsVisible( true );
		xAxis.setTickMarkVisible( true );

		xAxis.setLabel( messages.get( "TestCaseTrendBase.XAxis.Label" ) );

		final NumberAxis yAxis = new NumberAxis();
		yAxis.setLabel( messages.get( "TestCaseTrendBase.YAxis.Label" ) );
		// The y-axis shows test case counts, so ticks are formatted as whole numbers.
		yAxis.setTickLabelFormatter( new IntegerStringConverter() );

		yAxis.setMinorTickVisible( false );
		yAxis.setTickMarkVisible( false );

		chart = new TrendLineChart( xAxis, yAxis );
		chart.setAnimated( false );
		chart.setVerticalGridLinesVisible( false );
		chart.setLegendVisible( false );
		chart.getStyleClass().add( "chart-title" );

		// The series are created here but not yet added; addSeriesToChart attaches them when the
		// first point is drawn.
		failedSeries = ChartBuilder.createSeries( FAILED );
		passedSeries = ChartBuilder.createSeries( PASSED );
		unknownSeries = ChartBuilder.createSeries( UNKNOWN );

		currentSuiteMap = new TreeMap<>();

		return chart;
	}

	/**
	 * The first item uses ALL_TEST_SUITES as both id and label, so getSelectedTestSuiteId and
	 * getSelectedTestSuiteName both return that constant when it is chosen.
	 */
	protected ComboBox buildTestSuiteCombo()
	{
		testSuiteCombo = new ComboBox();
		testSuiteCombo.getStyleClass().addAll( "test-suite-stat-combo" );
		testSuiteCombo.getItems().add( new ComboBoxItem( ALL_TEST_SUITES, ALL_TEST_SUITES ) );
		testSuiteCombo.getSelectionModel().select( 0 );

		testSuiteCombo.setOnAction( event -> {
			filterByTestSuiteId( getSelectedTestSuiteId() );
		} );

		addCellFactory( testSuiteCombo );
		DashboardGuiElements.addOnlyOnLeftClickEventFilter( testSuiteCombo );

		// Passes projectCombo, so buildProjectCombo has to run before this method.
		configureDependentFilters( projectCombo, ALL_PROJECTS, testSuiteCombo );
		return testSuiteCombo;
	}

	/**
	 * Called by filterByProjectId just before the new suite items are appended; it does nothing
	 * here.
	 */
	protected void recreateTestSuiteCombo()
	{
	}

	/**
	 * The project choice wins over the suite choice. With "all projects" selected, the
	 * all-projects totals are drawn whatever suite id is passed. With one project and "all test
	 * suites", that project's totals are drawn. Otherwise only the chosen suite's own points are
	 * drawn.
	 */
	protected void filterByTestSuiteId( String testSuiteId )
	{
		clearChart();
		if( getSelectedProjectId().equals( ALL_PROJECTS ) )
		{
			addAllProjectsToChart();
		}
		else if( testSuiteId.equals( ALL_TEST_SUITES ) )
		{
			addDataForSelectedProject();
		}
		else
		{
			addDataByTestSuiteId( testSuiteId );
		}
		// Called after redrawing so the hook receives the suite id that is now shown.
		setSettingsTestSuite( testSuiteId );
	}

	protected String getSelectedTestSuiteName()
	{
		final ComboBoxItem item = testSuiteCombo.getSelectionModel().getSelectedItem();
		// If nothing is selected, the ALL constant is returned instead of null, so callers can
		// compare with equals without a null check.
		return item != null ? item.toString() : ALL_TEST_SUITES;
	}

	protected String getSelectedTestSuiteId()
	{
		final ComboBoxItem item = testSuiteCombo.getSelectionModel().getSelectedItem();
		return item != null ? item.getId() : ALL_TEST_SUITES;
	}

	/**
	 * A null or empty id is ignored and the chart is left as it is. Otherwise the chart is redrawn
	 * for the project, and the suite combo is refilled from currentSuiteMap with the suites of
	 * that project.
	 */
	protected void filterByProjectId( String projectId )
	{
		if( StringUtils.isNullOrEmpty( projectId ) )
		{
			return;
		}

		clearChart();
		if( projectId.equals( ALL_PROJECTS ) )
		{
			addAllProjectsToChart();
		}
		else
		{
			addDataForSelectedProject();
		}

		ComboBoxItemList testSuiteItems = new ComboBoxItemList();
		currentSuiteMap.values().forEach( dataList -> {
			dataList.forEach( data -> {
				// One suite can appear in many buckets, so it is added only when its model item id
				// is not already in the list.
				if( data.getProjectId().equals( projectId ) && !testSuiteItems.contains( data.getModelItemId() ) )
				{
					testSuiteItems.add( new ComboBoxItem( data.getModelItemId(), data.getTestSuiteName() ) );
				}
			} );
		} );
		testSuiteItems.sortByName();

		recreateTestSuiteCombo();
		testSuiteCombo.getItems().addAll( testSuiteItems );
		// Index 0 is the first item of the refilled combo; in this class that is the "all test
		// suites" item created by buildTestSuiteCombo.
		testSuiteCombo.getSelectionModel().select( 0 );
	}

	/**
	 * Reads the check boxes, so buildResultsFilters must have run before any chart clear.
	 */
	protected void saveFilterState()
	{
		filterObject.startDate = currentStartDate;
		filterObject.endDate = currentEndDate;

		filterObject.projectId = getSelectedProjectId();
		filterObject.testSuiteId = getSelectedTestSuiteId();

		filterObject.showFailed = failed.isSelected();
		filterObject.showPassed = passed.isSelected();
		filterObject.showUnknown = unknown.isSelected();
	}

	/**
	 * Records the filter state before wiping the chart. It then drops every series and creates
	 * empty ones, which the next addDataToChart attaches again.
	 */
	protected void clearChart()
	{
		saveFilterState();

		chart.getData().remove( 0, chart.getData().size() );
		failedSeries = ChartBuilder.createSeries( FAILED );
		passedSeries = ChartBuilder.createSeries( PASSED );
		unknownSeries = ChartBuilder.createSeries( UNKNOWN );
	}

	/**
	 * Only runs when the chart has no series. It keeps the fixed slots failed 0, passed 1 and
	 * unknown 2, which toggleSeries sets by index. An unchecked status gets an empty placeholder
	 * series so the other slots keep their positions.
	 */
	protected void addSeriesToChart()
	{
		if( chart.getData().isEmpty() )
		{
			if( !failed.isSelected() )
			{
				chart.getData().add( ChartBuilder.createSeries( "Failed_empty" ) );
			}
			else
			{
				chart.getData().add( failedSeries );
			}
			if( !passed.isSelected() )
			{
				chart.getData().add( ChartBuilder.createSeries( "Passed_empty" ) );
			}
			else
			{
				chart.getData().add( passedSeries );
			}
			if( !unknown.isSelected() )
			{
				chart.getData().add( ChartBuilder.createSeries( "Unknown_empty" ) );
			}
			else
			{
				chart.getData().add( unknownSeries );
			}
		}
	}

	/**
	 * Adds one point per series for the entry's bucket. rebuildData runs first so the points read
	 * next match the entry's current counts, and the popup is set up after the points are in the
	 * series.
	 */
	protected void addDataToChart( TestSuiteTrendData data )
	{
		addSeriesToChart();
		data.rebuildData();
		failedSeries.getData().add( data.getFailedData() );
		passedSeries.getData().add( data.getPassedData() );
		unknownSeries.getData().add( data.getUnknownData() );

		data.initPopup();
	}

	/**
	 * Uses the current combo selection so it can be restored after the reload.
	 */
	protected void updateDataFromHistory( final Date startDate, final Date endDate )
	{
		updateDataFromHistory( startDate, endDate, getSelectedProjectId(), getSelectedTestSuiteId() );
	}

	/**
	 * Runs the repository queries on a worker thread. For each suite run per day it takes the
	 * latest run on that date, loads that execution's test case rows, and groups the entries by
	 * date key. The chart and combos are then rebuilt on the JavaFX thread.
	 */
	protected void updateDataFromHistory( final Date startDate, final Date endDate, String selectedProjectId, String selectedTestSuiteId )
	{
		// Shows the progress indicator; the second toggleProgressIndicator in the FX block below
		// hides it again, so each load toggles twice.
		Platform.runLater( () -> toggleProgressIndicator() );

		ThreadPools.getThreadPool().execute( () -> {
			TreeMap<String, List<TestSuiteTrendData>> newTestSuiteData = new TreeMap<>();
			List<TestSuiteRunHistoryEntry> testSuites = testSuiteStatRepository.findTestSuiteRunsPerDay( startDate, endDate, getWorkspaceDbId() );
			testSuites.stream().forEach( suite -> {
				testSuiteStatRepository.findLatestRunOnDateByModelItemId( suite.getStarted(), suite.getTestSuiteDbId() ).stream().forEach( testSuite -> {
					String testSuiteName = testSuite.getModelItemName();
					String projectId = testSuite.getProjectId();
					String projectName = testSuite.getProjectName();
					String modelItemId = testSuite.getModelItemId();
					Date started = testSuite.getStarted();
					// The date-only key puts every run of the same day in one category.
					String dateKey = dateFormatOnAxis.format( started );
					List<TestCaseRunHistoryEntry> testCasesHistory = testSuiteStatRepository.findTestCaseByIdAndExecutionId( testSuite.getTestSuiteDbId(), testSuite.getExecutionId() );
					long passedCount = testSuite.getPassedChildrenCount();
					long failedCount = testSuite.getFailedChildrenCount();
					long unknownCount = testSuite.getUnknownChildrenCount();
					List<TestCaseRunData> testCaseRunData = buildHistoryTestCaseStatList( testCasesHistory );
					TestSuiteTrendData data = new TestSuiteTrendData( modelItemId, testSuiteName, projectId, projectName, passedCount, failedCount, unknownCount, dateKey, testCaseRunData, started );
					if( newTestSuiteData.containsKey( dateKey ) )
					{
						newTestSuiteData.get( dateKey ).add( data );
					}
					else
					{
						List<TestSuiteTrendData> newList = new ArrayList<>();
						newList.add( data );
						newTestSuiteData.put( dateKey, newList );
					}
				} );
			} );

			// Everything below changes UI state, so it runs on the JavaFX thread. Mode becomes
			// HISTORY, so later live results are ignored.
			Platform.runLater( () -> {
				mode = MODE.HISTORY;
				hideSampleData();
				clearChart();
				clearProjectCombo();

				// The map is swapped only here, after the worker has fully built it.
				currentSuiteMap = newTestSuiteData;

				toggleProgressIndicator();
				checkForDataExists();

				// checkForDataExists may have switched to sample data when the repository is
				// empty; in that case real data is not drawn over it.
				if( isSampleDataVisible() )
				{
					return;
				}

				// Drawing all projects first also refills the project combo, which
				// selectProjectAndTestSuite needs to find the earlier project again.
				addAllProjectsToChart();

				selectProjectAndTestSuite( selectedProjectId, selectedTestSuiteId );

				xAxis.setLabel( messages.get( "TestCaseTrendBase.XAxis.Label" ) );
			} );
		} );
	}

	/**
	 * A tile whose watermark background was never created counts as not showing sample data.
	 */
	private boolean isSampleDataVisible()
	{
		return getWatermarkBackground() == null ? false : getWatermarkBackground().isVisible();
	}

	/**
	 * Looks up the earlier selection by id; a project or suite missing from the new data leaves
	 * the combo on its "all" item. The project is applied first because filterByProjectId refills
	 * the suite combo, and only then can the suite be found in it.
	 */
	private void selectProjectAndTestSuite( String projectId, String testSuiteId )
	{
		ComboBoxItemList projectItems = new ComboBoxItemList( projectCombo.getItems() );
		int projectIndex = projectItems.indexOf( projectId );
		if( projectIndex > -1 )
		{
			projectCombo.getSelectionModel().select( projectItems.get( projectIndex ) );
			filterByProjectId( projectId );
		}

		ComboBoxItemList testSuiteItems = new ComboBoxItemList( testSuiteCombo.getItems() );
		int testSuiteIndex = testSuiteItems.indexOf( testSuiteId );
		if( testSuiteIndex > -1 )
		{
			testSuiteCombo.getSelectionModel().select( testSuiteIndex );
			filterByTestSuiteId( testSuiteId );
		}
	}

	/**
	 * The handler reads the id from the combo that fired the event, saves it through the settings
	 * hook, then redraws. An empty selection is treated as "all projects".
	 */
	protected ComboBox buildProjectCombo()
	{
		projectCombo = new ComboBox();
		projectCombo.getStyleClass().addAll( "test-suite-stat-combo" );
		projectCombo.getItems().add( new ComboBoxItem( ALL_PROJECTS, ALL_PROJECTS ) );
		projectCombo.getSelectionModel().select( 0 );

		projectCombo.setOnAction( event -> {
			ComboBox box = ( ComboBox ) event.getSource();
			ComboBoxItem projectItem = ( ComboBoxItem ) box.getSelectionModel().getSelectedItem();
			String projectId = projectItem != null ? projectItem.getId() : ALL_PROJECTS;
			setSettingsProject( projectId );
			filterByProjectId( projectId );
		} );

		DashboardGuiElements.addOnlyOnLeftClickEventFilter( projectCombo );
		addCellFactory( projectCombo );
		return projectCombo;
	}

	@Override
	public void setTodayMenuItem()
	{
		setTodayMenuItem( getSelectedProjectId(), getSelectedTestSuiteId() );
	}

	/**
	 * The load starts asynchronously. checkToggleProgressIndicator runs before the queued FX
	 * tasks, so the first toggle finds only the two base watermark children and adds a fresh
	 * indicator.
	 */
	protected void setTodayMenuItem( String projectId, String testSuiteId )
	{
		getTodayHistory( projectId, testSuiteId );
		getPeriodMenu().setText( PeriodMenu.TODAY );
		getPeriodMenu().getCustomItem().setText( PeriodMenu.CUSTOM );

		checkToggleProgressIndicator();
	}

	@Override
	public void setYesterdayMenuItem()
	{
		setYesterdayMenuItem( getSelectedProjectId(), getSelectedTestSuiteId() );
	}

	/**
	 * Same flow as the today item, but for yesterday's hourly history.
	 */
	protected void setYesterdayMenuItem( String projectId, String testSuiteId )
	{
		getYesterdayHistory( projectId, testSuiteId );
		getPeriodMenu().setText( PeriodMenu.YESTERDAY );
		getPeriodMenu().getCustomItem().setText( PeriodMenu.CUSTOM );
		checkToggleProgressIndicator();
	}

	@Override
	public void setCustomMenuItem( Date start, Date end )
	{
		setCustomMenuItem( start, end, getSelectedProjectId(), getSelectedTestSuiteId() );
	}

	/**
	 * Stores the range, starts the per-day history load and writes the formatted range into both
	 * the period button and the custom menu item before saving it to the settings.
	 */
	protected void setCustomMenuItem( Date start, Date end, String projectId, String testSuiteId )
	{
		SimpleDateFormat formatter = getFilterDateFormat();
		currentStartDate = start;
		currentEndDate = end;
		updateDataFromHistory( currentStartDate, currentEndDate, projectId, testSuiteId );
		getPeriodMenu().setText( formatter.format( currentStartDate ) + " - " + formatter.format( currentEndDate ) );
		getPeriodMenu().getCustomItem().setText( formatter.format( currentStartDate ) + " - " + formatter.format( currentEndDate ) );
		setSettingsMode( currentStartDate, currentEndDate );
		checkToggleProgressIndicator();
	}

	/**
	 * Receives each finished suite run from the message bus. The data update runs on the calling
	 * thread; only the toolbar refresh is posted to the JavaFX thread.
	 */
	@Handler
	public void onTestSuiteRunFinished( TestSuiteResultMessage message )
	{
		updateRealtimeData( message.getTestSuite(), message.getResults(), message.getStartDate() );
		Platform.runLater( this::updateLeftToolBar );
	}

	/**
	 * Ignored unless the tile is in TODAY mode. Runners with status FINISHED count as passed and
	 * FAILED as failed; the rest of the suite's test case count is unknown. For example, a suite
	 * of 10 cases with 6 finished and 2 failed runners gives 6 passed, 2 failed, 2 unknown.
	 */
	protected void updateRealtimeData( TestSuite testSuite, List<TestCaseRunner> results, Date startedDate )
	{
		if( mode != MODE.TODAY )
		{
			return;
		}

		Platform.runLater( () -> {
			hideSampleData();
			xAxis.setLabel( messages.get( "TestCaseTrendBase.XAxis.TimeLabel" ) );
		} );

		long passedCount = results.stream().filter( runner -> runner.getStatus().equals( TestRunner.Status.FINISHED ) ).count();
		long failedCount = results.stream().filter( runner -> runner.getStatus().equals( TestRunner.Status.FAILED ) ).count();
		long unknownCount = testSuite.getTestCaseCount() - ( passedCount + failedCount );
		List<TestCaseRunData> testCaseRunData = buildRealtimeTestCaseStatList( testSuite, results, startedDate );
		addNewRealTimedataToMap( testSuite, passedCount, failedCount, unknownCount, testCaseRunData, startedDate );
	}

	/**
	 * Files the run under its hour key. For a new hour, a new list and point are created. For a
	 * known hour without this suite, the entry is appended and charted. For a known hour that
	 * already has this suite, the existing entry is updated instead of being added again.
	 * checkForDataExists is queued afterwards in each case.
	 */
	private void addNewRealTimedataToMap( TestSuite testSuite, long passedCount, long failedCount, long unknownCount, List<TestCaseRunData> testCaseRunData, Date startedDate )
	{
		String hour = timeFormat.format( startedDate );
		if( currentSuiteMap.containsKey( hour ) )
		{
			long suiteExists = currentSuiteMap.get( hour ).stream().filter( suite -> suite.getModelItemId().equals( testSuite.getId() ) ).count();
			if( suiteExists == 0 )
			{
				Project project = testSuite.getProject();
				TestSuiteTrendData data = new TestSuiteTrendData( testSuite.getId(), testSuite.getName(), project.getId(), project.getName(), passedCount, failedCount, unknownCount, hour, testCaseRunData, startedDate );
				currentSuiteMap.get( hour ).add( data );
				Platform.runLater( () -> addRealtimeDataToChart( data ) );
			}
			else
			{
				Optional<TestSuiteTrendData> data = currentSuiteMap.get( hour ).stream().filter( suite -> suite.getModelItemId().equals( testSuite.getId() ) ).findFirst();
				if( data.isPresent() )
				{
					// When this suite is the one on screen, its point is already on the chart, so
					// updateData changes it in place. Otherwise the counts are replaced and the
					// chart logic decides how to show them.
					if( getSelectedTestSuiteId().equals( testSuite.getId() ) && getSelectedProjectId().equals( testSuite.getProject().getId() ) )
					{
						data.get().updateData( passedCount, failedCount, unknownCount, testCaseRunData );
					}
					else
					{
						data.get().setNewData( passedCount, failedCount, unknownCount, testCaseRunData );
						Platform.runLater( () -> addRealtimeDataToChart( data.get() ) );
					}
				}
			}
		}
		else
		{
			Project project = testSuite.getProject();
			TestSuiteTrendData data = new TestSuiteTrendData( testSuite.getId(), testSuite.getName(), project.getId(), project.getName(), passedCount, failedCount, unknownCount, hour, testCaseRunData, startedDate );
			List<TestSuiteTrendData> newDataList = new ArrayList<>();
			newDataList.add( data );
			currentSuiteMap.put( hour, newDataList );

			Platform.runLater( () -> addRealtimeDataToChart( data ) );
		}
		Platform.runLater( () -> checkForDataExists() );
	}

	/**
	 * Start and end are both yesterday and the keys are still hourly. Mode becomes HISTORY, so
	 * today's live results do not land in yesterday's chart.
	 */
	private void getYesterdayHistory( final String projectId, final String testSuiteId )
	{
		Date yesterday = DateUtil.getYesterday();
		currentStartDate = yesterday;
		currentEndDate = yesterday;
		getHistoryPerHourByDate( yesterday, projectId, testSuiteId );

		mode = MODE.HISTORY;
		setSettingsMode();
	}

	/**
	 * Mode becomes TODAY, so later live results merge into the hourly map this load creates.
	 */
	private void getTodayHistory( String projectId, String testSuiteId )
	{
		getHistoryPerHourByDate( new Date(), projectId, testSuiteId );
		currentStartDate = currentEndDate = new Date();

		mode = MODE.TODAY;
		setSettingsMode();
	}

	private void getHistoryPerHourByDate( Date date )
	{
		getHistoryPerHourByDate( date, getSelectedProjectId(), getSelectedTestSuiteId() );
	}

	/**
	 * A null date is ignored. The worker loads every suite run on that date and groups the runs by
	 * hour. The TreeMap compares the parsed times, so "9:00"-style keys sort by time rather than
	 * as text.
	 */
	protected void getHistoryPerHourByDate( Date date, String projectId, String testSuiteId )
	{
		if( date == null )
		{
			return;
		}

		Platform.runLater( () -> {
			hideSampleData();
			toggleProgressIndicator();
		} );

		ThreadPools.getThreadPool().execute( () -> {
			List<TestSuiteRunHistoryEntry> daySuites = testSuiteStatRepository.findAllTestSuitesRunsOnDate( date, getWorkspaceDbId() );

			TreeMap<String, List<TestSuiteTrendData>> newData = new TreeMap<String, List<TestSuiteTrendData>>( ( o1, o2 ) -> {
				try
				{
					return timeFormat.parse( o1 ).compareTo( timeFormat.parse( o2 ) );
				}
				catch( ParseException e )
				{
					log.error( e.getMessage(), e );
				}
				return 0;
			} );

			daySuites.stream().forEach( suite -> {
				String hour = timeFormat.format( suite.getStarted() );

				if( newData.containsKey( hour ) )
				{
					// findRecentOnHourWithSameId returns null when this suite has no entry in the
					// hour yet or its entry started earlier. In that case the new run replaces it;
					// otherwise the existing entry stays.
					if( findRecentOnHourWithSameId( newData.get( hour ), suite.getStarted(), suite.getModelItemId() ) == null )
					{
						List<TestCaseRunHistoryEntry> testCasesHistory = testSuiteStatRepository.findTestCaseByIdAndExecutionId( suite.getTestSuiteDbId(), suite.getExecutionId() );
						long passedCount = suite.getPassedChildrenCount();
						long failedCount = suite.getFailedChildrenCount();
						long unknownCount = suite.getUnknownChildrenCount();
						List<TestCaseRunData> testCaseRunData = buildHistoryTestCaseStatList( testCasesHistory );
						TestSuiteTrendData data = new TestSuiteTrendData( suite.getModelItemId(), suite.getModelItemName(), suite.getProjectId(), suite.getProjectName(), passedCount, failedCount, unknownCount, hour, testCaseRunData, suite.getStarted() );
						// Removing before adding keeps at most one entry per suite in each hour.
						newData.get( hour ).removeIf( ( item ) -> item.getModelItemId().equals( suite.getModelItemId() ) );
						newData.get( hour ).add( data );
					}
				}
				else
				{
					List<TestCaseRunHistoryEntry> testCasesHistory = testSuiteStatRepository.findTestCaseByIdAndExecutionId( suite.getTestSuiteDbId(), suite.getExecutionId() );
					long passedCount = suite.getPassedChildrenCount();
					long failedCount = suite.getFailedChildrenCount();
					long unknownCount = suite.getUnknownChildrenCount();
					List<TestCaseRunData> testCaseRunData = buildHistoryTestCaseStatList( testCasesHistory );
					TestSuiteTrendData data = new TestSuiteTrendData( suite.getModelItemId(), suite.getModelItemName(), suite.getProjectId(), suite.getProjectName(), passedCount, failedCount, unknownCount, hour, testCaseRunData, suite.getStarted() );
					List<TestSuiteTrendData> suiteList = new ArrayList<>();
					suiteList.add( data );
					newData.put( hour, suiteList );
				}
			} );

			// Same UI rebuild as the per-day load, but it leaves the mode to the caller and labels
			// the axis with time.
			Platform.runLater( () -> {
				clearChart();
				clearProjectCombo();

				currentSuiteMap = newData;

				toggleProgressIndicator();
				checkForDataExists();

				if( isSampleDataVisible() )
				{
					return;
				}

				addAllProjectsToChart();

				selectProjectAndTestSuite( projectId, testSuiteId );

				xAxis.setLabel( messages.get( "TestCaseTrendBase.XAxis.TimeLabel" ) );
			} );
		} );
	}

	/**
	 * Keeps item 0, the "all projects" entry, removes every later project and selects the first
	 * item again.
	 */
	private void clearProjectCombo()
	{
		projectCombo.getSelectionModel().clearSelection();
		projectCombo.getItems().remove( 1, projectCombo.getItems().size() );
		projectCombo.getSelectionModel().selectFirst();
	}

	/**
	 * Skips projects already listed, using the items' equals, so the repeated calls made for each
	 * bucket do not add duplicates.
	 */
	private void addProjectToCombo( ComboBoxItem projectItem )
	{
		if( projectCombo.getItems().contains( projectItem ) )
		{
			return;
		}

		projectCombo.getItems().add( projectItem );
	}

	protected String getSelectedProjectName()
	{
		final ComboBoxItem item = projectCombo.getSelectionModel().getSelectedItem();

		return item != null ? item.toString() : ALL_PROJECTS;
	}

	protected String getSelectedProjectId()
	{
		final ComboBoxItem item = projectCombo.getSelectionModel().getSelectedItem();
		return item != null ? item.getId() : ALL_PROJECTS;
	}

	/**
	 * Repository queries are scoped to the current workspace; its database id is looked up from
	 * the workspace identity on each call.
	 */
	protected long getWorkspaceDbId()
	{
		return testSuiteStatRepository.getWorkspaceDbId( ApplicationEnvironment.getWorkspace().getIdentity() );
	}

	/**
	 * Maps each stored test case row to a TestCaseRunData, with the step count taken from
	 * getTestStepsCount.
	 */
	private List<TestCaseRunData> buildHistoryTestCaseStatList( List<TestCaseRunHistoryEntry> historyItems )
	{
		List<TestCaseRunData> testCaseRunDataList = new ArrayList<>();
		historyItems.stream().forEach( testCase -> {
			String modelItemId = testCase.getModelItemId();
			String name = testCase.getModelItemName();
			String status = testCase.getStatus();
			long testStepsCount = getTestStepsCount( testCase );
			long timeTaken = testCase.getTimeTaken();

			TestCaseRunData data = new TestCaseRunData( name, testStepsCount, modelItemId, status, timeTaken, testCase.getStarted() );
			testCaseRunDataList.add( data );
		} );
		return testCaseRunDataList;
	}

	/**
	 * A case's steps are its failed, passed and unknown children together; 3 failed, 5 passed and
	 * 1 unknown give 9 steps.
	 */
	protected long getTestStepsCount( TestCaseRunHistoryEntry testCaseRunHistoryEntry )
	{
		return testCaseRunHistoryEntry.getFailedChildrenCount()
				+ testCaseRunHistoryEntry.getPassedChildrenCount() + testCaseRunHistoryEntry.getUnknownChildrenCount();
	}

	/**
	 * For each bucket, adds up the counts of every suite entry, joins their test case lists and
	 * registers each project in the combo. It then draws one totals point and records it in
	 * totalData. A bucket whose entries carry no test case data gets no point. For example, suites
	 * with 2 failed and 5 passed and with 1 failed and 0 passed in "10:00" give one point of 3
	 * failed and 5 passed.
	 */
	private void addAllProjectsToChart()
	{
		totalData.clear();
		for( String date : currentSuiteMap.keySet() )
		{
			long failed = 0;
			long passed = 0;
			long unknown = 0;
			List<TestCaseRunData> dataList = new ArrayList<>();
			for( TestSuiteTrendData data : currentSuiteMap.get( date ) )
			{
				failed += data.getFailedCount();
				passed += data.getPassedCount();
				unknown += data.getUnknownCount();
				dataList.addAll( data.getTestCaseData() );

				addProjectToCombo( new ComboBoxItem( data.getProjectId(), data.getProjectName() ) );
			}
			if( !dataList.isEmpty() )
			{
				// The totals entry uses the ALL constants as its ids, and its start time comes
				// from the first test case in the joined list.
				TestSuiteTrendData allProjectData = new TestSuiteTrendData( ALL_TEST_SUITES, ALL_TEST_SUITES, ALL_PROJECTS, ALL_PROJECTS, passed, failed, unknown, date, dataList, dataList.get( 0 ).getStarted() );
				totalData.put( date, allProjectData );
				addDataToChart( allProjectData );
			}
		}
	}

	/**
	 * Same totals as addAllProjectsToChart, but only entries of the selected project are counted,
	 * and the project combo is left unchanged.
	 */
	private void addDataForSelectedProject()
	{
		String projectId = getSelectedProjectId();
		totalData.clear();
		for( String date : currentSuiteMap.keySet() )
		{
			long failed = 0;
			long passed = 0;
			long unknown = 0;
			List<TestCaseRunData> dataList = new ArrayList<>();
			for( TestSuiteTrendData data : currentSuiteMap.get( date ) )
			{
				if( data.getProjectId().equals( projectId ) )
				{
					failed += data.getFailedCount();
					passed += data.getPassedCount();
					unknown += data.getUnknownCount();
					dataList.addAll( data.getTestCaseData() );
				}
			}
			if( !dataList.isEmpty() )
			{
				TestSuiteTrendData allTestSuites = new TestSuiteTrendData( ALL_TEST_SUITES, ALL_TEST_SUITES, projectId, getSelectedProjectName(), passed, failed, unknown, date, dataList, dataList.get( 0 ).getStarted() );
				totalData.put( date, allTestSuites );
				addDataToChart( allTestSuites );
			}
		}
	}

	/**
	 * Draws each matching entry as its own point without adding anything up, so totalData is not
	 * touched here.
	 */
	private void addDataByTestSuiteId( String testSuiteId )
	{
		String projectId = getSelectedProjectId();
		for( String date : currentSuiteMap.keySet() )
		{
			for( TestSuiteTrendData data : currentSuiteMap.get( date ) )
			{
				if( data.getProjectId().equals( projectId ) && data.getModelItemId().equals( testSuiteId ) )
				{
					addDataToChart( data );
				}
			}
		}
	}

	/**
	 * The save dialog runs on the Swing thread. The analytics event is sent right away, whether or
	 * not a file is then written. Both writers are closed by try-with-resources, and an IO failure
	 * is logged with a message.
	 */
	protected void exportToCsv()
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			@Override
			public void run()
			{
				File file = UISupport.getFileDialogs().saveAs( this, messages.get( "TestCaseTrendBase.ExportToCsv.Caption" ), messages.get( "TestCaseTrendBase.ExportToCsv.Extension" ),
						messages.get( "TestCaseTrendBase.ExportToCsv.ExtensionDescription" ), getDefaultExportFile() );
				if( file != null )
				{
					try( Writer writer = new BufferedWriter( new FileWriter( file ) );
							CSVWriter out = createCsvWriter( writer ) )
					{
						// One list is reused for every row, so each data row clears it first.
						StringList values = new StringList( 7 );
						// header
						if( mode == MODE.TODAY || getPeriodMenu().getText().equals( PeriodMenu.YESTERDAY ) )
						{
							// Today and yesterday use hourly keys, so the first column is headed
							// Hour. A custom range uses daily keys and is headed Date.
							values.add( "Hour" );
						}
						else
						{
							values.add( "Date" );
						}
						values.add( messages.get( "TestCaseTrendBase.ExportToCsv.Column.TestCase" ) );
						values.add( messages.get( "TestCaseTrendBase.ExportToCsv.Column.TestSuite" ) );
						values.add( messages.get( "TestCaseTrendBase.ExportToCsv.Column.Project" ) );
						values.add( messages.get( "TestCaseTrendBase.ExportToCsv.Column.Status" ) );
						values.add( messages.get( "TestCaseTrendBase.ExportToCsv.Column.StepsNumber" ) );
						values.add( messages.get( "TestCaseTrendBase.ExportToCsv.Column.TimeTaken" ) );
						out.writeNext( values.toStringArray() );

						// Writes one row per test case of each exported suite entry, in the map's
						// key order.
						getDataForExport().forEach( suite -> {
							suite.getTestCaseData().stream().forEach( testCase -> {
								values.clear();

								values.add( suite.getDate() );
								values.add( testCase.getName() );
								values.add( suite.getTestSuiteName() );
								values.add( suite.getProjectName() );
								// Status text is passed through replaceStatus before it is
								// written.
								values.add( TestStatusReportBase.replaceStatus( testCase.getStatus() ) );
								values.add( testCase.getTestStepCount() + "" );
								values.add( testCase.getTimeTaken() + "" );
								out.writeNext( values.toStringArray() );
							} );
						} );

						out.flush();
					}
					catch( IOException e )
					{
						Logging.logError( e, messages.get( "TestCaseTrendBase.ExportToPngOrCsv.SaveError" ) );
					}
				}
			}
		} );

		// track analytics event
		Analytics.trackAction( ReadyApiActions.GENERATE_REPORT, "TileType", getAnalyticsTileTypeName( OVERLAY_TEST_CASE_TREND ) );
	}

	/**
	 * Picks entries with the same three-level choice as the chart, but compares the selected
	 * names. Because the "all" items use the same text as id and name, this matches the id checks.
	 * It returns the per-suite entries, not the totals points.
	 */
	private List<TestSuiteTrendData> getDataForExport()
	{
		List<TestSuiteTrendData> dataToExport = new ArrayList<>();
		if( getSelectedProjectName().equals( ALL_PROJECTS ) )
		{
			// exporting all projects
			currentSuiteMap.values().forEach( dataList -> {
				dataList.forEach( data -> {
					dataToExport.add( data );
				} );
			} );
		}
		else if( getSelectedTestSuiteName().equals( ALL_TEST_SUITES ) )
		{
			// exporting all test suites from current project
			currentSuiteMap.values().forEach( dataList -> {
				dataList.stream().filter( data -> data.getProjectId().equals( getSelectedProjectId() ) ).forEach( data -> {
					dataToExport.add( data );
				} );
			} );
		}
		else
		{
			// exporting selected test suite
			currentSuiteMap.values().forEach( dataList -> {
				dataList.stream().filter( data -> data.getProjectId().equals( getSelectedProjectId() ) && data.getModelItemId().equals( getSelectedTestSuiteId() ) ).forEach( data -> {
					dataToExport.add( data );
				} );
			} );
		}
		return dataToExport;
	}

	/**
	 * The chart sits in a scroll pane that never shows a vertical bar, and the pane is passed to
	 * configureAdjustableXAxisLabel together with the chart.
	 */
	protected Node buildChartPane()
	{
		chartScroll = new ScrollPane( buildChart() );
		chartScroll.getStyleClass().add( "chart-scroll" );
		chartScroll.setFitToHeight( true );
		chartScroll.setFitToWidth( true );
		chartScroll.setVbarPolicy( ScrollPane.ScrollBarPolicy.NEVER );
		DashboardGuiElements.configureAdjustableXAxisLabel( chart, chartScroll );
		return chartScroll;
	}

	/**
	 * Does nothing unless sample data is showing. It then clears the sample points, and hides the
	 * watermark only if the tile watermark exists.
	 */
	private void hideSampleData()
	{
		if( !isSampleDataVisible() )
		{
			return;
		}

		clearChart();
		if( watermarkAreaOfTile != null )
		{
			setSampleDataVisible( false );
		}
	}

	@Override
	protected XYChart getChart()
	{
		return chart;
	}

	/**
	 * The tile counts as empty when the stat repository holds nothing at all.
	 */
	@Override
	protected boolean hasNoData()
	{
		return testSuiteStatRepository.isEmpty();
	}

	/**
	 * The chart watermark's first two children stay in place; anything after them, such as a
	 * progress indicator or an old no-data label, is removed first. Sample data is shown when
	 * needShowSampleData says so. Otherwise an empty map shows a no-data label whose text depends
	 * on the mode.
	 */
	private void checkForDataExists()
	{
		watermarkAreaOfChart.getChildren().remove( 2, watermarkAreaOfChart.getChildren().size() );

		if( needShowSampleData() )
		{
			initSampleData();
			xAxis.setLabel( messages.get( "TestCaseTrendBase.XAxis.Label" ) );
		}
		else
		{
			setSampleDataVisible( false );
			if( currentSuiteMap.isEmpty() )
			{
				clearChart();
				if( mode == MODE.TODAY )
				{
					getOrCreateNoDataLabel( messages.get( "TestCaseTrendBase.NoTodayDataFound" ) );
				}
				else
				{
					getOrCreateNoDataLabel( messages.get( "TestCaseTrendBase.NoHistoryDataFound" ) );
				}
				setNoDataWatermarkVisible( true );
			}
			else
			{
				setNoDataWatermarkVisible( false );
			}
		}
	}

	/**
	 * Does nothing if sample data is already showing. The tile watermark is created once and gets
	 * the chart watermark as its first child.
	 */
	protected void initSampleData()
	{
		if( isSampleDataVisible() )
		{
			return;
		}

		clearChart();
		clearProjectCombo();

		if( watermarkAreaOfTile == null )
		{
			createWatermarkOfTile();
			watermarkAreaOfTile.getChildren().add( 0, watermarkAreaOfChart );
		}

		setSampleDataVisible( true );
		setNoDataWatermarkVisible( false );

		fillSampleData();
	}

	/**
	 * Five fixed entries are built once and drawn straight onto the chart; they are never put in
	 * currentSuiteMap.
	 */
	protected void fillSampleData()
	{
		if( sampleData == null )
		{
			sampleData = Arrays.asList(
					new TestSuiteTrendData( "00000000-0000-0000-0000-000000000010", "Test Suite 1", "00000000-0000-0000-0000-000000000000", "Project 1", 10, 2, 4, "01/01/2016", Collections.emptyList(), new Date() ),
					new TestSuiteTrendData( "00000000-0000-0000-0000-000000000011", "Test Suite 2", "00000000-0000-0000-0000-000000000001", "Project 2", 18, 9, 4, "02/01/2016", Collections.emptyList(), new Date() ),
					new TestSuiteTrendData( "00000000-0000-0000-0000-000000000012", "Test Suite 3", "00000000-0000-0000-0000-000000000002", "Project 3", 5, 22, 15, "03/01/2016", Collections.emptyList(), new Date() ),
					new TestSuiteTrendData( "00000000-0000-0000-0000-000000000013", "Test Suite 4", "00000000-0000-0000-0000-000000000003", "Project 4", 12, 19, 3, "04/01/2016", Collections.emptyList(), new Date() ),
					new TestSuiteTrendData( "00000000-0000-0000-0000-000000000014", "Test Suite 5", "00000000-0000-0000-0000-000000000004", "Project 5", 2, 28, 3, "05/01/2016", Collections.emptyList(), new Date() ) );
		}

		sampleData.forEach( this::addDataToChart );
	}

	/**
	 * Within getHistoryPerHourByDate an hour holds at most one entry per suite, so the first match
	 * is the one compared. For example, if the stored entry started at 10:05 and a 10:40 run
	 * arrives, null is returned and the newer run replaces it. If a 10:02 run arrives, the stored
	 * entry is returned and kept.
	 */
	private TestSuiteTrendData findRecentOnHourWithSameId( List<TestSuiteTrendData> testSuites, Date date, String id )
	{
		List<TestSuiteTrendData> testSuitesWithSameId = testSuites.stream().filter( suite -> suite.getModelItemId().equals( id ) ).collect( Collectors.toList() );
		if( testSuitesWithSameId.isEmpty() )
		{
			return null;
		}
		for( TestSuiteTrendData suite : testSuitesWithSameId )
		{
			if( suite.getStarted().before( date ) )
			{
				return null;
			}
			return suite;
		}
		return null;
	}

	/**
	 * Adds one entry per runner, using the runner's result count as the step count. When there are
	 * fewer results than test cases, disabled cases are appended with DISABLED status and zero
	 * time. For example, 5 cases with 4 results and 1 disabled case give 5 entries.
	 */
	private List<TestCaseRunData> buildRealtimeTestCaseStatList( TestSuite testSuite, List<TestCaseRunner> results, Date startedDate )
	{
		List<TestCaseRunData> testCaseDataList = new ArrayList<>();
		results.stream().forEach( result -> {
			String testCaseName = result.getTestCase().getName();
			int testStepCount = result.getResultCount();
			String status = result.getStatus().toString();
			String modelItemId = result.getTestCase().getId();
			long timeTaken = result.getTimeTaken();

			TestCaseRunData tcData = new TestCaseRunData( testCaseName, testStepCount, modelItemId, status, timeTaken, startedDate );
			testCaseDataList.add( tcData );
		} );

		if( results.size() != testSuite.getTestCaseCount() )
		{
			for( TestCase testCase : testSuite.getTestCaseList() )
			{
				if( testCase.isDisabled() )
				{
					TestCaseRunData testCaseData = new TestCaseRunData( testCase.getName(), testCase.getTestStepCount(), testCase.getId(), DISABLED, 0, startedDate );
					testCaseDataList.add( testCaseData );
				}
			}
			return testCaseDataList;
		}
		return testCaseDataList;
	}

	/**
	 * In the all-projects view, a bucket not yet in totalData triggers a full redraw. A known
	 * bucket causes every bucket's totals to be recomputed and their existing points updated in
	 * place. The project view does the same with that project's entries. The selected-suite view
	 * gets a new point. Any other run only adds its project to the combo.
	 */
	private void addRealtimeDataToChart( TestSuiteTrendData newData )
	{
		if( getSelectedProjectId().equals( ALL_PROJECTS ) )
		{
			if( !totalData.containsKey( newData.getDate() ) )
			{
				addAllProjectsToChart();
				return;
			}
			for( String date : currentSuiteMap.keySet() )
			{
				long failed = 0;
				long passed = 0;
				long unknown = 0;
				List<TestCaseRunData> dataList = new ArrayList<>();
				for( TestSuiteTrendData data : currentSuiteMap.get( date ) )
				{
					failed += data.getFailedCount();
					passed += data.getPassedCount();
					unknown += data.getUnknownCount();
					dataList.addAll( data.getTestCaseData() );

					addProjectToCombo( new ComboBoxItem( data.getProjectId(), data.getProjectName() ) );
				}
				totalData.get( date ).updateData( passed, failed, unknown, dataList );
			}
		}
		else if( getSelectedProjectId().equals( newData.getProjectId() ) && getSelectedTestSuiteId().equals( ALL_TEST_SUITES ) )
		{
			if( !totalData.containsKey( newData.getDate() ) )
			{
				addDataForSelectedProject();
				return;
			}

			for( String date : currentSuiteMap.keySet() )
			{
				long failed = 0;
				long passed = 0;
				long unknown = 0;
				List<TestCaseRunData> dataList = new ArrayList<>();
				for( TestSuiteTrendData data : currentSuiteMap.get( date ) )
				{
					if( data.getProjectId().equals( getSelectedProjectId() ) )
					{
						failed += data.getFailedCount();
						passed += data.getPassedCount();
						unknown += data.getUnknownCount();
						dataList.addAll( data.getTestCaseData() );
					}
				}
				if( totalData.containsKey( date ) )
				{
					totalData.get( date ).updateData( passed, failed, unknown, dataList );
				}
			}
		}
		else if( getSelectedProjectId().equals( newData.getProjectId() ) && getSelectedTestSuiteId().equals( newData.getModelItemId() ) )
		{
			Platform.runLater( () -> addDataToChart( newData ) );
		}
		else
		{
			addProjectToCombo( new ComboBoxItem( newData.getProjectId(), newData.getProjectName() ) );
		}
	}

	/**
	 * Removes any watermark children after the first two, such as a leftover indicator or no-data
	 * label.
	 */
	private void checkToggleProgressIndicator()
	{
		if( watermarkAreaOfChart.getChildren().size() > 2 )
		{
			watermarkAreaOfChart.getChildren().remove( 2, watermarkAreaOfChart.getChildren().size() );
		}
	}

	/**
	 * Adds an indicator when only the two base children are present, and removes the extras
	 * otherwise. Calls therefore need to come in pairs, one for show and one for hide.
	 */
	private void toggleProgressIndicator()
	{
		if( watermarkAreaOfChart.getChildren().size() == 2 )
		{
			ProgressIndicator progressIndicator = new ProgressIndicator();
			progressIndicator.setProgress( ProgressIndicator.INDETERMINATE_PROGRESS );
			watermarkAreaOfChart.getChildren().add( progressIndicator );
		}
		else
		{
			watermarkAreaOfChart.getChildren().remove( 2, watermarkAreaOfChart.getChildren().size() );
		}
	}

	/**
	 * If every suite of the project produced a result, there is nothing to add. Otherwise the
	 * disabled suites are recorded as well.
	 */
	@Handler
	public void onProjectRunFinish( ProjectRunResultMessage message )
	{
		if( message.getProject().getTestSuiteCount() == message.getResults().size() )
		{
			return;
		}

		buildDataForDisabledTestSuites( message.getProject(), message.getStartDate() );
	}

	/**
	 * In TODAY mode, each disabled suite is recorded with all its test cases counted as unknown; a
	 * suite of 4 cases adds 0 passed, 0 failed and 4 unknown.
	 */
	private void buildDataForDisabledTestSuites( final Project project, final Date startedDate )
	{
		for( TestSuite testSuite : project.getTestSuiteList() )
		{
			if( testSuite.isDisabled() && mode == MODE.TODAY )
			{
				Platform.runLater( () -> hideSampleData() );
				List<TestCaseRunData> testCaseRunData = buildTestCaseDataForDisabledTestSuites( testSuite, startedDate );
				addNewRealTimedataToMap( testSuite, 0, 0, testSuite.getTestCaseCount(), testCaseRunData, startedDate );
				Platform.runLater( () -> checkForDataExists() );
			}
		}
	}

	/**
	 * Each case gets DISABLED status, zero time taken and the step count from the test case model.
	 */
	protected List<TestCaseRunData> buildTestCaseDataForDisabledTestSuites( TestSuite testSuite, Date startedDate )
	{
		List<TestCaseRunData> testCaseRunData = new ArrayList<>();
		for( TestCase testCase : testSuite.getTestCaseList() )
		{
			String testCaseName = testCase.getName();
			int testStepCount = testCase.getTestStepCount();
			String status = DISABLED;
			String modelItemId = testCase.getId();
			long timeTaken = 0;

			TestCaseRunData tcData = new TestCaseRunData( testCaseName, testStepCount, modelItemId, status, timeTaken, startedDate );
			testCaseRunData.add( tcData );
		}
		return testCaseRunData;
	}

	protected Pane buildResultFiltersPane()
	{
		HBox checkWrapper = new HBox();
		checkWrapper.setPadding( new Insets( 0, 0, 8, 0 ) );
		checkWrapper.setAlignment( Pos.CENTER );
		checkWrapper.setSpacing( 8 );
		buildResultsFilters();
		checkWrapper.getChildren().addAll( failed, passed, unknown );
		return checkWrapper;
	}

	/**
	 * All three boxes start checked, so addSeriesToChart first attaches the real series instead of
	 * placeholders.
	 */
	protected void buildResultsFilters()
	{
		failed = new CheckBox( FAILED );
		failed.getStyleClass().addAll( "red-text", "text-12px", "clickable-object" );
		failed.setSelected( true );

		passed = new CheckBox( PASSED );
		passed.setSelected( true );
		passed.getStyleClass().addAll( "green-text", "text-12px", "clickable-object" );

		unknown = new CheckBox( UNKNOWN );
		unknown.setSelected( true );
		unknown.getStyleClass().addAll( "default-text-color", "text-12px", "clickable-object" );

		failed.setOnAction( ( event ) -> {
			filterByResult( event, FAILED );
			trackFilterAction();
		} );
		passed.setOnAction( ( event ) -> {
			filterByResult( event, PASSED );
			trackFilterAction();
		} );
		unknown.setOnAction( ( event ) -> {
			filterByResult( event, UNKNOWN );
			trackFilterAction();
		} );
	}

	/**
	 * The source is cast to CheckBox, so this handler is only meant for the status check boxes.
	 */
	protected void filterByResult( Event event, String type )
	{
		CheckBox check = ( CheckBox ) event.getSource();
		boolean show = check.isSelected();

		toggleSeries( show, type );
	}

	/**
	 * Swaps a series in its fixed slot. Showing puts the real series back in place of the
	 * placeholder with set; hiding removes the real series and inserts a placeholder at the same
	 * index. For example, hiding passed turns [failed, passed, unknown] into [failed, unknown] and
	 * then [failed, placeholder, unknown]. On an empty chart nothing changes and nothing is saved.
	 */
	private void toggleSeries( boolean show, String type )
	{
		if( chart.getData().isEmpty() )
		{
			return;
		}
		if( type.equals( FAILED ) )
		{
			if( show )
			{
				chart.getData().set( 0, failedSeries );
			}
			else
			{
				chart.getData().remove( failedSeries );
				chart.getData().add( 0, ChartBuilder.createSeries( "Failed_empty" ) );
			}
		}
		else if( type.equals( PASSED ) )
		{
			if( show )
			{
				chart.getData().set( 1, passedSeries );
			}
			else
			{
				chart.getData().remove( passedSeries );
				chart.getData().add( 1, ChartBuilder.createSeries( "Passed_empty" ) );
			}
		}
		else
		{
			if( show )
			{
				chart.getData().set( 2, unknownSeries );
			}
			else
			{
				chart.getData().remove( unknownSeries );
				chart.getData().add( 2, ChartBuilder.createSeries( "Unknown_empty" ) );
			}
		}
		rebuildSeriesPopup();

		setSettingsFilter( type, show );
	}

	/**
	 * Rebuilds the popup of every entry in currentSuiteMap after the visible series have changed.
	 */
	private void rebuildSeriesPopup()
	{
		currentSuiteMap.values().stream().forEach( dataList -> {
			dataList.forEach( data -> {
				data.initPopup();
			} );
		} );
	}

	protected void setSettingsTestSuite( String name )
	{
	}

	@Override
	protected void setSettingsProject( String name )
	{
	}

	protected void setSettingsFilter( String type, boolean value )
	{
	}

	/**
	 * Assumes the tile's settings are a TestCaseTrendTileSettingsConfig. A missing filter element
	 * is created and stored, so callers get a non-null config.
	 */
	protected final DashboardTestResultFilterConfig getFilterConfig()
	{
		DashboardTestResultFilterConfig filterConfig = ( ( TestCaseTrendTileSettingsConfig ) getSettingsConfig() ).getFilter();
		if( filterConfig == null )
		{
			filterConfig = DashboardTestResultFilterConfig.Factory.newInstance();
			( ( TestCaseTrendTileSettingsConfig ) getSettingsConfig() ).setFilter( filterConfig );
		}
		return filterConfig;
	}

	@Override
	public void trackFilterAction()
	{
		// Reports the period text, the selected ids and the state of the three status check boxes.
		Analytics.trackAction( ReadyApiActions.CHANGE_TILE_FILTER, "TileType", getAnalyticsTileTypeName( OVERLAY_TEST_CASE_TREND ), "Period", getPeriodMenu().getText(), "Project", getSelectedProjectId(), "TestSuite", getSelectedTestSuiteId(), "Filter", TileReportBase.getStatusFilter( Arrays.asList( failed, passed, unknown ) ) );
	}

	/**
	 * Mode that decides whether live run results are merged into the chart.
	 */
	enum MODE
	{
		TODAY,
		HISTORY
	}
}
