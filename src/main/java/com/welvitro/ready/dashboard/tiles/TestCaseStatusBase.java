/*
 * Dashboard tile that charts, for each test suite, how many test cases passed, failed or ended
 * otherwise, and exports or reports those results. Data arrives in two ways: run-finished messages
 * received through @Handler methods, which are added live in realtime mode, and repository loads
 * for a chosen period, which replace the whole map. suiteMap, keyed by test suite id, is the
 * shared state that charting, filtering, CSV export and the Jasper report all read. Chart and
 * combo updates are queued with Platform.runLater, while the repository query runs on a pooled
 * thread. Each period menu method sets mode and the date range before it starts a load.
 */
package com.welvitro.ready.dashboard.tiles;

import au.com.bytecode.opencsv.CSVWriter;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.config.DashboardDateFilterConfig;
import com.eviware.soapui.impl.wsdl.support.AbstractTestCaseRunner;
import com.eviware.soapui.model.notification.ProjectRunResultMessage;
import com.eviware.soapui.model.notification.TestCaseResultMessage;
import com.eviware.soapui.model.notification.TestSuiteResultMessage;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.reporting.engine.jasper.view.SoapUIProJasperViewer;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.types.StringList;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItemList;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.db.repository.TestCaseStatRepository;
import com.welvitro.ready.license.protection.LicensedModule;

import jakarta.validation.constraints.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.Region;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

public class TestCaseStatusBase extends TestStatusBase {

	private final static MessageSupport messages = MessageSupport.getMessages( TestCaseStatusBase.class );
	private static final Logger logger = LogManager.getLogger( TestCaseStatusBase.class );

	/**
	 * Queried in loadDataFromDb for period data and in hasNoData to decide whether sample data is
	 * shown.
	 */
	protected TestCaseStatRepository testCaseStatRepository;
	/**
	 * Returned as the overlay statistic name and also passed as the tile type name in analytics
	 * events, so changing it changes both.
	 */
	protected String overlayStatisticsName = "OverlayTestCase";
	/**
	 * Declared as HashMap but built as a LinkedHashMap, so suites appear in insertion order.
	 * loadDataFromDb replaces the whole map with the loaded one, and the realtime handlers add one
	 * holder per new suite id.
	 */
	protected HashMap<String, TestCaseStatusDataHolder> suiteMap = new LinkedHashMap<>();
	/**
	 * Both handlers send UI events through fireEvent, so the project combo and the status
	 * checkboxes share one dispatch path.
	 */
	protected final EventHandler projectComboHandler = event -> fireEvent( EventType.PROJECT_FILTER_APPLIED, event );
	protected final EventHandler typeFiltersHandler = event -> fireEvent( EventType.TYPE_FILTER_APPLIED, event );
	private List<TestCaseStatusDataHolder> sampleData;
	/**
	 * Passed to every holder created here and to the repository load, and cleared once a load has
	 * returned data.
	 */
	private final NameMapper nameMapper = new NameMapper();

	private static final ImageIcon TILE_IMAGE = ImageLoaderSingleton.INSTANCE.load( "/tile-test-case-status.png" );

	public TestCaseStatusBase( TestCaseStatRepository testCaseStatRepository ) {
		// Passes null tile type, name and description to the full constructor.
		this( testCaseStatRepository, null, null, null );
	}

	public TestCaseStatusBase( TestCaseStatRepository testCaseStatRepository, TemplateTile.DynamicTileType tileType,
														 String defaultName, String description ) {
		super( tileType, defaultName, description );
		this.testCaseStatRepository = testCaseStatRepository;
		this.licenseManagerService = getLicenseManagerService( LicensedModule.SoapUIPro );
	}

	/**
	 * Sends each event kind to its filter method. All three methods rebuild the chart from
	 * suiteMap; the first two also store the new choice in settings.
	 */
	public void fireEvent( EventType eventType, Event event ) {

		switch( eventType ) {
			case TYPE_FILTER_APPLIED:
				filterByType( event );
				break;
			case PROJECT_FILTER_APPLIED:
				filterByProject();
				break;
			case TEST_SUITE_FILTER_APPLIED:
				filterByTestSuite();
				break;
		}
	}

	/**
	 * The event source must be a CheckBox; its label and checked state are what get stored as the
	 * filter setting.
	 */
	private void filterByType( Event event ) {
		filterData();
		CheckBox checkBox = ( CheckBox )event.getSource();
		setSettingsFilter( checkBox.getText(), checkBox.isSelected() );
		trackFilterAction();
	}

	protected void filterByProject() {
		filterData();
		setSettingsProject( filterObject.projectId );
	}

	protected void filterByTestSuite() {
		filterData();
	}

	/**
	 * Clears the chart, then adds one bar group for each holder that passes the current
	 * filterObject.
	 */
	protected void filterData() {
		clearChart();
		getFilteredStream( filterObject ).forEach( data -> addDataToChart( data ) );
	}

	@Override
	String getOverlayStatisticName() {
		return overlayStatisticsName;
	}

	@Override
	public ImageIcon getImage() {
		return TILE_IMAGE;
	}

	/**
	 * Runs on the JavaFX thread. Realtime mode adds the project's suites; after that, the data
	 * check is queued as a separate later task in either mode.
	 */
	@Handler
	public void onProjectRunFinish( ProjectRunResultMessage message ) {
		Platform.runLater( () -> {
			if( mode == MODE.REALTIME ) {
				handleProjectRun( message );
			}
			Platform.runLater( () -> checkForDataExists() );
		} );
	}

	/**
	 * Suites with no test cases are skipped, and so are enabled suites, so only disabled suites
	 * that contain test cases get holders here. A new suite id gets a holder that is put into
	 * suiteMap and charted; a known id only has its existing holder rebuilt in place.
	 */
	protected void handleProjectRun( ProjectRunResultMessage message ) {
		for( TestSuite testSuite : message.getProject().getTestSuiteList() ) {
			if (testSuite.getTestCaseCount() == 0) {
				// skip test suite with no testcases
				continue;
			}
			if( !testSuite.isDisabled() ) {
				continue;
			}

			TestCaseStatusDataHolder testCaseStatusDataHolder = null;

			hideSampleData();
			if( !suiteMap.containsKey( testSuite.getId() ) ) {
				testCaseStatusDataHolder = new TestCaseStatusDataHolder( testSuite, nameMapper );
				suiteMap.put( testSuite.getId(), testCaseStatusDataHolder );
				TestCaseStatusHelper.buildDataForDisabledTestSuite( testCaseStatusDataHolder, testSuite,
						message.getStartDate(), filterObject );
				addRealtimeData( testCaseStatusDataHolder );
			} else {
				testCaseStatusDataHolder = suiteMap.get( testSuite.getId() );
				TestCaseStatusHelper.buildDataForDisabledTestSuite( testCaseStatusDataHolder, testSuite,
						message.getStartDate(), filterObject );
			}
		}
	}

	/**
	 * The run is handled only in realtime mode and only when the number of results differs from
	 * the suite's test case count. For example, 5 test cases with 3 results is handled, while 5
	 * with 5 is not.
	 */
	@Handler
	public void onTestSuiteRunFinish( TestSuiteResultMessage message ) {
		Platform.runLater( () -> {
			if( !( message.getTestSuite().getTestCaseCount() == message.getResults().size() ) &&
					( mode == MODE.REALTIME ) ) {
				handleTestSuiteRun( message );
			}
			Platform.runLater( () -> checkForDataExists() );
		} );
	}

	/**
	 * Follows the same create-or-update pattern as handleProjectRun, but fills in data for the
	 * suite's disabled test cases rather than for a disabled suite.
	 */
	protected void handleTestSuiteRun( TestSuiteResultMessage message ) {
		TestCaseStatusDataHolder testCaseStatusDataHolder = null;

		hideSampleData();
		if( !suiteMap.containsKey( message.getTestSuite().getId() ) ) {
			testCaseStatusDataHolder = new TestCaseStatusDataHolder( message.getTestSuite(), nameMapper );
			suiteMap.put( message.getTestSuite().getId(), testCaseStatusDataHolder );
			TestCaseStatusHelper.buildDataForDisabledTestCases( testCaseStatusDataHolder,
					message.getTestSuite(), message.getStartDate(), filterObject );
			addRealtimeData( testCaseStatusDataHolder );
		} else {
			testCaseStatusDataHolder = suiteMap.get( message.getTestSuite().getId() );
			TestCaseStatusHelper.buildDataForDisabledTestCases( testCaseStatusDataHolder,
					message.getTestSuite(), message.getStartDate(), filterObject );
		}
	}

	/**
	 * Test cases that belong to a load test are ignored, so load test runs never reach the chart.
	 * The left toolbar is updated for every message.
	 */
	@Handler
	public void onTestCaseRunFinish( TestCaseResultMessage message ) {
		Platform.runLater( () -> {
			if( mode == MODE.REALTIME && !message.getRunner().getTestCase().isForLoadTest() ) {
				handleTestCaseRun( message.getRunner() );
			}
			updateLeftToolBar();
		} );
	}

	/**
	 * Adds the runner's test case result to its suite's holder, creating and charting that holder
	 * the first time the suite id is seen. The filter is applied again after each result so that
	 * the holder's shown counts match filterObject.
	 */
	protected void handleTestCaseRun( AbstractTestCaseRunner runner ) {

		hideSampleData();
		String testSuiteId = runner.getTestCase().getTestSuite().getId();
		TestCaseStatusDataHolder testCaseStatusDataHolder = null;
		if( !suiteMap.containsKey( testSuiteId ) ) {
			testCaseStatusDataHolder = new TestCaseStatusDataHolder(
					runner.getTestCase().getTestSuite(), nameMapper );
			suiteMap.put( testSuiteId, testCaseStatusDataHolder );
			testCaseStatusDataHolder.addTestCaseResult(
					TestCaseStatusHelper.extractTestCaseInfoFromRunner( runner ),
					TestCaseStatusHelper.extractRunResultsFromRunner( runner ) );
			testCaseStatusDataHolder.applyFilter( filterObject );
			addRealtimeData( testCaseStatusDataHolder );
		} else {
			testCaseStatusDataHolder = suiteMap.get( testSuiteId );
			testCaseStatusDataHolder.addTestCaseResult(
					TestCaseStatusHelper.extractTestCaseInfoFromRunner( runner ),
					TestCaseStatusHelper.extractRunResultsFromRunner( runner ) );
			testCaseStatusDataHolder.applyFilter( filterObject );
		}
		Platform.runLater( () -> checkForDataExists() );

	}

	/**
	 * Queued on the JavaFX thread. The holder reaches the chart only if it matches the filter, but
	 * its project is always offered in the project combo.
	 */
	private void addRealtimeData( TestCaseStatusDataHolder dataHolder ) {
		Platform.runLater( () -> {
			if( dataHolder.isApplicableWithFilter( filterObject ) ) {
				addDataToChart( dataHolder );
			}
			addProjectNameToCombo( new ComboBoxItem( dataHolder.getProjectId(), dataHolder.getProjectName() ) );
		} );
	}

	@Override
	public void setTodayMenuItem() {
		setTodayMenuItem( null );
	}

	/**
	 * Sets realtime mode with start and end both set to now, then loads today's data. A null
	 * filter falls back to the current filterObject.
	 */
	protected void setTodayMenuItem( FilterObject appliedFilters ) {
		mode = MODE.REALTIME;
		Date today = new Date();

		appliedFilters = initFiltersIfNull( appliedFilters );
		currentEndDate = today;
		currentStartDate = today;
		loadDataFromDb( today, today, appliedFilters );
		getPeriodMenu().setText( PeriodMenu.TODAY );
		getPeriodMenu().getCustomItem().setText( PeriodMenu.CUSTOM );
		setSettingsMode();
	}

	@Override
	public void setYesterdayMenuItem() {
		setYesterdayMenuItem( null );
	}

	/**
	 * Same as today but in history mode, with yesterday as both start and end date.
	 */
	protected void setYesterdayMenuItem( FilterObject appliedFilters ) {
		mode = MODE.HISTORY;
		Date yesterday = DateUtil.getYesterday();
		currentEndDate = yesterday;
		currentStartDate = yesterday;
		appliedFilters = initFiltersIfNull( appliedFilters );
		loadDataFromDb( yesterday, yesterday, appliedFilters );
		getPeriodMenu().setText( PeriodMenu.YESTERDAY );
		getPeriodMenu().getCustomItem().setText( PeriodMenu.CUSTOM );
		setSettingsMode();
	}

	@Override
	public void setCustomMenuItem( Date start, Date end ) {
		setCustomMenuItem( start, end, null );
	}

	/**
	 * History mode over the given range; the menu text and the custom item both show the formatted
	 * dates, and the range is stored in settings.
	 */
	protected void setCustomMenuItem( Date start, Date end, FilterObject appliedFilters ) {
		mode = MODE.HISTORY;
		currentStartDate = start;
		currentEndDate = end;
		appliedFilters = initFiltersIfNull( appliedFilters );
		loadDataFromDb( currentStartDate, currentEndDate, appliedFilters );
		getPeriodMenu().setText( getFormattedDates() );
		getPeriodMenu().getCustomItem().setText( getFormattedDates() );
		setSettingsMode( currentStartDate, currentEndDate );
	}

	@Override
	public void setLastMonthMenuItem() {
		setLastMonthMenuItem( null );
	}

	/**
	 * Realtime mode from one month ago until now, so live results keep being added on top of the
	 * loaded history.
	 */
	public void setLastMonthMenuItem( FilterObject filters ) {
		mode = MODE.REALTIME;
		currentStartDate = DateUtil.getDateMonthAgo();
		currentEndDate = new Date();
		FilterObject appliedFilters = initFiltersIfNull( filters );
		loadDataFromDb( currentStartDate, currentEndDate, appliedFilters );
		getPeriodMenu().setText( PeriodMenu.LAST_MONTH );
		getPeriodMenu().getCustomItem().setText( PeriodMenu.CUSTOM );
		setSettingsMode();
	}

	@Override
	public void setLastWeekMenuItem() {
		setLastWeekMenuItem( null );
	}

	/**
	 * Realtime mode from one week ago until now, in the same way as the last-month item.
	 */
	public void setLastWeekMenuItem( FilterObject filters ) {
		mode = MODE.REALTIME;
		currentStartDate = DateUtil.getDateWeekAgo();
		currentEndDate = new Date();
		FilterObject appliedFilters = initFiltersIfNull( filters );
		loadDataFromDb( currentStartDate, currentEndDate, appliedFilters );
		getPeriodMenu().setText( PeriodMenu.LAST_WEEK );
		getPeriodMenu().getCustomItem().setText( PeriodMenu.CUSTOM );
		setSettingsMode();
	}

	@Override
	protected boolean hasNoData() {
		return testCaseStatRepository.isEmpty();
	}

	@Override
	public void trackFilterAction() {
		Analytics.trackAction( ReadyApiActions.CHANGE_TILE_FILTER,
				"TileType", getAnalyticsTileTypeName( overlayStatisticsName ),
				"Period", getPeriodMenu().getText(),
				"Project", filterObject.projectId,
				"Filter", TileReportBase.getStatusFilter( Arrays.asList( failed, passed, unknown ) ) );
	}

	/**
	 * The filter step has a side effect: each holder gets applyFilter before its match is tested,
	 * so every holder in the map is updated even if it is then dropped.
	 */
	protected Stream<TestCaseStatusDataHolder> getFilteredStream( FilterObject appliedFilters ) {

		return suiteMap.values().stream().filter( data -> {
			data.applyFilter( appliedFilters );
			return data.isApplicableWithFilter( appliedFilters );
		} );
	}

	/**
	 * The query runs on a pooled thread, and the progress indicator is toggled on the JavaFX
	 * thread before and after. If null is returned, only the indicator is toggled back and the
	 * existing map stays. Otherwise the map is replaced and the chart rebuilt; project filters are
	 * rebuilt only while sample data is hidden.
	 */
	protected void loadDataFromDb( Date startDate, Date endDate, FilterObject appliedFilters ) {
		ThreadPools.getThreadPool().execute( () -> {
			Platform.runLater( () -> toggleProgressIndicator() );
			HashMap<String, TestCaseStatusDataHolder> historicData =
					TestCaseStatusHelper.getDataFromDb( testCaseStatRepository, startDate, endDate, nameMapper );
			if( historicData == null ) {
				Platform.runLater( () -> toggleProgressIndicator() );
				return;
			}
			suiteMap = historicData;
			nameMapper.clear();
			Platform.runLater( () -> {
				suiteMap.values().forEach( data -> data.applyFilter( appliedFilters ) );
				clearChart();
				getFilteredStream( appliedFilters ).forEach( data -> addDataToChart( data ) );
				toggleProgressIndicator();
				checkForDataExists();
				if( !isSampleDataVisible() ) {
					configureFilters( appliedFilters );
				}
			} );
		} );
	}

	/**
	 * Keeps only the first combo entry, then adds one entry per holder's project. It then selects
	 * the applied project, or ALL_PROJECTS when the project id is null; if that entry is missing,
	 * the selection stays as it is.
	 */
	protected void configureFilters( FilterObject appliedFilters ) {
		projectCombo.getItems().remove( 1, projectCombo.getItems().size() );
		suiteMap.values().forEach( newData ->
				addProjectNameToCombo(
						new ComboBoxItem( newData.getProjectId(), newData.getProjectName() )
				)
		);
		if( appliedFilters != null ) {
			int index = new ComboBoxItemList( projectCombo.getItems() ).indexOf(
					appliedFilters.projectId != null ? appliedFilters.projectId : ALL_PROJECTS );
			if( index > -1 ) {
				projectCombo.getSelectionModel().select( index );
			}
		}
	}

	/**
	 * Removes every watermark child after the first two, then shows either sample data or, when
	 * suiteMap is empty, a no-data label whose text depends on whether the mode is realtime or
	 * history.
	 */
	private void checkForDataExists() {
		watermarkAreaOfChart.getChildren().remove( 2, watermarkAreaOfChart.getChildren().size() );
		if( needShowSampleData() ) {
			initSampleData();
		} else {
			setSampleDataVisible( false );
			if( suiteMap.isEmpty() ) {
				clearChart();
				if( mode == MODE.REALTIME ) {
					getOrCreateNoDataLabel( messages.get( "TestCaseStatusBase.NoTodayDataFound" ) );
				} else {
					getOrCreateNoDataLabel( messages.get( "TestCaseStatusBase.NoHistoryDataFound" ) );
				}
				setNoDataWatermarkVisible( true );
			} else {
				setNoDataWatermarkVisible( false );
			}
		}
	}

	/**
	 * The tile watermark is created on first use only, with the chart watermark put at index 0.
	 * After that, the sample holders are drawn in the same way as real data.
	 */
	private void initSampleData() {
		clearChart();
		projectCombo.getItems().remove( 1, projectCombo.getItems().size() );
		if( watermarkAreaOfTile == null ) {
			createWatermarkOfTile();
			watermarkAreaOfTile.getChildren().add( 0, watermarkAreaOfChart );
		}
		setSampleDataVisible( true );
		setNoDataWatermarkVisible( false );
		this.sampleData = TestCaseStatusHelper.fillSampleData();
		this.sampleData.forEach( data -> {
			addDataToChart( data );
		} );
	}

	@Override
	public XmlObject getSettingsConfig() {
		return null;
	}

	@Override
	protected DashboardDateFilterConfig getModeConfig() {
		return null;
	}

	protected void setSettingsFilter( @NotNull String type, boolean value ) {

	}

	/**
	 * Lets menu methods called without filters reuse the filter currently applied to the tile.
	 */
	private FilterObject initFiltersIfNull( FilterObject appliedFilters ) {

		if( appliedFilters == null ) {
			appliedFilters = filterObject;
		}
		return appliedFilters;
	}

	@Override
	protected void setSettingsProject( String projectId ) {

	}

	@Override
	public void updateDataFromConfig() {
		// do nothing
	}

	/**
	 * The three series are attached only once, when the chart is empty and the first holder has
	 * something to show. Each holder then adds one point to each series and one full name, so the
	 * series and name lists stay aligned by index.
	 */
	protected void addDataToChart( TestCaseStatusDataHolder dataHolder ) {
		if( chart.getData().isEmpty() && dataHolder.hasDataForDisplay() ) {
			chart.getData().addAll( passedSeries, failedSeries, unknownSeries );
		}
		testSuiteFullNames.add( dataHolder.getFullName() );
		failedSeries.getData().add( dataHolder.getFailedData() );
		passedSeries.getData().add( dataHolder.getPassedData() );
		unknownSeries.getData().add( dataHolder.getUnknownData() );
		dataHolder.initPopup();
	}

	/**
	 * Writes one CSV row for each test case of each export suite: test case name, suite, project,
	 * status, step count, time taken and start time. The values list is cleared and reused for
	 * each row.
	 */
	@Override
	void fillValues( CSVWriter out, StringList values ) {
		getDataForExport().forEach( suite -> suite.getTestCaseMap().values().forEach( testCase -> {
			values.clear();
			values.add( testCase.getName() );
			values.add( suite.getTestSuiteName() );
			values.add( suite.getProjectName() );
			values.add( TestStatusReportBase.replaceStatus( testCase.getStatus() ) );
			values.add( "" + testCase.getTestStepCount() );
			values.add( "" + testCase.getTimeTaken() );
			values.add( getOneLineDateFormat().format( testCase.getStarted() ) );
			out.writeNext( values.toStringArray() );
		} ) );
	}

	/**
	 * The legend image is made only when the chart PNG was written. If loading the subreport
	 * fails, the error is logged and null is passed on. The viewer is built and shown on the Swing
	 * thread, and analytics are recorded right away without waiting for it.
	 */
	@Override
	protected void generateReport() {
		Optional<File> chartFile = ChartBuilder.chartToPng( chart, TileReportBase.MAX_CHART_WIDTH );
		String chartImagePath = chartFile.isPresent() ? chartFile.get().toURI().toString() : null;

		List<Region> regions = new ArrayList<>();
		regions.add( failed );
		regions.add( passed );
		regions.add( unknown );
		String legendImagePath = chartFile.isPresent() ? ChartBuilder.legendToPng(
				regions,
				xAxis.lookup( ".label" ).lookup( ".text" ),
				"virtualLegend" ).toURI().toString() : null;

		JasperReport subreport = null;
		try {
			subreport = TestCaseTileReport.getTestStatusSubreport();
		} catch( JRException e ) {
			logger.error( e.getMessage() );
		}
		List<String> tileSettings = TestCaseTileReport.getTestStatusTileSettings(
				getDateFromPeriodMenu( getPeriodMenu(), currentStartDate ),
				getSelectedProjectName(),
				null,
				TileReportBase.getStatusFilter( Arrays.asList( failed, passed, unknown ) ) );
		Map<String, Object> parameters = TileReportBase.createReportParameters(
				getName(),
				ModuleType.SOAPUI_NG.toString(),
				TestCaseTileReport.getReportIconUrl(),
				subreport,
				tileSettings,
				chartImagePath,
				legendImagePath );
		JRDataSource dataSource = TestCaseTileReport.getTestCaseStatReportDataSource( getDataForExport() );
		SwingUtilities.invokeLater( () -> {
			try {
				JasperPrint jasperPrint = TestSuiteTileReport.getJasperPrint( parameters, dataSource );
				SoapUIProJasperViewer jasperViewer = new SoapUIProJasperViewer( jasperPrint, false );
				jasperViewer.setVisible( true );
				jasperViewer.setFitPageZoomRatio();
			} catch( JRException e1 ) {
				logger.error( e1.getMessage() );
			}
		} );

		Analytics.trackAction( ReadyApiActions.GENERATE_REPORT,
				"TileType", getAnalyticsTileTypeName( overlayStatisticsName ) );
	}

	/**
	 * Picks the suites of the selected project, or all suites, then builds new holders that keep
	 * only test cases whose status matches a checked box. For example, with failed and unknown
	 * checked, statuses FAILED, FINISHED and CANCELED keep FAILED and CANCELED. The suite's
	 * failed, passed and unknown totals are copied unfiltered.
	 */
	protected List<TestCaseStatusDataHolder> getDataForExport() {
		List<TestCaseStatusDataHolder> dataToExport = new ArrayList<>();
		if( getSelectedProjectId().equals( ALL_PROJECTS ) ) {
			dataToExport.addAll( suiteMap.values() );
		} else {
			suiteMap.values().stream().filter( suite -> suite.getProjectId().equals( getSelectedProjectId() ) )
					.forEach( suite -> dataToExport.add( suite ) );
		}
		List<TestCaseStatusDataHolder> filteredData = new ArrayList<>();
		dataToExport.forEach(testSuite -> {
			List<TestCaseRunData> filteredCases = new ArrayList<TestCaseRunData>();
			if( failed.isSelected() ) {
				filteredCases.addAll( testSuite.getTestCaseMap().values().stream()
						.filter( testCase -> testCase.getStatus()
								.equalsIgnoreCase( TestRunner.Status.FAILED.toString() ) )
						.collect( Collectors.toList() ) );
			}
			if( passed.isSelected() ) {
				filteredCases.addAll( testSuite.getTestCaseMap().values().stream()
						.filter( testCase -> testCase.getStatus()
								.equalsIgnoreCase( TestRunner.Status.FINISHED.toString() ) )
						.collect( Collectors.toList() ) );
			}
			if( unknown.isSelected() ) {
				filteredCases.addAll( testSuite.getTestCaseMap().values().stream()
						.filter( testCase -> !testCase.getStatus()
								.equalsIgnoreCase( TestRunner.Status.FINISHED.toString() ) &&
								!testCase.getStatus().equalsIgnoreCase( TestRunner.Status.FAILED.toString() ) )
						.collect( Collectors.toList() ) );
			}
			TestCaseStatusHelper.TestSuiteInfo testSuiteInfo = new TestCaseStatusHelper.TestSuiteInfo();
			testSuiteInfo.projectId = testSuite.getProjectId();
			testSuiteInfo.name = testSuite.getTestSuiteName();
			testSuiteInfo.projectName = testSuite.getProjectName();
			testSuiteInfo.modelItemId = testSuite.getTestSuiteId();
			TestCaseStatusHelper.RunResults runResults = new TestCaseStatusHelper.RunResults(
					testSuite.getFailed(), testSuite.getPassed(), testSuite.getUnknown() );
			TestCaseStatusDataHolder filteredTestSuite = new TestCaseStatusDataHolder( testSuiteInfo, runResults, filteredCases );
			filteredData.add( filteredTestSuite );
		});
		return filteredData;
	}

	/**
	 * Event kinds that fireEvent dispatches; TEST_SUITE_FILTER_APPLIED only refilters and stores
	 * no setting.
	 */
	enum EventType {TYPE_FILTER_APPLIED, PROJECT_FILTER_APPLIED, TEST_SUITE_FILTER_APPLIED;}
}
