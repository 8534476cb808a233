/*
 * Drives a dashboard tile that charts passed, failed and unknown test case counts per test suite,
 * either live from run-finished events or from stored run history over a chosen period. Live
 * events arrive through the event bus handlers, are counted on the publishing thread and merged
 * into suiteMap on the JavaFX thread. History reloads query the repository on a pool thread and
 * then swap suiteMap wholesale on the JavaFX thread. The chart, the project combo, the result-type
 * checkboxes, the CSV export and the Jasper report all read from suiteMap. Period menu actions set
 * currentStartDate, currentEndDate and mode before a reload, and onLoad must run before the bus
 * handlers receive anything.
 */
package com.welvitro.ready.dashboard.tiles;

import au.com.bytecode.opencsv.CSVWriter;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.notification.ProjectRunResultMessage;
import com.eviware.soapui.model.notification.TestSuiteResultMessage;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.reporting.engine.jasper.view.SoapUIProJasperViewer;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.types.StringList;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItemList;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.db.model.dashboard.TestCaseRunHistoryEntry;
import com.welvitro.ready.db.model.dashboard.TestSuiteRunHistoryEntry;
import com.welvitro.ready.db.repository.TestSuiteStatRepository;
import com.welvitro.ready.license.protection.LicensedModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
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
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Region;

import javax.annotation.Nullable;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TestSuiteStatBase extends TestStatusBase {

    private static final MessageSupport messages = MessageSupport.getMessages(TestSuiteStatBase.class);

    private static final Logger logger = LogManager.getLogger(TestSuiteStatBase.class);
    protected static final String ABOUT_TILE =
            "provides a summary of test results organized by a test suite.\n\nTo view data, run a test suite in " + ModuleType.SOAPUI_NG + ".";
    protected static final String HELP_URL = "/dashboard/test-status.html";
    private static final ImageIcon TILE_IMAGE = ImageLoaderSingleton.INSTANCE.load("/tile-test-suite-status.png");
    /**
     * One mapper is shared by every TestSuiteRecentRunData built from live or history data here,
     * and updateDataFromHistory clears it before each reload; the sample data is built without it.
     */
    private final NameMapper nameMapper = new NameMapper();
    /**
     * Keyed by test suite id, with insertion order kept, so bars appear in the order suites were
     * first seen or returned by the history query. The event and reload paths change it inside
     * Platform.runLater blocks.
     */
    protected LinkedHashMap<String, TestSuiteRecentRunData> suiteMap = new LinkedHashMap<>();

    protected TestSuiteStatRepository testSuiteStatRepository;
    protected static final String OVERLAY_STATISTICS_NAME = "OverlayTestSuite";

    /**
     * Built once, on first use by fillSampleData, and reused on every later display.
     */
    private List<TestSuiteRecentRunData> sampleData;

    public TestSuiteStatBase(TestSuiteStatRepository testSuiteStatRepository) {
        // Delegates with a null tile type, name and description.
        this(testSuiteStatRepository, null, null, null);

    }

    public TestSuiteStatBase(TestSuiteStatRepository testSuiteStatRepository, TemplateTile.DynamicTileType tileType, String defaultName, String description) {
        super(tileType, defaultName, description);
        // Starts in realtime mode, so run events are charted before any period is chosen.
        mode = MODE.REALTIME;
        this.testSuiteStatRepository = testSuiteStatRepository;
        licenseManagerService = getLicenseManagerService(LicensedModule.SoapUIPro);
    }

    @Override
    public ImageIcon getImage() {
        return TILE_IMAGE;
    }

    /**
     * Runs when the project combo selection changes: a null selection falls back to ALL_PROJECTS,
     * the choice is stored, and the chart is rebuilt with the result-type toggles left as they
     * are.
     */
    protected final EventHandler projectComboHandler = event -> {
        ComboBox box = (ComboBox) event.getSource();
        ComboBoxItem item = (ComboBoxItem) box.getSelectionModel().getSelectedItem();
        String projectId = item != null ? item.getId() : ALL_PROJECTS;
        setSettingsProject(projectId);
        filterDataByProjectId(projectId, null);

        // Installs a key handler, replacing the previous one on each selection, so Enter or Space
        // opens the dropdown while the combo has focus; consuming the event stops it from
        // propagating.
        box.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER || e.getCode() == KeyCode.SPACE) {
                if (box.isFocused()) {
                    box.show();
                    e.consume();
                }
            }
        });

    };

    protected final EventHandler typeFiltersHandler = event -> {
        filterByResult(event);
    };

    @Handler
    public void onTestSuiteRunFinished(TestSuiteResultMessage message) {
        updateRealtimeData(message.getTestSuite(), message.getResults(), message.getStartDate());
        Platform.runLater(this::updateLeftToolBar);
    }

    @Handler
    public void oneProjectRunFinish(ProjectRunResultMessage message) {
        // When every suite of the project produced a result, there are no skipped suites to add.
        // Otherwise disabled suites are recorded on the JavaFX thread; for example, 4 suites with
        // 3 results triggers that pass.
        if (message.getProject().getTestSuiteCount() == message.getResults().size())
            return;
        else
            Platform.runLater(() -> buildDataForDisabledTestSuites(message.getProject(), message.getStartDate()));
    }

    /**
     * Runners with FINISHED count as passed and FAILED as failed. Any other status, and any case
     * without a runner, lands in unknown by subtracting from the suite's case count. Example: 5
     * cases with runners 2 FINISHED, 1 FAILED and 1 of another status give passed 2, failed 1,
     * unknown 5 - 3 = 2.
     */
    protected void updateRealtimeData(TestSuite testSuite, List<TestCaseRunner> results, Date startedDate) {
        long passedCount = results.stream()
                .filter(runner -> runner.getStatus().equals(TestRunner.Status.FINISHED))
                .count();

        long failedCount = results.stream()
                .filter(runner -> runner.getStatus().equals(TestRunner.Status.FAILED))
                .count();

        long unknownCount = testSuite.getTestCaseCount() - (passedCount + failedCount);

        List<TestCaseRunData> testCaseRunData = buildRealtimeTestCaseStatList(testSuite, results, startedDate);

        // In history mode, live results leave the chart and suiteMap alone, but the data-exists
        // check below still runs.
        if (mode == MODE.REALTIME) {
            hideSampleData();
            // The map update runs on the JavaFX thread because suiteMap and the chart series are
            // read there. A suite already present is updated in place; a new one is added as a
            // bar.
            Platform.runLater(() -> {
                if (suiteMap.containsKey(testSuite.getId())) {
                    TestSuiteRecentRunData data = suiteMap.get(testSuite.getId());
                    data.updateData(passedCount, failedCount, unknownCount, testCaseRunData);
                    // Re-applies the cleared result-type checkboxes to the updated data in a later
                    // runLater task.
                    Platform.runLater(() -> checkForFilters(data));
                } else {
                    addRealtimeData(testSuite, passedCount, failedCount, unknownCount, testCaseRunData);
                }
            });
        }
        Platform.runLater(() -> checkForDataExists());
    }

    /**
     * Creates the holder and stores it, but draws it only if its project matches the combo
     * selection or all projects are shown. Its project is offered in the combo in either case.
     */
    private void addRealtimeData(TestSuite testSuite, long passedCount, long failedCount, long unknownCount, List<TestCaseRunData> testCaseRunData) {
        Project project = testSuite.getProject();
        TestSuiteRecentRunData holder = new TestSuiteRecentRunData(testSuite.getId(), testSuite.getName(), project.getId(),
                project.getName(), passedCount, failedCount, unknownCount, testCaseRunData, nameMapper);
        suiteMap.put(testSuite.getId(), holder);
        if (getSelectedProjectId().equals(holder.getProjectId()) || getSelectedProjectName().equals(ALL_PROJECTS)) {
            Platform.runLater(() -> {
                addDataToChart(holder);
            });
        }
        addProjectNameToCombo(new ComboBoxItem(holder.getProjectId(), holder.getProjectName()));
    }

    /**
     * The checkbox label text is what toggleType receives as the result type key.
     */
    protected void filterByResult(Event event) {
        CheckBox check = (CheckBox) event.getSource();
        boolean show = check.isSelected();
        filterDataByProjectId(getSelectedProjectId(), new ResultTypeFilter(check.getText(), show));
        trackFilterAction();
    }

    /**
     * Does nothing while sample data is shown, so the placeholder bars stay. Otherwise the chart
     * is cleared and redrawn from suiteMap; a null project id means all projects, and a null
     * filter leaves the toggles and saved settings untouched.
     */
    protected void filterDataByProjectId(@Nullable String selectedProjectId, @Nullable ResultTypeFilter resultTypeFilter) {
        if (isSampleDataVisible()) return;
        clearChart();
        String projectId = selectedProjectId != null ? selectedProjectId : ALL_PROJECTS;
        getFilteredDataStream(resultTypeFilter, projectId).forEach(this::addDataToChart);
        if (resultTypeFilter != null)
            setSettingsFilter(resultTypeFilter.getType(), resultTypeFilter.isShow());
    }

    protected class ResultTypeFilter {
        private String type;
        private boolean show;

        public ResultTypeFilter(String type, boolean show) {
            this.type = type;
            this.show = show;
        }

        public String getType() {
            return type;
        }

        public boolean isShow() {
            return show;
        }
    }

    /**
     * The toggle inside the filter is a side effect on every suite the stream visits, including
     * those then dropped for another project, so a checkbox change reaches all stored suites. The
     * stream is lazy, so nothing is toggled until a terminal operation such as forEach runs.
     * Suites reporting no displayed data are dropped.
     */
    protected Stream<TestSuiteRecentRunData> getFilteredDataStream(@Nullable ResultTypeFilter resultTypeFilter, String projectId) {
        boolean isAllProjects = projectId.equals(ALL_PROJECTS);
        return suiteMap.values().stream()
                .filter(data -> {
                    if (resultTypeFilter != null)
                        data.toggleType(resultTypeFilter.getType(), resultTypeFilter.isShow());
                    if (!(isAllProjects || data.getProjectId().equals(projectId)) || !data.hasDisplayedData())
                        return false;
                    return true;
                });
    }

    protected void addDataToChart(TestSuiteRecentRunData data) {
        addDataToChart(data, false);
    }

    /**
     * The three series are attached only when the chart is empty and a suite with visible data
     * arrives; later calls append to them. Sample data skips checkForFilters, so the placeholder
     * bars show all three types whatever the checkboxes say.
     */
    private void addDataToChart(TestSuiteRecentRunData data, boolean isSampleData) {
        if (chart.getData().isEmpty() && data.hasDisplayedData())
            chart.getData().addAll(passedSeries, failedSeries, unknownSeries);
        data.rebuildData();
        if (!isSampleData)
            checkForFilters(data);
        failedSeries.getData().add(data.getFailedData());
        passedSeries.getData().add(data.getPassedData());
        unknownSeries.getData().add(data.getUnknownData());
        data.initPopup();
        testSuiteFullNames.add(data.getFullName());
    }

    /**
     * Clears the shared name mapper on the caller's thread, then queries runs and builds a fresh
     * map on a pool thread. Only the final swap into suiteMap, the combo and the chart happens on
     * the JavaFX thread, so a slow query does not hold the UI.
     */
    protected void updateDataFromHistory(Date startDate, Date endDate, String selectedProjectId, String selectedTestId) {
        nameMapper.clear();
        ThreadPools.getThreadPool().execute(() -> {
            hideSampleData();
            Platform.runLater(() -> toggleProgressIndicator());
            LinkedHashMap<String, TestSuiteRecentRunData> newTestSuiteData = new LinkedHashMap<>();

            // Runs are scoped to the database id of the current workspace.
            long workspaceDbId = testSuiteStatRepository
                    .getWorkspaceDbId(ApplicationEnvironment.getWorkspace().getIdentity());

            List<TestSuiteRunHistoryEntry> testSuiteHistory = testSuiteStatRepository
                    .findLatestTestSuiteRunsBetweenDates(startDate, endDate, workspaceDbId);

            // Each history row is one suite run. Its test case rows are fetched by suite db id and
            // execution id, so one query is issued per suite.
            testSuiteHistory.stream().forEach(testSuite -> {
                String modelItemId = testSuite.getModelItemId();
                String testSuiteName = testSuite.getModelItemName();
                String projectId = testSuite.getProjectId();
                String projectName = testSuite.getProjectName();
                String executionId = testSuite.getExecutionId();
                List<TestCaseRunHistoryEntry> testCaseHistory = testSuiteStatRepository
                        .findTestCaseByIdAndExecutionId(testSuite.getTestSuiteDbId(), executionId);

                // Stored statuses are compared case-insensitively with the runner status names,
                // and any other status counts as unknown. Example: cases FINISHED, failed and
                // DISABLED give 1 passed, 1 failed and 3 - 2 = 1 unknown.
                long passedCount = testCaseHistory.stream()
                        .filter(testCase -> testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FINISHED.toString()))
                        .count();

                long failedCount = testCaseHistory.stream()
                        .filter(testCase -> testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FAILED.toString()))
                        .count();

                long unknownCount = testCaseHistory.size() - (passedCount + failedCount);

                List<TestCaseRunData> testCaseRunData = buildHistoryTestCaseStatList(testCaseHistory);
                TestSuiteRecentRunData data = new TestSuiteRecentRunData(modelItemId, testSuiteName, projectId, projectName,
                        passedCount, failedCount, unknownCount, testCaseRunData, nameMapper);
                // Filters are applied before the holder is shown, so the first draw already
                // follows the checkboxes.
                checkForFilters(data);
                newTestSuiteData.put(modelItemId, data);
            });
            Platform.runLater(() -> {
                clearChart();
                // Keeps only the first combo entry and drops the previous project entries; they
                // are re-added below from the new map.
                projectCombo.getItems().remove(1, projectCombo.getItems().size());
                suiteMap.clear();
                suiteMap.putAll(newTestSuiteData);
                toggleProgressIndicator();
                checkForDataExists();
                // When sample data takes over, the real suites stay in suiteMap but are neither
                // listed nor drawn.
                if (isSampleDataVisible()) {
                    return;
                }
                suiteMap.values().forEach(data ->
                        addProjectNameToCombo(new ComboBoxItem(data.getProjectId(), data.getProjectName())));
                getDisplayedDataStream(newTestSuiteData).forEach(this::addDataToChart);
                // Restores the caller's project selection after the combo has been refilled.
                afterDataUpdate(selectedProjectId, selectedTestId);
            });
        });
    }

    /**
     * Keeps only suites reporting displayed data, in map order.
     */
    private static Stream<TestSuiteRecentRunData> getDisplayedDataStream(Map<String, TestSuiteRecentRunData> recentRunData) {
        return recentRunData.values().stream()
                .filter(data -> data.hasDisplayedData());
    }

    protected void afterDataUpdate(String projectId, String testSuiteId) {
        // A project missing from the refilled combo gives -1 and leaves the selection unchanged; a
        // null id is looked up as all projects.
        int index = new ComboBoxItemList(projectCombo.getItems()).indexOf(projectId != null ? projectId : ALL_PROJECTS);
        if (index > -1)
            projectCombo.getSelectionModel().select(index);
    }

    @Override
    public void setTodayMenuItem() {
        setTodayMenuItem(getSelectedProjectId(), null);
    }

    /**
     * Today is the realtime view: it clears state, loads today's stored runs, and then lets live
     * events keep it current.
     */
    protected void setTodayMenuItem(String selectedProjectId, String selectedTestSuiteId) {
        switchToRealtimeMode(selectedProjectId, selectedTestSuiteId);
        getPeriodMenu().setText(PeriodMenu.TODAY);
        getPeriodMenu().getCustomItem().setText(PeriodMenu.CUSTOM);
        setSettingsMode();
    }

    @Override
    public void setYesterdayMenuItem() {
        setYesterdayMenuItem(getSelectedProjectId(), null);
    }

    /**
     * Yesterday is a history view, so live run events no longer change the chart.
     */
    protected void setYesterdayMenuItem(String selectedProject, String selectedTestSuite) {
        getYesterdayHistory(selectedProject, selectedTestSuite);
        getPeriodMenu().setText(PeriodMenu.YESTERDAY);
        getPeriodMenu().getCustomItem().setText(PeriodMenu.CUSTOM);
        setSettingsMode();
    }

    @Override
    public void setCustomMenuItem(Date start, Date end) {
        setCustomMenuItem(start, end, getSelectedProjectId(), null);
    }

    /**
     * Custom ranges use history mode, so live run events stop updating the chart. Both the menu
     * and its custom item show the formatted range.
     */
    protected void setCustomMenuItem(Date start, Date end, String selectedProject, String selectedTestSuite) {
        currentStartDate = start;
        currentEndDate = end;
        mode = MODE.HISTORY;
        updateDataFromHistory(currentStartDate, currentEndDate, selectedProject, selectedTestSuite);
        getPeriodMenu().setText(getFormattedDates());
        getPeriodMenu().getCustomItem().setText(getFormattedDates());
        setSettingsMode(currentStartDate, currentEndDate);
    }

    @Override
    public void setLastMonthMenuItem() {
        setLastMonthMenuItem(getSelectedProjectId(), null);
    }

    /**
     * Last month and last week load stored runs from their start date up to now but stay in
     * realtime mode, so new runs keep being merged into the loaded data.
     */
    protected void setLastMonthMenuItem(String selectedProject, String selectedTestSuite) {
        currentStartDate = DateUtil.getDateMonthAgo();
        currentEndDate = new Date();
        mode = MODE.REALTIME;
        updateDataFromHistory(currentStartDate, currentEndDate, selectedProject, selectedTestSuite);
        getPeriodMenu().setText(PeriodMenu.LAST_MONTH);
        getPeriodMenu().getCustomItem().setText(PeriodMenu.CUSTOM);
        setSettingsMode();
    }

    @Override
    public void setLastWeekMenuItem() {
        setLastWeekMenuItem(getSelectedProjectId(), null);
    }

    protected void setLastWeekMenuItem(String selectedProject, String selectedTestSuite) {
        currentStartDate = DateUtil.getDateWeekAgo();
        currentEndDate = new Date();
        mode = MODE.REALTIME;
        updateDataFromHistory(currentStartDate, currentEndDate, selectedProject, selectedTestSuite);
        getPeriodMenu().setText(PeriodMenu.LAST_WEEK);
        getPeriodMenu().getCustomItem().setText(PeriodMenu.CUSTOM);
        setSettingsMode();
    }

    /**
     * Passes the same date as both bounds of the query.
     */
    private void getYesterdayHistory(String selectedProject, String selectedTestSuite) {
        Date yesterday = DateUtil.getYesterday();
        currentStartDate = yesterday;
        currentEndDate = yesterday;
        mode = MODE.HISTORY;
        updateDataFromHistory(yesterday, yesterday, selectedProject, selectedTestSuite);
        setSettingsMode();
    }

    /**
     * Empties the combo, map and chart synchronously, so no bars from the previous period remain
     * while the background query runs.
     */
    protected void switchToRealtimeMode(String selectedProjectId, String selectedTestSuiteId) {
        projectCombo.getItems().remove(1, projectCombo.getItems().size());
        suiteMap.clear();
        clearChart();
        mode = MODE.REALTIME;
        updateDataFromHistory(new Date(), new Date(), selectedProjectId, selectedTestSuiteId);
        currentStartDate = currentEndDate = new Date();
        setSettingsMode();
    }

    /**
     * Adds one entry per runner, with its status name, result count and time. Only when the runner
     * count differs from the suite's case count are disabled cases appended, with DISABLED status
     * and zero time; enabled cases without a runner get no entry.
     */
    private List<TestCaseRunData> buildRealtimeTestCaseStatList(TestSuite testSuite, List<TestCaseRunner> results, Date startedDate) {
        List<TestCaseRunData> testCaseDataList = new ArrayList<>();
        results.stream().forEach(result -> {
            String testCaseName = result.getTestCase().getName();
            int testStepCount = result.getResultCount();
            String status = result.getStatus().toString();
            String modelItemId = result.getTestCase().getId();
            long timeTaken = result.getTimeTaken();
            TestCaseRunData tcData = new TestCaseRunData(testCaseName, testStepCount, modelItemId, status, timeTaken, startedDate);
            testCaseDataList.add(tcData);
        });
        if (!(results.size() == testSuite.getTestCaseCount())) {
            for(TestCase testCase: testSuite.getTestCaseList()) {
                if(testCase.isDisabled()) {
                    TestCaseRunData testCaseData = new TestCaseRunData(testCase.getName(), testCase.getTestStepCount(), testCase.getId(),
                            DISABLED, 0, startedDate);
                    testCaseDataList.add(testCaseData);
                }
            }
            return testCaseDataList;
        } else
            return testCaseDataList;
    }

    /**
     * Converts stored test case rows one to one, rebuilding the step count from the child
     * counters.
     */
    private List<TestCaseRunData> buildHistoryTestCaseStatList(List<TestCaseRunHistoryEntry> historyItems) {
        List<TestCaseRunData> testCaseRunDataList = new ArrayList<>();

        historyItems.stream().forEach(testCase -> {
            String modelItemId = testCase.getModelItemId();
            String name = testCase.getModelItemName();
            String status = testCase.getStatus();
            long testStepsCount = getTestStepsCount(testCase);
            long timeTaken = testCase.getTimeTaken();

            TestCaseRunData data = new TestCaseRunData(name, testStepsCount, modelItemId, status,
                            timeTaken, testCase.getStarted());
            testCaseRunDataList.add(data);
        });
        return testCaseRunDataList;
    }

    /**
     * Example: 2 failed, 5 passed and 1 unknown child give 8 steps.
     */
    protected long getTestStepsCount(TestCaseRunHistoryEntry testCaseRunHistoryEntry) {
        return testCaseRunHistoryEntry.getFailedChildrenCount() +
                testCaseRunHistoryEntry.getPassedChildrenCount() +
                testCaseRunHistoryEntry.getUnknownChildrenCount();
    }

    @Override
    protected void generateReport() {
        // Renders the chart 730 wide. When that yields no file, both image paths stay null and no
        // legend image is made.
        Optional<File> chartFile = ChartBuilder.chartToPng(chart, 730);
        String chartImagePath = chartFile.isPresent() ? chartFile.get().toURI().toString() : null;
        List<Region> regions = new ArrayList<>();
        regions.add(failed);
        regions.add(passed);
        regions.add(unknown);
        String legendImagePath = chartFile.isPresent() ?
                ChartBuilder.legendToPng(regions, xAxis.lookup(".label").lookup(".text"), "virtualLegend").toURI().toString() : null;
        // A subreport load failure is logged, and the report goes on with a null subreport.
        JasperReport subreport = null;
        try {
            subreport = TestSuiteTileReport.getTestStatusSubreport();
        } catch (JRException e) {
            logger.error(e.getMessage());
        }
        List<String> tileSettings = TestSuiteTileReport.getTestStatusTileSettings(getDateFromPeriodMenu(getPeriodMenu(), currentStartDate),
                getSelectedProjectName(), null, TileReportBase.getStatusFilter(Arrays.asList(failed, passed, unknown)));
        Map<String, Object> parameters = TileReportBase.createReportParameters(getName(), ModuleType.SOAPUI_NG.toString(), TestSuiteTileReport.getReportIconUrl(), subreport, tileSettings, chartImagePath, legendImagePath);
        // The data source uses the same project and checkbox filtering as the CSV export.
        JRDataSource dataSource = TestSuiteTileReport.getTestSuiteStatReportDataSource(getDataForExport());
        // Filling and showing the Jasper viewer runs on the Swing event thread because the viewer
        // is a Swing window.
        SwingUtilities.invokeLater(() -> {
            try {
                JasperPrint jasperPrint = TestSuiteTileReport.getJasperPrint(parameters, dataSource);
                SoapUIProJasperViewer jasperViewer = new SoapUIProJasperViewer(jasperPrint, false);
                jasperViewer.setVisible(true);
                jasperViewer.setFitPageZoomRatio();
            } catch (JRException e) {
                logger.error(e.getMessage());
            }
        });

        // Tracked when the report is requested, before the viewer has opened.
        Analytics.trackAction(ReadyApiActions.GENERATE_REPORT, "TileType", getAnalyticsTileTypeName(OVERLAY_STATISTICS_NAME));
    }

    @Override
    protected boolean hasNoData() {
        // Answers from the repository, so stored history counts even while the chart is empty.
        return testSuiteStatRepository.isEmpty();
    }

    @Override
    void fillValues(CSVWriter out, StringList values) {
        // Writes one CSV row per exported test case: case name, suite, project, mapped status,
        // step count, time taken and one-line start date. The shared values list is cleared before
        // each row so fields from the previous case do not carry over.
        getDataForExport().forEach(suite ->
                suite.getTestCaseData().forEach(testCase -> {
                    values.clear();
                    values.add(testCase.getName());
                    values.add(suite.getTestSuiteName());
                    values.add(suite.getProjectName());
                    values.add(TestStatusReportBase.replaceStatus(testCase.getStatus()));
                    values.add("" + testCase.getTestStepCount());
                    values.add("" + testCase.getTimeTaken());
                    values.add(getOneLineDateFormat().format(testCase.getStarted()));
                    out.writeNext(values.toStringArray());
                }));
    }

    private void checkForDataExists() {
        // Keeps only the first two children of the chart watermark area before deciding again
        // which overlay to show.
        watermarkAreaOfChart.getChildren().remove(2, watermarkAreaOfChart.getChildren().size());
        // Sample data takes precedence over the empty-state label. Otherwise the label depends on
        // mode: realtime shows the no-today message and history the no-history one.
        if (needShowSampleData()) {
            initSampleData();
        } else {
            setSampleDataVisible(false);
            if (suiteMap.isEmpty()) {
                clearChart();
                if (mode == MODE.REALTIME) {
                    getOrCreateNoDataLabel(messages.get("TestSuiteStatBase.NoTodayDataFound"));
                } else {
                    getOrCreateNoDataLabel(messages.get("TestSuiteStatBase.NoHistoryDataFound"));
                }
                setNoDataWatermarkVisible(true);
            } else {
                setNoDataWatermarkVisible(false);
            }
        }
    }

    private void initSampleData() {
        // The guard stops repeated checks from rebuilding the sample bars each time.
        if (isSampleDataVisible())
            return;
        clearChart();
        projectCombo.getItems().remove(1, projectCombo.getItems().size());
        // The tile watermark is created only on first need, with the chart watermark placed at its
        // front.
        if (watermarkAreaOfTile == null) {
            createWatermarkOfTile();
            watermarkAreaOfTile.getChildren().add(0, watermarkAreaOfChart);
        }
        setSampleDataVisible(true);
        setNoDataWatermarkVisible(false);
        fillSampleData();
    }

    protected void fillSampleData() {
        if (sampleData == null) {
            // Fixed placeholder suites with set passed, failed and unknown counts and no test case
            // entries; they are never put into suiteMap.
            sampleData = Arrays.asList(
                    new TestSuiteRecentRunData("00000000-0000-0000-0000-000000000010", "Test Suite 1", "00000000-0000-0000-0000-000000000000", "Project 1", 10, 2, 4, Collections.EMPTY_LIST),
                    new TestSuiteRecentRunData("00000000-0000-0000-0000-000000000011", "Test Suite 2", "00000000-0000-0000-0000-000000000001", "Project 2", 18, 9, 4, Collections.EMPTY_LIST),
                    new TestSuiteRecentRunData("00000000-0000-0000-0000-000000000012", "Test Suite 3", "00000000-0000-0000-0000-000000000002", "Project 3", 5, 22, 15, Collections.EMPTY_LIST),
                    new TestSuiteRecentRunData("00000000-0000-0000-0000-000000000013", "Test Suite 4", "00000000-0000-0000-0000-000000000003", "Project 4", 12, 19, 3, Collections.EMPTY_LIST),
                    new TestSuiteRecentRunData("00000000-0000-0000-0000-000000000014", "Test Suite 5", "00000000-0000-0000-0000-000000000004", "Project 5", 2, 28, 3, Collections.EMPTY_LIST)
            );
        }
        sampleData.forEach(data -> addDataToChart(data, true));
    }

    /**
     * Selects suites by the combo project, then rebuilds each with only the checked types' test
     * cases, in the order failed, passed, unknown. Unknown means any status other than FINISHED or
     * FAILED, DISABLED included. Suite counts are copied unfiltered, and a suite with no checked
     * type stays in the list with an empty case list.
     */
    protected List<TestSuiteRecentRunData> getDataForExport() {
        List<TestSuiteRecentRunData> dataToExport = new ArrayList<>();

        if (getSelectedProjectId().equals(ALL_PROJECTS)) {
            dataToExport.addAll(suiteMap.values());
        } else {
            suiteMap.values().stream()
                    .filter(suite -> suite.getProjectId().equals(getSelectedProjectId()))
                    .forEach(suite -> dataToExport.add(suite));
        }

        List<TestSuiteRecentRunData> filteredData = new ArrayList<>();

        dataToExport.forEach(testSuite -> {
            List<TestCaseRunData> filteredCases = new ArrayList<>();
            if (failed.isSelected())
                filteredCases.addAll(testSuite.getTestCaseData().stream()
                        .filter(testCase -> testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FAILED.toString()))
                        .collect(Collectors.toList()));
            if (passed.isSelected())
                filteredCases.addAll(testSuite.getTestCaseData().stream()
                        .filter(testCase -> testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FINISHED.toString()))
                        .collect(Collectors.toList()));
            if (unknown.isSelected())
                filteredCases.addAll(testSuite.getTestCaseData().stream()
                        .filter(testCase -> !testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FINISHED.toString()) &&
                                !testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FAILED.toString()))
                        .collect(Collectors.toList()));
            TestSuiteRecentRunData filteredTestSuite = new TestSuiteRecentRunData(testSuite.getTestSuiteId(), testSuite.getTestSuiteName(), testSuite.getProjectId(),
                    testSuite.getProjectName(), testSuite.getPassedCount(), testSuite.getFailedCount(), testSuite.getUnknownCount(), filteredCases);
            filteredData.add(filteredTestSuite);
        });
        return filteredData;
    }

    /**
     * Empty here; subclasses can override it to persist the filter.
     */
    protected void setSettingsFilter(String type, boolean value) {
    }

    /**
     * Empty here; subclasses can override it to persist the project choice.
     */
    @Override
    protected void setSettingsProject(String projectId) {
    }

    /**
     * Only hides the types whose checkbox is cleared and never re-enables one; showing a type
     * again goes through the filter handler with show set to true.
     */
    private void checkForFilters(TestSuiteRecentRunData data) {
        if (!failed.isSelected())
            data.toggleType(FAILED, false);
        if (!passed.isSelected())
            data.toggleType(PASSED, false);
        if (!unknown.isSelected())
            data.toggleType(UNKNOWN, false);
    }

    /**
     * Runs on the JavaFX thread. In realtime mode, each disabled suite is recorded with all its
     * cases unknown and marked DISABLED; for example, a disabled suite of 4 cases is stored as 0
     * passed, 0 failed and 4 unknown. History mode skips every suite but still rechecks the empty
     * state.
     */
    private void buildDataForDisabledTestSuites(Project project, Date startedDate) {
        for (TestSuite testSuite : project.getTestSuiteList()) {
            if (testSuite.isDisabled() && mode == MODE.REALTIME) {
                hideSampleData();
                List<TestCaseRunData> testCaseRunData = buildTestCaseDataForDisabledTestSuites(testSuite, startedDate);
                if (suiteMap.containsKey(testSuite.getId())) {
                    TestSuiteRecentRunData data = suiteMap.get(testSuite.getId());
                    data.updateData(0, 0, testSuite.getTestCaseCount(), testCaseRunData);
                    Platform.runLater(() -> checkForFilters(data));
                } else {
                    addRealtimeData(testSuite, 0, 0, testSuite.getTestCaseCount(), testCaseRunData);
                }
            }
        }
        Platform.runLater(() -> checkForDataExists());
    }

    @Override
    public void trackFilterAction() {
        Analytics.trackAction(ReadyApiActions.CHANGE_TILE_FILTER, "TileType", getAnalyticsTileTypeName(OVERLAY_STATISTICS_NAME),
                "Period", getPeriodMenu().getText(), "Project", getSelectedProjectId(), "Filter", TileReportBase.getStatusFilter(Arrays.asList(failed, passed, unknown)));
    }

    /**
     * Every case of the suite becomes a DISABLED entry with zero time taken and the run's start
     * date.
     */
    protected List<TestCaseRunData> buildTestCaseDataForDisabledTestSuites(TestSuite testSuite, Date startedDate) {
        List<TestCaseRunData> testCaseRunData = new ArrayList<>();
        for (TestCase testCase: testSuite.getTestCaseList()) {
            String testCaseName = testCase.getName();
            int testStepCount = testCase.getTestStepCount();
            String status = DISABLED;
            String modelItemId = testCase.getId();
            long timeTaken = 0;
            TestCaseRunData tcData = new TestCaseRunData(testCaseName, testStepCount, modelItemId, status, timeTaken, startedDate);
            testCaseRunData.add(tcData);
        }
        return testCaseRunData;
    }

    @Override
    public void onLoad(DashboardGui dashboard) throws Exception {
        super.onLoad(dashboard);
        EventBus.getEventBus().register(this);
    }

    @Override
    String getOverlayStatisticName() {
        return OVERLAY_STATISTICS_NAME;
    }

    @Override
    public void onUnload() throws Exception {
        // Stops event delivery once the tile is unloaded.
        EventBus.getEventBus().unregister(this);
    }
}
