/*
 * Shows test suite run statistics as an overlay tile, with a test suite combo box and a test case
 * table on top of the inherited chart and project filters. Run data lives in the inherited
 * suiteMap; the project combo, the test suite combo and the passed/failed/unknown toggles narrow
 * it for the chart, and updateTable rebuilds testCaseTableData and testCaseTableMap from the same
 * selection. Realtime runs reach updateRealtimeData, which on the JavaFX thread inserts the new
 * suite into the combo and merges runner results into the table through testCaseTableMap, keyed by
 * test case id. setOverlayParam sets period, toggles and project from a FilterObject, and
 * generateReport renders the current view with Jasper on the Swing thread.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.reporting.engine.jasper.view.SoapUIProJasperViewer;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItemList;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.db.repository.TestSuiteStatRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import javax.annotation.Nullable;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings( "WeakerAccess" )
public class TestSuiteStatOverlay extends TestSuiteStatBase implements OverlayTile {

    private static final MessageSupport messages = MessageSupport.getMessages( TestSuiteStatOverlay.class );
    private static final Logger logger = LogManager.getLogger( TestSuiteStatOverlay.class );
/**
 * Resolved once, when the class loads, from the class's message bundle.
 */
private static final String NAME = messages.get( "TestSuiteStatOverlay.Caption" );

    /**
     * Kept in a field so recreateTestSuiteCombo can attach the same handler to each rebuilt combo;
     * it refilters the chart and the table by the newly selected suite.
     */
    private final EventHandler testSuiteComboEventHandler = event -> filterByTestSuiteId( getSelectedTestSuiteId() );

    /**
     * The GUI is built straight after the base constructor, so initGui only relies on state the
     * base class has set up by then.
     */
    public TestSuiteStatOverlay( TestSuiteStatRepository testSuiteStatRepository ) {
        super( testSuiteStatRepository );
        initGui();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Node buildChartPane() {
        super.buildChartPane();
        createWatermarkOfChart( messages.get( "TestSuiteStatBase.NoTodayDataFound" ) );
        // Index 0 puts the scroll pane first in the child list, so children already in the
        // watermark area are drawn over the chart.
        watermarkAreaOfChart.getChildren().add( 0, chartScroll );
        return watermarkAreaOfChart;
    }

    @Override
    public Pane getMainPane() {
        // Built lazily on first use; initGui already calls this through the width binding, so
        // later calls return the same pane.
        if (mainPane == null) {
            mainPane = buildMainPane();
        }
        return mainPane;
    }


    private void initGui() {
        addTableToMainPane( makeStatTable() );
        addTopToMainPane( makeToolbar( projectComboHandler, typeFiltersHandler, testSuiteComboEventHandler ) );
        // The chart's preferred width follows the main pane's width times a fixed factor, so it
        // resizes with the overlay.
        chartWrapper.prefWidthProperty().bind( getMainPane().widthProperty().multiply( TileConstants.WIDTH_OF_CHART_IN_OVERLAY_FACTOR ) );

    }

    private void recreateTestSuiteCombo() {

        // The replacement combo goes into the same grid column and row the old one held, so the
        // toolbar layout is unchanged.
        int column = GridPane.getColumnIndex( testSuiteCombo );
        int row = GridPane.getRowIndex( testSuiteCombo );
        filtersPanel.getChildren().remove( testSuiteCombo );
        filtersPanel.add( makeTestSuiteCombo( testSuiteComboEventHandler ), column, row );
    }

    private void filterByTestSuiteId( String testSuiteId ) {

        // Three cases: with all projects selected every suite is charted whatever the suite id;
        // with one project and all suites, that project's suites are charted; otherwise only the
        // suite matching both project and selected suite.
        clearChart();
        if( getSelectedProjectId().equals( ALL_PROJECTS ) ) {
            suiteMap.values().forEach( this::addDataToChart );
        }
        else if( testSuiteId.equals( ALL_TEST_SUITES ) ) {
            suiteMap.values().stream()
                    .filter( data -> data.getProjectId().equals( getSelectedProjectId() ) )
                    .forEach( this::addDataToChart );
        }
        else {
            suiteMap.values().stream()
                    .filter( data -> data.getProjectId().equals( getSelectedProjectId() ) && data.getTestSuiteId().equals( getSelectedTestSuiteId() ) )
                    .forEach( this::addDataToChart );
        }

        // The table is rebuilt with the same project and suite so it stays in step with the chart.
        updateTable( getSelectedProjectId(), testSuiteId );
    }



    @Override
    protected String getSelectedTestSuiteName() {

        // No selection counts as all suites, so callers never get null.
        if( testSuiteCombo.getSelectionModel().getSelectedItem() == null ) {
            return ALL_TEST_SUITES;
        }
        return testSuiteCombo.getSelectionModel().getSelectedItem().toString();
    }

    private String getSelectedTestSuiteId() {

        if( testSuiteCombo.getSelectionModel().getSelectedItem() == null ) {
            return ALL_TEST_SUITES;
        }
        return testSuiteCombo.getSelectionModel().getSelectedItem().getId();
    }


    /**
     * Clears both the row list and the id map first, picks suites with the same three cases as the
     * chart, then flattens their test cases into rows. Rows are gathered in a local list and added
     * in one call, then the table is re-sorted.
     */
    private void updateTable( String projectId, String testSuiteId ) {

        testCaseTableData.clear();
        testCaseTableMap.clear();
        List<TestSuiteRecentRunData> newData;
        if( projectId.equals( ALL_PROJECTS ) ) {
            newData = suiteMap.values().stream().collect( Collectors.toList() );
        }
        else if( testSuiteId.equals( ALL_TEST_SUITES ) ) {
            newData = suiteMap.values().stream()
                    .filter( data -> data.getProjectId().equals( projectId ) )
                    .collect( Collectors.toList() );
        }
        else {
            newData = suiteMap.values().stream()
                    .filter( data -> data.getProjectId().equals( projectId ) && data.getTestSuiteId().equals( testSuiteId ) )
                    .collect( Collectors.toList() );
        }

        List<TestCaseTableModel> newTableData = new ArrayList<>(  );

        newData.forEach( testSuite -> testSuite.getTestCaseData().forEach( testCase -> {

            // Statuses compare without case: "FINISHED" counts as passed, "FAILED" as failed,
            // anything else as unknown. For example, with passed unchecked a test case whose
            // status is "finished" gets no row.
            if( !passed.isSelected() && testCase.getStatus().equalsIgnoreCase( TestRunner.Status.FINISHED.toString() ) ) {
                return;
            }
            if( !failed.isSelected() && testCase.getStatus().equalsIgnoreCase( TestRunner.Status.FAILED.toString() ) ) {
                return;
            }
            if( !unknown.isSelected() && !testCase.getStatus().equalsIgnoreCase( TestRunner.Status.FINISHED.toString() )
                && !testCase.getStatus().equalsIgnoreCase( TestRunner.Status.FAILED.toString() ) ) {
                return;
            }

            TestCaseTableModel model = new TestCaseTableModel(
                testCase.getName(),
                testSuite.getTestSuiteName(),
                testSuite.getProjectName(),
                testCase.getStatus(),
                testCase.getTestStepCount(),
                testCase.getTimeTaken(),
                testCase.getModelItemId(),
                testCase.getStarted(),
                "OverlayTestSuite"
            );

            newTableData.add( model );
            // The id map lets realtime and disabled-suite updates find an existing row to change
            // in place; a repeated id replaces the map entry, but both rows stay in the list.
            testCaseTableMap.put( model.getModelItemId(), model );
        } ) );
        testCaseTableData.addAll( newTableData );
        table.sort();
    }

    @Override
    protected void filterByResult( Event event ) {
        // The base class applies the toggle first, then the table is rebuilt from the current
        // project and suite.
        super.filterByResult( event );
        updateTable( getSelectedProjectId(), getSelectedTestSuiteId() );
    }


    @Override
    protected void updateRealtimeData( TestSuite testSuite, List<TestCaseRunner> results, Date startedDate ) {
        super.updateRealtimeData( testSuite, results, startedDate );
        // Only realtime mode changes the combo and table; UI work is queued with runLater because
        // results can arrive off the JavaFX thread.
        if( mode == TestStatusBase.MODE.REALTIME ) {
            Platform.runLater( () -> {

                ComboBoxItemList items = new ComboBoxItemList( testSuiteCombo.getItems() );
                int itemsCount = items.size();

                String testSuiteName = testSuite.getName();
                String testSuiteId = testSuite.getId();
                // A suite is only inserted when its id is absent and the list already holds more
                // than one entry; the loop starts at index 1, so the first entry is never compared
                // or displaced.
                if( itemsCount > 1 && !items.contains( testSuiteId ) ) {
                    for( int i = 1; i < itemsCount; i++ ) {
                        // Keeps names in case-insensitive order: with entries at indexes 1 and 2
                        // named "Alpha" and "Gamma", "Beta" compares negative at index 1 and
                        // positive at index 2, so it goes in at index 2; "Zeta" never compares
                        // positive and is appended once the last index is reached.
                        int compareResult = items.get( i ).getName().compareToIgnoreCase( testSuiteName );
                        if( compareResult > 0 ) {
                            items.add( i, new ComboBoxItem( testSuiteId, testSuiteName ) );
                            break;
                        }
                        else {
                            if( i == itemsCount - 1 ) {
                                items.add( new ComboBoxItem( testSuiteId, testSuiteName ) );
                            }
                        }
                    }
                }

                // Rows are merged without re-sorting; refresh redraws the cells whose models
                // changed in place.
                addNewRealtimeTableData( results );
                table.refresh();
            } );
        }

    }


    @Override
    protected List<TestCaseRunData> buildTestCaseDataForDisabledTestSuites( TestSuite testSuite, Date startedDate ) {

        // The base class builds the run data that is returned; this override only adds or updates
        // table rows for the suite's test cases.
        List<TestCaseRunData> testCaseRunDatas = super.buildTestCaseDataForDisabledTestSuites( testSuite, startedDate );
        for( TestCase testCase : testSuite.getTestCaseList() ) {
            // An existing row is switched to DISABLED with zero time taken, keeping its last run
            // date.
            if( testCaseTableMap.containsKey( testCase.getId() )) {
                TestCaseTableModel model = testCaseTableMap.get( testCase.getId() );
                model.setProjectName( testCase.getTestSuite().getProject().getName() );
                model.setTestSuiteName( testCase.getTestSuite().getName());
                model.setStatus( DISABLED );
                model.setTestStepCount( new Long( testCase.getTestStepCount() ));
                model.setTimeTaken( new Long( 0 ));
            }
            else {
                // A new row is added only when the test case's project matches the project
                // selection (or all projects) and its suite matches the suite selection (or all
                // suites), the same rule as addNewRealtimeTableData.
                if(  (  getSelectedProjectName().equals( ALL_PROJECTS )
                        || getSelectedProjectId().equals( testCase.getTestSuite().getProject().getId())
                     )
                    && (
                        getSelectedTestSuiteId().equals( testCase.getTestSuite().getId() )
                            || getSelectedTestSuiteName().equals( ALL_TEST_SUITES )
                        )
                ) {
                    TestCaseTableModel model = new TestCaseTableModel(
                        testCase.getName(),
                        testCase.getTestSuite().getName(),
                        testCase.getTestSuite().getProject().getName(),
                        DISABLED,
                        new Long(testCase.getTestStepCount()),
                        new Long( 0 ),
                        testCase.getId(),
                        startedDate,
                        "OverlayTestSuite"
                    );
                    testCaseTableData.add( model );
                    testCaseTableMap.put( model.getModelItemId(), model );
                }
            }
        }
        table.refresh();
        return testCaseRunDatas;
    }


    @Override
    protected void afterDataUpdate( String projectId, String testSuiteId ) {
        super.afterDataUpdate( projectId, testSuiteId );

        // A null suite id falls back to all suites.
        testSuiteId = testSuiteId != null ? testSuiteId : ALL_TEST_SUITES;
        int index = new ComboBoxItemList( testSuiteCombo.getItems() ).indexOf( testSuiteId );
        // When the id is not in the combo, the selection and chart are left as they are, but the
        // table below is still rebuilt.
        if( index > -1 ) {
            testSuiteCombo.getSelectionModel().select( index );
            filterByTestSuiteId( testSuiteId );
        }
        updateTable( getSelectedProjectId(), getSelectedTestSuiteId() );
    }


    /**
     * Merges realtime runner results into the table: a known test case id updates that row's
     * fields in place, an unknown one gets a new row only if it passes the current project and
     * suite selection. The caller must refresh the table afterwards.
     */
    private void addNewRealtimeTableData( List<TestCaseRunner> results ) {
        for( TestCaseRunner runner : results ) {
            TestCase testCase = runner.getTestCase();
            if( testCaseTableMap.containsKey( testCase.getId() )) {
                TestCaseTableModel model = testCaseTableMap.get( testCase.getId() );
                model.setProjectName( testCase.getTestSuite().getProject().getName() );
                model.setTestSuiteName( testCase.getTestSuite().getName() );
                model.setStatus( runner.getStatus().toString() );
                // The step count is taken from the runner's result count, and the last run date
                // from its start time in milliseconds.
                model.setTestStepCount( new Long( runner.getResultCount() ) );
                model.setTimeTaken( new Long( runner.getTimeTaken() ) );
                model.setLastRunDate( new Date( runner.getStartTime() ) );
                model.setTileType( "OverlayTestSuite" );
            }
            else {
                if(  (  getSelectedProjectName().equals( ALL_PROJECTS )
                    || getSelectedProjectId().equals( testCase.getTestSuite().getProject().getId())
                )
                    && (
                    getSelectedTestSuiteId().equals( testCase.getTestSuite().getId() )
                        || getSelectedTestSuiteName().equals( ALL_TEST_SUITES )
                )
                    ) {
                    TestCaseTableModel model = new TestCaseTableModel(
                        testCase.getName(),
                        testCase.getTestSuite().getName(),
                        testCase.getTestSuite().getProject().getName(),
                        runner.getStatus().toString(),
                        new Long( runner.getResultCount() ),
                        new Long( runner.getTimeTaken() ),
                        testCase.getId(),
                        new Date( runner.getStartTime() ),
                        "OverlayTestSuite"
                    );
                    testCaseTableData.add( model );
                    testCaseTableMap.put( model.getModelItemId(), model );
                }
            }
        }
    }

    @Override
    protected void updateDataFromHistory(
        Date startDate,
        Date endDate,
        String projectId,
        String testSuiteId ) {

        // Base history loading runs first so suiteMap holds the new period before the table is
        // rebuilt from it.
        super.updateDataFromHistory( startDate, endDate, projectId, testSuiteId );
        updateTable( getSelectedProjectId(), getSelectedTestSuiteId() );
    }

    @Override
    protected void filterDataByProjectId(
        @Nullable String selectedProjectId,
        @Nullable TestSuiteStatBase.ResultTypeFilter resultTypeFilter ) {
        // A null project falls back to all projects for the suite list and table; the base call
        // still receives the original value.
        String projectId = selectedProjectId != null ? selectedProjectId : ALL_PROJECTS;

        // Suite combo entries come from the run data for this project, sorted case-insensitively
        // by name.
        List<ComboBoxItem> testSuiteItems = suiteMap.values().stream()
            .filter( data -> data.getProjectId().equals( projectId ) )
            .map( data -> new ComboBoxItem( data.getTestSuiteId(), data.getTestSuiteName() ) )
            .collect( Collectors.toList() );

        Collections.sort( testSuiteItems, ( item1, item2 ) -> item1.getName().compareToIgnoreCase( item2.getName() ) );

        // The selection is read before the combo is rebuilt, so it can be restored when the same
        // item is still among the new entries; otherwise the first entry is selected.
        ComboBoxItem selectedTestSuite = testSuiteCombo.getSelectionModel().getSelectedItem();

        recreateTestSuiteCombo();
        testSuiteCombo.getItems().addAll( testSuiteItems );
        if( testSuiteCombo.getItems().contains( selectedTestSuite ) ) {
            testSuiteCombo.getSelectionModel().select( selectedTestSuite );
        }
        else testSuiteCombo.getSelectionModel().selectFirst();

        // The base filtering runs after the suite combo is settled, so getFilteredDataStream sees
        // the new suite selection.
        super.filterDataByProjectId( selectedProjectId, resultTypeFilter );

        updateTable( projectId, getSelectedTestSuiteId() );
    }

    @Override
    protected Stream<TestSuiteRecentRunData> getFilteredDataStream( @Nullable TestSuiteStatBase.ResultTypeFilter resultTypeFilter,
        String projectId ) {

        String selectedTestSuiteId = getSelectedTestSuiteId();

        // With all projects or all suites selected, no suite filter is applied; otherwise the base
        // stream is narrowed to the selected suite id.
        if( projectId.equals( ALL_PROJECTS ) || selectedTestSuiteId.equals( ALL_TEST_SUITES ) ) {
            return super.getFilteredDataStream( resultTypeFilter, projectId );
        }
        else {
            return super.getFilteredDataStream( resultTypeFilter, projectId ).filter(
                data -> data.getTestSuiteId().equals( selectedTestSuiteId )
            );
        }
    }

    /**
     * Applies the filter state passed in when the overlay opens. If either date is missing it
     * returns without changing anything.
     */
    public void setOverlayParam( TestStatusBase.MODE mode, FilterObject filterObject ) {

        Date startDate = filterObject.startDate;
        Date endDate = filterObject.endDate;

        if( startDate == null || endDate == null ) {
            return;
        }
        // The dates are stored before the period menu is set, and the custom branch reads them
        // back.
        currentStartDate = startDate;
        currentEndDate = endDate;

        failed.setSelected( filterObject.showFailed );
        passed.setSelected( filterObject.showPassed );
        unknown.setSelected( filterObject.showUnknown );

        String projectId = filterObject.projectId;
        String testSuiteId = filterObject.testSuiteId;
        String selectedRange = filterObject.selectedRange;

        // Realtime mode picks today, last month, or last week for any other range; history mode
        // picks yesterday, or a custom range for any other value.
        if( mode.equals( TestStatusBase.MODE.REALTIME ) ) {
            if( PeriodMenu.TODAY.equals( selectedRange ) ) {
                setTodayMenuItem( projectId, testSuiteId );
            }
            else if( PeriodMenu.LAST_MONTH.equals( selectedRange ) ) {
                setLastMonthMenuItem( projectId, testSuiteId );
            }
            else {
                setLastWeekMenuItem( projectId, testSuiteId );
            }
        }
        else {
            if( PeriodMenu.YESTERDAY.equals( selectedRange ) ) {
                setYesterdayMenuItem( projectId, testSuiteId );
            }
            else {
                setCustomMenuItem( currentStartDate, currentEndDate, projectId, testSuiteId );
            }
        }
        // The project combo is selected only after the data has been filtered for the project; the
        // first item whose id matches is selected.
        filterDataByProjectId( projectId, null );
        for( ComboBoxItem comboBoxItem : projectCombo.getItems() ) {
            if( comboBoxItem.getId().equals( projectId ) ) {
                projectCombo.getSelectionModel().select( comboBoxItem );
                break;
            }
        }
    }


    @Override
    protected List<TestSuiteRecentRunData> getDataForExport() {
        List<TestSuiteRecentRunData> filteredData = super.getDataForExport();
        // With a single suite selected, every suite with another id is removed from the list the
        // base class returned, so the export matches the table.
        if(!getSelectedTestSuiteName().equals( ALL_TEST_SUITES ) ) {
            filteredData.removeAll(
                filteredData.stream().filter( testSuite -> !testSuite.getTestSuiteId().equals( getSelectedTestSuiteId() ) ).collect( Collectors.toList() ) );
        }
        return filteredData;
    }

    @Override
    public void trackFilterAction() {
        // Records the period text, project id, suite id and status toggles in use when the filter
        // changes.
        Analytics.trackAction( ReadyApiActions.CHANGE_TILE_FILTER,
                               "TileType", getAnalyticsTileTypeName( "OverlayTestSuite" ),
                               "Period", getPeriodMenu().getText(),
                               "Project", getSelectedProjectId(),
                               "TestSuite", getSelectedTestSuiteId(),
                               "Filter", TileReportBase.getStatusFilter( Arrays.asList( failed, passed, unknown ) )
        );
    }

    @Override
    protected void generateReport() {
        // The chart is rendered to a PNG; if that fails both the chart and the legend paths stay
        // null.
        Optional<File> charFile = ChartBuilder.chartToPng( chart, TileReportBase.MAX_CHART_WIDTH );
        String chartImagePath = charFile.isPresent() ? charFile.get().toURI().toString() : null;
        List<Region> regions = new ArrayList<>();
        regions.add( failed );
        regions.add( passed );
        regions.add( unknown );
        String legendImagePath = charFile.isPresent()
            ?
            ChartBuilder.legendToPng( regions, getXAxisTextLabel(), "virtualLegend" ).toURI().toString()
            : null;

        // A subreport that fails to load is logged and passed on as null, so the report is still
        // produced without it.
        JasperReport subreport = null;
        try {
            subreport = TestSuiteTileReport.getTestStatusSubreport();
        }
        catch( JRException e ) {
            logger.error( e.getMessage() );
        }

        // The settings text shown in the report comes from the period start date and the current
        // project, suite and status selections.
        final List<String> tileSettings = TestSuiteTileReport.getTestStatusTileSettings(
            getDateFromPeriodMenu( getPeriodMenu(), currentStartDate ),
            getSelectedProjectName(),
            getSelectedTestSuiteName(),
            TileReportBase.getStatusFilter( Arrays.asList( failed, passed, unknown ) )
        );

        Map<String, Object> parameters = TileReportBase.createReportParameters( getName(),
            ModuleType.SOAPUI_NG.toString(),
            TestSuiteTileReport.getReportIconUrl(),
            // Subreport with test status details related to chart
            subreport,
            // Data to filter test status details in the subreport
            tileSettings,
            // The chart is an image generated to place it in the main report
            chartImagePath,
            // Legend created manually
            legendImagePath
        );

        // The data source is built on the calling thread before the Swing task runs, so it holds
        // the export data as filtered at this moment.
        final JRDataSource dataSource = TestSuiteTileReport.getTestSuiteStatReportDataSource( getDataForExport() );

        // The Jasper viewer is a Swing window, so filling and showing it runs on the Swing event
        // thread; fill errors are only logged.
        SwingUtilities.invokeLater( () -> {
            try {
                JasperPrint jasperPrint = TestSuiteTileReport.getJasperPrint( parameters, dataSource );

                final SoapUIProJasperViewer jasperViewer = new SoapUIProJasperViewer( jasperPrint, false );
                jasperViewer.setVisible( true );
                jasperViewer.setFitPageZoomRatio();
            }
            catch( JRException e ) {
                logger.error( e.getMessage() );
            }
        } );

        // The report action is recorded as soon as the viewer task is queued, whether or not the
        // report later fills.
        Analytics.trackAction( ReadyApiActions.GENERATE_REPORT,
            "TileType", getAnalyticsTileTypeName( "OverlayTestSuite" ) );
    }

}
