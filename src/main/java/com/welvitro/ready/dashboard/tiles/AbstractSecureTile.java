/*
 * Shows security-scan results for one workspace as a bar chart with one group per scan name, split
 * into passed, failed and standby (skipped or canceled) counts, for a date range picked from the
 * period menu. Any change to the period, to the project, request or scan combos, or to the status
 * check boxes calls updateView, which saves the filter state, reloads rows from the repository,
 * recounts them per scan, redraws the chart and rebuilds all three combos from the freshly loaded
 * option lists. The filter fields, the loaded rows and the per-scan counts are mutable instance
 * state shared by these steps, and the "all" display strings are turned into null before any query
 * runs. The tile can also export the filtered rows as a JasperReports report, which opens on the
 * Swing thread. It refreshes itself when a security test stops, through an event-bus handler that
 * is registered in onLoad and removed in onUnload.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.reporting.engine.jasper.view.SoapUIProJasperViewer;
import com.eviware.soapui.security.event.SecurityTestStoppedNotification;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.SecurityScanUtil;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItemList;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.db.repository.SecurityScanResultRepository;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.PopOver;
import org.joda.time.DateTimeComparator;

public abstract class AbstractSecureTile extends ExportableDashboardTile {
    protected static final boolean DEFAULT_CHECKBOX_FILTER_SELECTED = true;
    /**
     * Caps how many distinct scan names the generated sample rows use: min(5, number of known scan
     * names).
     */
    private static final int COLUMN_COUNT_IN_SAMPLE_DATA = 5;
    private static final MessageSupport messages = MessageSupport.getMessages(AbstractSecureTile.class);
    private static final Logger logger = LogManager.getLogger(AbstractSecureTile.class);
    /**
     * Tile-type value sent with every analytics action this tile reports.
     */
    private static final String OVERLAY_STATISTICS_NAME = "OverlaySecure";
    private static final ImageIcon TILE_IMAGE = ImageLoaderSingleton.INSTANCE.load("/tile-security-scan-status.png");
    /**
     * Turns full scan names into x-axis category labels; clearChart resets it before each redraw
     * so no label mapping survives from an earlier chart.
     */
    private final NameMapper nameMapper = new NameMapper();
    private static final DateFormat SIMPLE_DATE_FORMAT = getFilterDateFormat();
    /**
     * Display text that also serves as the id of the first project combo entry; normalizeFilters
     * turns it into null before querying.
     */
    protected static final String ALL_PROJECTS = messages.get("AbstractSecureTile.filter.all.projects");
    protected static final String ALL_SCANS = messages.get("AbstractSecureTile.filter.all.scans");
    protected static final String ABOUT_TILE = "provides a summary of security tests organized by scan type.\n\n" +
            "To view data, run a security scan in " + ModuleType.SOAPUI_NG + ".";
    protected static final String HELP_URL = "/dashboard/security-scan-status.html";
    protected final Workspace workspace;
    protected final SecurityScanResultRepository securityScanResultRepository;
    private static final String HOR_AXIS_NAME = messages.get("AbstractSecureTile.chart.horAxisName");
    private static final String VER_AXIS_NAME = messages.get("AbstractSecureTile.chart.verAxisName");
    private static final SimpleDateFormat CSV_FORMATTER = getOneLineDateFormat();
    private static final SimpleDateFormat TABLE_FORMATTER = getTwoLineDateFormat();
    /**
     * The three bar series are rebuilt by recreateDataSeries on every redraw, because clearChart
     * removes the old series from the chart.
     */
    XYChart.Series<Object, Object> failedSeries = ChartBuilder.createSeries(Status.FAIL.getTextInTile());
    XYChart.Series<Object, Object> passedSeries = ChartBuilder.createSeries(Status.PASS.getTextInTile());
    XYChart.Series<Object, Object> otherSeries = ChartBuilder.createSeries(Status.SKIPPED.getTextInTile());
    private static final String ALL_REQUESTS = messages.get("AbstractSecureTile.filter.all.request");
    private static final String ALL_STATUSES = messages.get("AbstractSecureTile.filter.all.statuses");

    /**
     * Current filter state; starts as today with every project, request and scan included.
     */
    protected DateRange dateRange = DateRange.today();
    protected String projectId = ALL_PROJECTS;
    protected String requestId = ALL_REQUESTS;
    protected String scanName = ALL_SCANS;

    /**
     * Fixed containers in the tile layout; the recreate methods swap a freshly built combo into
     * each one on every view update.
     */
    protected Pane projectCombo = new Pane();
    protected Pane requestCombo = new Pane();
    protected Pane scanCombo = new Pane();
    protected ComboBox<ComboBoxItem> projectFilter;
    /**
     * Raw combo whose items are plain strings: ALL_SCANS followed by the scan names found for the
     * selected project.
     */
    protected ComboBox scanFilter;
    protected ComboBox<ComboBoxItem> requestFilter;

    /**
     * Option lists for the combos, refilled on every update by loadDataForFiltersFromDatabase;
     * ComboBoxItemList entries are looked up by id through indexOf.
     */
    protected ComboBoxItemList projects = new ComboBoxItemList();
    protected Set<String> testSuiteNames = new HashSet<>();
    protected Set<String> testCaseNames = new HashSet<>();
    protected ComboBoxItemList requests = new ComboBoxItemList();
    protected Set<String> availableScans = new HashSet<>();


    /**
     * Rows for the current range, project, request and scan, before the status check boxes are
     * applied; loadData may replace this list with a new one.
     */
    private List<SecurityScanRunInfo> selectedData = new ArrayList<>();
    /**
     * Full scan names in the order their bars were added, read by the x-axis listener; it is
     * cleared in place and never reassigned, so the listener keeps the same list.
     */
    protected List<String> scanFullNames = new ArrayList<>();

    /**
     * Scan name to pass/fail/total counts after status filtering; being a HashMap, its iteration
     * order, and so the bar order, is not sorted.
     */
    protected Map<String, Counter> filteredChartData = new HashMap<>();

    protected ScrollPane scrollOfChart;
    protected StatTileChart chart;
    protected NumberAxis vertical;
    protected CheckBox showPassed;
    protected CheckBox showFailed;
    protected CheckBox showStandby;
    /**
     * Set by a mouse click on the combo and cleared once the following action has been reported,
     * so selection changes not preceded by a click are not sent to analytics.
     */
    private boolean isScanComboClicked = false;
    private boolean isProjectComboClicked = false;
    private boolean isRequestComboClicked = false;

    public AbstractSecureTile(Workspace workspace, SecurityScanResultRepository securityScanResultRepository) {
        // Passes null tile type, name and description to the full constructor.
        this(workspace, securityScanResultRepository, null, null, null);
    }

    public AbstractSecureTile(Workspace workspace,
                              SecurityScanResultRepository securityScanResultRepository,
                              TemplateTile.DynamicTileType tileType,
                              String defaultName,
                              String description) {
        super(tileType, defaultName, description);
        this.workspace = workspace;
        this.securityScanResultRepository = securityScanResultRepository;
        // The check boxes are created here, before any updateView can run, because getFilteredData
        // and trackFilterAction read them without null checks.
        buildResultsFilters();
    }

    @Override
    protected XYChart getChart() {
        return chart;
    }

    /**
     * Creates the failed, passed and standby check boxes, all selected at start; toggling any of
     * them reruns the whole view update, reports the filter change and calls the setSettingsFilter
     * hook.
     */
    protected void buildResultsFilters() {
        showFailed = DashboardGuiElements.createSVGImageCheckBox(messages.get("AbstractSecureTile.Status.table.text.Failed"));
        showFailed.getStyleClass().add("red-text");

        showPassed = DashboardGuiElements.createSVGImageCheckBox(messages.get("AbstractSecureTile.Status.table.text.Passed"));
        showPassed.getStyleClass().add("green-text");


        showStandby = DashboardGuiElements.createSVGImageCheckBox(messages.get("AbstractSecureTile.Status.table.text.Standby"));
        showStandby.getStyleClass().add("default-text-color");

        Stream.of(showFailed, showPassed, showStandby)
              .forEach(checkBox -> {
                  checkBox.getStyleClass().addAll("text-12px", "clickable-object");
                  checkBox.setSelected(true);
                  checkBox.setOnAction(event -> {
                      updateView();
                      trackFilterAction();
                      setSettingsFilter();
                  });
              });
    }

    /**
     * Builds the axes and the chart inside a scroll pane layered under the watermark; updateChart
     * does nothing until this has run, because it returns early while chart, scroll pane or
     * watermark area is null.
     */
    protected void initChart() {
        final CategoryAxis horizontal = new CategoryAxis();
        horizontal.setTickMarkVisible(true);
        horizontal.setTickLabelsVisible(true);
        horizontal.setTickLabelRotation(TileConstants.BAR_LABEL_ROTATION);
        horizontal.setLabel(HOR_AXIS_NAME);
        horizontal.getStyleClass().add("tile-axis-label");
        // The listener holds the scanFullNames list itself, so it sees the names that
        // addDataToSeries appends on each redraw.
        horizontal.getChildrenUnmodifiable().addListener(new DashboardTileBase.XAxisChangeListener(scanFullNames));

        vertical = new NumberAxis();
        vertical.setLabel(VER_AXIS_NAME);
        vertical.getStyleClass().add("tile-axis-label");
        // Minor ticks are hidden, and the integer converter prints counts as whole numbers.
        vertical.setMinorTickLength(1);
        vertical.setMinorTickCount(0);
        vertical.setMinorTickLength(0);
        vertical.setMinorTickVisible(false);
        vertical.setTickUnit(1);
        vertical.setTickMarkVisible(false);
        vertical.setTickLabelFormatter(new IntegerStringConverter());

        // Seeds the category axis with the three status labels before any data is added.
        horizontal.getCategories().add(Status.PASS.getTextInTile());
        horizontal.getCategories().add(Status.FAIL.getTextInTile());
        horizontal.getCategories().add(Status.SKIPPED.getTextInTile());

        chart = new StatTileChart(horizontal, vertical);
        chart.init();
        chart.setLegendVisible(false);
        chart.setVerticalGridLinesVisible(false);
        chart.setAnimated(false);
        chart.setCache(false);
        chart.setPadding(Insets.EMPTY);

        // The scroll pane fits the chart to its height and never shows a vertical bar, so only
        // horizontal scrolling can appear.
        scrollOfChart = new ScrollPane(chart);
        scrollOfChart.getStyleClass().add("chart-scroll");
        scrollOfChart.setFitToHeight(true);
        scrollOfChart.setFitToWidth(true);
        scrollOfChart.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        // The no-data watermark starts with the today wording, matching the initial today range.
        createWatermarkOfChart(messages.get("AbstractSecureTile.no.data.today.label"));

        // Inserting at index 0 places the chart first among the children, so the watermark nodes
        // added after it are drawn on top of it.
        watermarkAreaOfChart.getChildren().add(0, scrollOfChart);

        DashboardGuiElements.configureAdjustableXAxisLabel(chart, scrollOfChart);
    }

    /**
     * Fresh, empty series for the next redraw; addSeriesToChart later adds them as passed, failed,
     * then other.
     */
    protected void recreateDataSeries() {
        passedSeries = ChartBuilder.createSeries(Status.PASS.getTextInTile());
        failedSeries = ChartBuilder.createSeries(Status.FAIL.getTextInTile());
        otherSeries = ChartBuilder.createSeries(Status.SKIPPED.getTextInTile());
    }

    /**
     * Hook for subclasses, run once after every bar has been added; it is not called when there is
     * no data or every row is filtered out.
     */
    protected void afterDataAdded() {
    }

    /**
     * Adds one bar per status for a scan. With total 10, failed 3 and ok 5, the other bar gets 10
     * - 3 - 5 = 2, covering skipped and canceled rows. updateChart adds the series to the chart
     * before calling this, so the chart can create each bar's node, which setupHover then uses; a
     * null node is skipped there.
     */
    private void addDataToSeries(String scan, Counter counter) {
        String chartName = nameMapper.map(scan);

        XYChart.Data<String, Long> failData = new XYChart.Data<>(chartName, counter.getCntFail());
        XYChart.Data<String, Long> okData = new XYChart.Data<>(chartName, counter.getCntOK());
        XYChart.Data<String, Long> otherData = new XYChart.Data<>(chartName, counter.getCntAll() - counter.getCntFail() - counter.getCntOK());
        // The raw casts are needed because the series are typed Object while the data points are
        // typed String and Long.
        failedSeries.getData().add((XYChart.Data) failData);
        passedSeries.getData().add((XYChart.Data) okData);
        otherSeries.getData().add((XYChart.Data) otherData);
        // Keeps the full name at the same position as its bar for the x-axis listener.
        scanFullNames.add(scan);
        setupHover(failData.getNode(), scan, counter, Status.FAIL.getTextInTile());
        setupHover(okData.getNode(), scan, counter, Status.PASS.getTextInTile());
        setupHover(otherData.getNode(), scan, counter, Status.SKIPPED.getTextInTile());
    }

    /**
     * The series order set here decides which colour and position each status gets within a scan's
     * group.
     */
    protected void addSeriesToChart() {
        chart.getData().add(passedSeries);
        chart.getData().add(failedSeries);
        chart.getData().add(otherSeries);
    }

    protected void clearChart() {
        // Passing the chart's own data list to removeAll removes every series currently shown.
        chart.getData().removeAll(chart.getData());
        recreateDataSeries();
        nameMapper.clear();
    }

    /**
     * Redraws from filteredChartData. With no rows at all, it shows the no-data watermark, worded
     * for today or for other ranges. With rows that the status check boxes filter out entirely, it
     * hides the watermark and leaves the chart empty.
     */
    protected void updateChart() {
        if (watermarkAreaOfChart == null || chart == null || scrollOfChart == null) {
            return;
        }

        clearChart();

        if (selectedData.isEmpty()) {
            if (DateRange.today().equals(dateRange)) {
                getOrCreateNoDataLabel(messages.get("AbstractSecureTile.no.data.today.label"));
            } else {
                getOrCreateNoDataLabel(messages.get("AbstractSecureTile.no.data.label"));
            }
            setNoDataWatermarkVisible(true);
        } else {

            setNoDataWatermarkVisible(false);

            // The series are not even added when nothing passes the status filter, so the chart
            // shows no groups.
            if (filteredChartData.isEmpty()) {
                return;
            }

            addSeriesToChart();

            for (Map.Entry<String, Counter> stringCounterEntry : filteredChartData.entrySet()) {
                String scan = stringCounterEntry.getKey();
                Counter counter = stringCounterEntry.getValue();

                addDataToSeries(scan, counter);
            }

            afterDataAdded();
        }
    }

    /**
     * Turns the "all" display values into null so the repository calls get null rather than a
     * display string. After this runs, the fields stay null, and the combos then select their
     * first, "all" entry.
     */
    private void normalizeFilters() {

        if (ALL_PROJECTS.equals(projectId)) {
            projectId = null;
        }
        if (ALL_REQUESTS.equals(requestId)) {
            requestId = null;
        }
        if (ALL_SCANS.equals(scanName)) {
            scanName = null;
        }

    }

    /**
     * Empties every per-update collection in place before reloading; loadData may still replace
     * selectedData with a new list afterwards.
     */
    private void clearAllData() {
        selectedData.clear();

        filteredChartData.clear();
        scanFullNames.clear();

        projects.clear();
        testSuiteNames.clear();
        testCaseNames.clear();
        requests.clear();
        availableScans.clear();
    }

    /**
     * Runs two queries for the current range and workspace. The first has no project restriction,
     * so the project combo always lists every project that has results in the range, each id added
     * once. The second is limited to the selected project (null after normalizing) and collects
     * its requests and scan names, so the scan combo is not narrowed by the chosen request or
     * scan. availableScans is a Set, so duplicate names are dropped.
     */
    private void loadDataForFiltersFromDatabase() {
        long workspaceDbId = securityScanResultRepository.getWorkspaceDbId(workspace.getIdentity());
        securityScanResultRepository.findBetweenDatesBy(dateRange.getStart(), dateRange.getEnd(), "workspaceDbId", workspaceDbId)
                                    .forEach(secureScanRun -> {
                                        String foundProjectId = secureScanRun.getProjectId();
                                        if (projects.indexOf(foundProjectId) == -1) {
                                            projects.add(new ComboBoxItem(foundProjectId, secureScanRun.getProjectName()));
                                        }
                                    });


        securityScanResultRepository.findBetweenDatesBy(dateRange.getStart(), dateRange.getEnd(),
                                                        "projectId", projectId, "workspaceDbId", workspaceDbId)
                                    .forEach(secureScanRun -> {
                                        String foundRequestId = secureScanRun.getRequestId();
                                        if (requests.indexOf(foundRequestId) == -1) {
                                            requests.add(new ComboBoxItem(foundRequestId, secureScanRun.getRequestName()));
                                        }
                                        availableScans.add(secureScanRun.getScanName());
                                    });
    }

    /**
     * Builds 300 random rows once and caches them in sampleData for later calls. The expression (x
     * % cnt + cnt) % cnt maps negative nextInt values into 0..cnt-1; for example, x = -7 and cnt =
     * 4 gives -3, then 1, then 1. Each status is the enum constant name, which the row constructor
     * matches case-insensitively. Every row has today's time and empty project, request and scan
     * id.
     */
    protected List<SecurityScanRunInfo> getSampleData(){

        if (sampleData == null) {
            sampleData = new ArrayList<>();
            Random random = new Random();
            String[] scanNames = SecurityScanUtil.getAllSecurityScanNames(true).toArray(new String[0]);
            for (int i = 0; i < 300; i++) {
                int cnt = Status.values().length;
                String status = Status.values()[(random.nextInt() % cnt + cnt) % cnt].toString();

                int mod = Math.min(COLUMN_COUNT_IN_SAMPLE_DATA, scanNames.length);
                int scanNameINdex = (random.nextInt() % mod + mod) % mod;
                String scanName = scanNames[scanNameINdex];
                sampleData.add(new SecurityScanRunInfo(scanName, new Date(), status, "", "", "", "", 0L, ""));
            }
        }

        return sampleData;
    }


    private List<SecurityScanRunInfo> sampleData;

    /**
     * In sample mode, appends the cached sample rows to the list that clearAllData just emptied.
     * Otherwise, it replaces selectedData with repository rows for the range, project, request,
     * scan and workspace; a null filter value is passed on as is.
     */
    private void loadData(){

        if (needShowSampleData()){
            selectedData.addAll(getSampleData());
            return;
        }

        long workspaceDbId = securityScanResultRepository.getWorkspaceDbId(workspace.getIdentity());
        selectedData = securityScanResultRepository.findBetweenDatesBy(dateRange.getStart(),
                                                                       dateRange.getEnd(),
                                                                       "projectId", projectId,
                                                                       "requestId", requestId,
                                                                       "scanName", scanName,
                                                                       "workspaceDbId", workspaceDbId)
                                                   .stream()
                                                   .map(found -> new SecurityScanRunInfo(found.getScanName(),
                                                                                         found.getStarted() == null
                                                                                                 ? null
                                                                                                 : new Date(found.getStarted()
                                                                                                                 .getTime()),
                                                                                         found.getStatus(),
                                                                                         found.getProjectName(),
                                                                                         found.getTestSuiteName(),
                                                                                         found.getTestCaseName(),
                                                                                         found.getRequestName(),
                                                                                         found.getDuration(),
                                                                                         found.getScanId()))
                                                   .collect(Collectors.toList());
    }


    /**
     * Checks the whole repository, not only the selected range or filters.
     */
    @Override
    protected boolean hasNoData(){
     return securityScanResultRepository.isEmpty();
    }

    /**
     * Groups the status-filtered rows by scan name: every row increments the total, and PASS or
     * FAIL rows also increment ok or fail. For rows A/PASS, A/FAIL and A/SKIPPED, scan A gets
     * total 3, ok 1 and fail 1, which leaves an other bar of 1.
     */
    private void calculateDataForChart() {
        getFilteredData().forEach(securityScanRunInfo ->
                filteredChartData
                        .computeIfAbsent(securityScanRunInfo.getTestRunName(),
                                k -> new Counter())
                        .incAll()
                        .incOk(Status.PASS == securityScanRunInfo.getStatusEnum())
                        .incFail(Status.FAIL == securityScanRunInfo.getStatusEnum())
        );
    }

    /**
     * Applies the status check boxes on the client side. Rows whose status text matched no Status
     * constant are always dropped. The standby box covers both CANCELED and SKIPPED rows. The
     * report data source uses this same list.
     */
    protected List<SecurityScanRunInfo> getFilteredData() {
        return selectedData
                .stream()
                .filter(securityScanRunInfo -> securityScanRunInfo.getStatusEnum() != null)
                .filter(securityScanRunInfo -> (showFailed.isSelected() && securityScanRunInfo
                        .getStatusEnum() == Status.FAIL)
                        || (showPassed.isSelected() && securityScanRunInfo.getStatusEnum() == Status.PASS)
                        || (showStandby.isSelected() && (securityScanRunInfo
                        .getStatusEnum() == Status.CANCELED
                        || securityScanRunInfo.getStatusEnum() == Status.SKIPPED)))
                .collect(Collectors.toList());
    }

    /**
     * The order matters: clearing comes first so nothing accumulates, and normalizing comes before
     * both queries so they never receive the "all" display strings.
     */
    protected void updateAllData() {
        clearAllData();
        normalizeFilters();
        loadData();                      // загружаем одним запросом все данные за период
        loadDataForFiltersFromDatabase();
        calculateDataForChart();         // считаем значения для итогового чарта
    }

    /**
     * Snapshots the chart and its legend to PNG files, collects the current filter settings and
     * the status-filtered rows, then builds and shows the report viewer on the Swing thread. The
     * legend image is made only if the chart image was created; if loading the subreport fails,
     * the error is logged and null is passed on. All three combos must have a selected item,
     * because their toString values go into the settings.
     */
    @Override
    protected void generateReport() {

        Optional<File> chartFile = ChartBuilder.chartToPng(chart, TileReportBase.MAX_CHART_WIDTH);
        String chartImagePath   = chartFile.isPresent() ? chartFile.get().toURI().toString() : null;

        List<Region> regions = new ArrayList<>();
        regions.add(showFailed);
        regions.add(showPassed);
        regions.add(showStandby);
        String legendImagePath  = chartFile.isPresent() ? ChartBuilder.legendToPng(regions, getXAxisTextLabel(), "virtualLegend").toURI().toString() : null;


        JasperReport subreport = null;

        try {
            subreport = SecurityTileReport.getSecureScanStatusSubreport();
        } catch (JRException e) {
            logger.error(e.getMessage());
        }

        List<String> tileSettings = SecurityTileReport.getSecureScanStatusTileSettings(
                 getDateFromPeriodMenu(getPeriodMenu(), dateRange.getStart()),
                 projectFilter.getSelectionModel().getSelectedItem().toString(),
                 scanFilter.getSelectionModel().getSelectedItem().toString(),
                 requestFilter.getSelectionModel().getSelectedItem().toString(),
                 SecurityTileReport.getStatusFilter(Arrays.asList(showFailed, showPassed, showStandby)));

        Map<String, Object> parameters = TileReportBase.createReportParameters(getName(), ModuleType.SECURE.toString(),
                SecurityTileReport.getReportIconUrl(), subreport, tileSettings, chartImagePath, legendImagePath);
        JRDataSource dataSource = SecurityTileReport.getSecureScanStatusReportDataSource(getFilteredData());

        // JasperPrint creation and the viewer run later on the Swing event thread; the parameters
        // and data source were already computed on the calling thread.
        SwingUtilities.invokeLater(() -> {
            try {
                JasperPrint jasperPrint = SecurityTileReport.getJasperPrint(parameters, dataSource);
                SoapUIProJasperViewer jasperViewer = new SoapUIProJasperViewer(jasperPrint, false);
                jasperViewer.setVisible(true);
                jasperViewer.setFitPageZoomRatio();
            } catch (JRException e) {
                logger.error(e.getMessage());
            }
        });

        // The report action is tracked right away, not after the viewer has opened.
        Analytics.trackAction(ReadyApiActions.GENERATE_REPORT,
                                                  "TileType", getAnalyticsTileTypeName(OVERLAY_STATISTICS_NAME));

    }


    /**
     * True when the range falls on today's date, since DateRange.equals compares calendar days
     * only.
     */
    @Override
    protected boolean isTodayHistory() {
        return DateRange.today()
                        .equals(dateRange);
    }

    /**
     * Clears project and request so their combos select the "all" entry; scanName is set to the
     * ALL_SCANS text, which normalizeFilters then turns into null.
     */
    private void resetFilterVariables() {
        projectId = null;
        requestId = null;
        scanName = ALL_SCANS;
    }


    /**
     * The menu label and the custom item both show the range text from DateRange.toString. Filters
     * are reset before the reload, and the dates are then passed to setSettingsMode.
     */
    @Override
    public void setCustomMenuItem(Date start, Date end) {
        dateRange = new DateRange(start, end);
        String text = dateRange.toString();
        getPeriodMenu().setText(text);
        getPeriodMenu().getCustomItem()
                       .setText(text);
        resetFilterVariables();
        updateView();
        setSettingsMode(dateRange.getStart(), dateRange.getEnd());
    }

    @Override
    public void setLastMonthMenuItem() {
        // Covers from DateUtil's month-ago date up to the current moment, and puts the custom
        // item's label back to its default text.
        dateRange = new DateRange(DateUtil.getDateMonthAgo(), new Date());
        getPeriodMenu().setText(PeriodMenu.LAST_MONTH);
        getPeriodMenu().getCustomItem()
                       .setText(PeriodMenu.CUSTOM);
        resetFilterVariables();
        updateView();
        setSettingsMode();
    }

    @Override
    public void setLastWeekMenuItem() {
        dateRange = new DateRange(DateUtil.getDateWeekAgo(), new Date());
        getPeriodMenu().setText(PeriodMenu.LAST_WEEK);
        getPeriodMenu().getCustomItem()
                       .setText(PeriodMenu.CUSTOM);
        resetFilterVariables();
        updateView();
        setSettingsMode();
    }

    @Override
    public void setTodayMenuItem() {
        // A new today range (date taken from the filter format) is created each time, so the range
        // follows the current day.
        dateRange = DateRange.today();
        getPeriodMenu().setText(PeriodMenu.TODAY);
        getPeriodMenu().getCustomItem()
                       .setText(PeriodMenu.CUSTOM);
        resetFilterVariables();
        updateView();
        setSettingsMode();
    }

    @Override
    public void setYesterdayMenuItem() {
        dateRange = DateRange.yesterday();
        getPeriodMenu().setText(PeriodMenu.YESTERDAY);
        getPeriodMenu().getCustomItem()
                       .setText(PeriodMenu.CUSTOM);
        resetFilterVariables();
        updateView();
        setSettingsMode();
    }





    /**
     * Builds a new project combo on every view update. The "all" entry comes first, and the loaded
     * projects are listed only outside sample mode. The current projectId is selected by id when
     * it is present; otherwise the first entry is selected and requestId is cleared, because a
     * request only makes sense inside its project.
     */
    private ComboBox buildProjectCombo() {
        projectFilter = DashboardGuiElements.createSVGImageComboBox();
        addSimpleCellFactory(projectFilter);
        projectFilter.getStyleClass()
                     .addAll("test-suite-stat-combo", "clickable-object");

        projectFilter.getItems()
                     .add(new ComboBoxItem(ALL_PROJECTS, ALL_PROJECTS));
        if (!needShowSampleData()) {
            projectFilter.getItems()
                         .addAll(projects);
        }

        int projectIndex = new ComboBoxItemList(projectFilter.getItems()).indexOf(projectId);
        if (projectIndex > -1) {
            projectFilter.getSelectionModel()
                         .select(projectIndex);
        } else {
            projectFilter.getSelectionModel()
                         .selectFirst();
            requestId = null;
        }

        // Registered after the initial selection, so building the combo does not itself trigger a
        // reload. Choosing a project clears request and scan, which depend on it. The reload
        // rebuilds this combo too.
        projectFilter.setOnAction(event -> {
            ComboBox<ComboBoxItem> box = (ComboBox<ComboBoxItem>)event.getSource();
            projectId = box.getSelectionModel()
                           .getSelectedItem()
                           .getId();
            requestId = null;
            scanName = null;
            projectFilter.getParent().requestFocus();
            filterByProject(projectId);
            
            if (isProjectComboClicked) {
                trackFilterAction();
                isProjectComboClicked = false;
            }
        });

        DashboardGuiElements.addOnlyOnLeftClickEventFilter(projectFilter);

        projectFilter.setOnMouseClicked(event -> isProjectComboClicked = true);

        setComboBoxKeyListener(projectFilter);

        return projectFilter;
    }

    /**
     * Builds a new request combo; real requests, sorted by name, appear only when a specific
     * project is selected. It must be built after projectFilter, because configureDependentFilters
     * receives projectFilter, and recreateProjectCombo keeps that order.
     */
    private ComboBox buildRequestCombo() {
        requestFilter = DashboardGuiElements.createSVGImageComboBox();
        addSimpleCellFactory(requestFilter);
        requestFilter.getStyleClass()
                     .addAll("test-suite-stat-combo", "clickable-object");

        requestFilter.getItems()
                     .add(new ComboBoxItem(ALL_REQUESTS, ALL_REQUESTS));

        if (projectId != null && !ALL_PROJECTS.equals(projectId)) {
            requests.sortByName();
            requestFilter.getItems()
                         .addAll(requests);
        }

        int requestIndex = new ComboBoxItemList(requestFilter.getItems()).indexOf(requestId);
        if (requestIndex > -1) {
            requestFilter.getSelectionModel()
                         .select(requestIndex);
        } else {
            requestFilter.getSelectionModel()
                         .selectFirst();
        }

        // A request change only reloads the view; unlike a project change, it does not clear the
        // scan filter.
        requestFilter.setOnAction(event -> {
            ComboBox<ComboBoxItem> box = (ComboBox<ComboBoxItem>)event.getSource();
            requestId = box.getSelectionModel()
                           .getSelectedItem()
                           .getId();
            requestFilter.getParent().requestFocus();
            updateView();

            if (isRequestComboClicked) {
                trackFilterAction();
                isRequestComboClicked = false;
            }
        });

        requestFilter.setOnMouseClicked(event -> isRequestComboClicked = true);
        DashboardGuiElements.addOnlyOnLeftClickEventFilter(requestFilter);
        configureDependentFilters(projectFilter, ALL_PROJECTS, requestFilter);
        setComboBoxKeyListener(requestFilter);

        return requestFilter;
    }

    /**
     * Opens the popup on Enter or Space while the combo has focus, and consumes the key; the
     * parameter is used for all three combos despite its name.
     */
    private void setComboBoxKeyListener(ComboBox<ComboBoxItem> requestFilter) {
        requestFilter.setOnKeyPressed(event -> {
            if ((event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.SPACE) && requestFilter.isFocused()) {
                requestFilter.show();
                event.consume();
            }
        });
    }

    /**
     * Builds a new scan combo of plain strings. A null scanName, as left by normalizeFilters, or a
     * name no longer offered falls back to the first entry, ALL_SCANS. Scan names come from a
     * HashSet, so their order is not sorted.
     */
    private ComboBox buildScanCombo() {
        scanFilter = DashboardGuiElements.createSVGImageComboBox();
        addSimpleCellFactory(scanFilter);
        scanFilter.getStyleClass()
                  .addAll("test-suite-stat-combo", "clickable-object");

        scanFilter.getItems()
                  .add(ALL_SCANS);
        if (!needShowSampleData()) {
            scanFilter.getItems()
                      .addAll(availableScans);
        }

        if (scanName != null && scanFilter.getItems()
                                          .contains(scanName)) {
            scanFilter.getSelectionModel()
                      .select(scanName);
        } else {
            scanFilter.getSelectionModel()
                      .selectFirst();
        }

        scanFilter.setOnAction(event -> {
            ComboBox box = (ComboBox)event.getSource();
            // May store the ALL_SCANS text itself, which the next normalizeFilters call turns into
            // null.
            scanName = (String)box.getSelectionModel()
                                  .getSelectedItem();
            scanFilter.getParent().requestFocus();
            filterByScan(scanName);
            
            if (isScanComboClicked) {
                isScanComboClicked = false;
                trackFilterAction();
            }
        });

        scanFilter.setOnMouseClicked(event -> isScanComboClicked = true);

        DashboardGuiElements.addOnlyOnLeftClickEventFilter(scanFilter);
        setComboBoxKeyListener(scanFilter);

        return scanFilter;
    }

    /**
     * Reloads the view before calling the settings hook, so the hook runs after the new data is
     * shown.
     */
    protected void filterByScan(String scanName) {
        updateView();
        setSettingsScan(scanName);
    }

    /**
     * Same order as filterByScan: reload first, then pass the project id to the settings hook.
     */
    protected void filterByProject(String projectId) {
        updateView();
        setSettingsProject(projectId);
    }


    /**
     * Rebuilds the project, scan and request combos in that order; the request combo depends on
     * the newly built projectFilter.
     */
    protected void recreateProjectCombo() {
        projectCombo.getChildren()
                    .clear();
        projectCombo.getChildren()
                    .add(buildProjectCombo());

        recreateScanCombo();
        recreateRequestCombo();
    }

    protected void recreateRequestCombo() {
        requestCombo.getChildren()
                    .clear();
        requestCombo.getChildren()
                    .add(buildRequestCombo());
    }

    protected void recreateScanCombo() {
        scanCombo.getChildren()
                 .clear();
        scanCombo.getChildren()
                 .add(buildScanCombo());
    }

    @Override
    public Optional<Node> getPeriodChooser() {
        return Optional.of(getPeriodMenu());
    }

    /**
     * Each notification starts its own thread, which sleeps 300 ms off the JavaFX thread. The
     * reload and toolbar update are then handed to Platform.runLater, because JavaFX nodes must be
     * changed on the FX thread. An interrupt is logged, and the refresh still happens.
     */
    @Handler
    public void onSecureTestFinish(SecurityTestStoppedNotification message) {
        // refresh the tile shortly after the security test has stopped
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Logging.logError(e);
            }
            Platform.runLater(() -> {
                updateView();
                updateLeftToolBar();
            });
        }).start();
    }

    /**
     * Copies the range, project, scan, status check boxes and period label into the inherited
     * filterObject; the standby box is stored as showUnknown. updateView calls this before
     * reloading, so it records values as they stood before this update's normalization.
     */
    protected void saveFilterState() {

        filterObject.startDate = dateRange.getStart();
        filterObject.endDate = dateRange.getEnd();
        filterObject.projectId = projectId;
        filterObject.scanName = scanName;
        filterObject.showPassed = showPassed.isSelected();
        filterObject.showFailed = showFailed.isSelected();
        filterObject.showUnknown = showStandby.isSelected();
        filterObject.selectedRange = getPeriodMenu().getText();

    }


    /**
     * The central refresh used by every filter handler. Each step needs the previous one: the rows
     * are reloaded and counted, then the chart is redrawn, then the combos are rebuilt from the
     * option lists the reload just filled. The repository queries run on the calling thread.
     */
    protected void updateView() {
        saveFilterState();
        updateAllData();
        updateChart();
        recreateProjectCombo();
    }

    /**
     * Tooltip body for one bar: the scan name as header, then total, passed, failed and standby
     * counts, where standby is total minus failed minus passed.
     */
    private static Pane buildPopupContent(String scan, Counter counter) {

        Label title = new Label(scan);
        title.getStyleClass()
             .add("white-text");

        VBox titleWrapper = new VBox();
        titleWrapper.setAlignment(Pos.CENTER);
        titleWrapper.setPadding(new Insets(8, 0, 0, 0));
        titleWrapper.getStyleClass()
                    .add("chart-tooltip-header");
        titleWrapper.getChildren()
                    .add(title);

        BorderPane pane = new BorderPane();
        pane.getStyleClass()
            .add("chart-tooltip");
        pane.setTop(titleWrapper);

        GridPane gridPane = new GridPane();
        gridPane.setPadding(new Insets(8, 8, 8, 8));
        gridPane.setHgap(10);


        addColumnIntoTooltip(gridPane,
                             new Label(messages.get("AbstractSecureTile.chart.hint.total")),
                             new Label(String.valueOf(counter.getCntAll()))
                            );
        addColumnIntoTooltip(gridPane,
                             new Label(messages.get("AbstractSecureTile.chart.hint.passed")),
                             new Label(String.valueOf(counter.getCntOK()))
                            );
        addColumnIntoTooltip(gridPane,
                             new Label(messages.get("AbstractSecureTile.chart.hint.failed")),
                             new Label(String.valueOf(counter.getCntFail()))
                            );
        addColumnIntoTooltip(gridPane,
                             new Label(messages.get("AbstractSecureTile.chart.hint.standby")),
                             new Label(String.valueOf(counter.getCntAll() - counter.getCntFail() - counter.getCntOK()))
                            );

        pane.setCenter(gridPane);

        return pane;
    }

    /**
     * Subclass hook called for every bar node, together with the current project and request ids
     * and the status label of that bar.
     */
    protected void setupBehavior(Node node, String scan, String projectId, String requestId, String nodeType) {}

    /**
     * Each bar gets its own popup built from its scan's counts; a bar without a node is left
     * without hover or behaviour.
     */
    private void setupHover(Node target, String scan, Counter counter, String nodeType) {
        if (target == null) {
            return;
        }

        PopOver popup = DashboardChartTooltipHelper.prepareTooltip(buildPopupContent(scan, counter),
                                                                   "test-suite-tile-arrow",
                                                                   "popup.css");
        DashboardChartTooltipHelper.setupHover(target, popup);
        setupBehavior(target, scan, projectId, requestId, nodeType);
    }

    @Override
    public void initialize() throws Exception {

    }

    @Override
    public void onLoad(DashboardGui dashboard) throws Exception {
        // Registers on the event bus after the base class has loaded, so onSecureTestFinish starts
        // receiving stop notifications; onUnload removes it.
        super.onLoad(dashboard);
        EventBus.getEventBus()
                .register(this);
    }

    @Override
    public void onUnload() throws Exception {
        EventBus.getEventBus()
                .unregister(this);
    }

    @Override
    public ImageIcon getImage() {
        return TILE_IMAGE;
    }

    /**
     * Restores a saved filter. The period label shows a known period name when the saved label
     * matches one, otherwise the range text. The check box states are set with setSelected, which
     * does not fire their action handlers, so only the final updateView reloads.
     */
    public void setFilter(FilterObject newFilter) {
        dateRange = new DateRange(newFilter.startDate, newFilter.endDate);
        String selectedRange = newFilter.selectedRange;
        if (PeriodMenu.TODAY.equals(selectedRange)) {
            getPeriodMenu().setText(PeriodMenu.TODAY);
        } else if (PeriodMenu.YESTERDAY.equals(selectedRange)) {
            getPeriodMenu().setText(PeriodMenu.YESTERDAY);
        } else if (PeriodMenu.LAST_WEEK.equals(selectedRange)) {
            getPeriodMenu().setText(PeriodMenu.LAST_WEEK);
        } else if (PeriodMenu.LAST_MONTH.equals(selectedRange)) {
            getPeriodMenu().setText(PeriodMenu.LAST_MONTH);
        } else {
            getPeriodMenu().setText(dateRange.toString());
        }
        projectId = newFilter.projectId;
        scanName = newFilter.scanName;
        showFailed.setSelected(newFilter.showFailed);
        showPassed.setSelected(newFilter.showPassed);
        showStandby.setSelected(newFilter.showUnknown);
        updateView();
    }


    /**
     * Empty hooks that subclasses can override to persist the scan, project or status-filter
     * choice.
     */
    protected void setSettingsScan(String name) {}

    @Override
    protected void setSettingsProject(String projectId) {

    }

    protected void setSettingsFilter() {}


    /**
     * Reports the current period, scan, project, request and status filter; every combo must exist
     * and have a selected item, or the chained calls fail.
     */
    @Override
    public void trackFilterAction() {
        Analytics.trackAction(ReadyApiActions.CHANGE_TILE_FILTER,
                                                  "TileType",
                                                  getAnalyticsTileTypeName(OVERLAY_STATISTICS_NAME),
                                                  "Period",
                                                  getPeriodMenu().getText(),
                                                  "Scan",
                                                  scanFilter.getSelectionModel()
                                                            .getSelectedItem()
                                                            .toString(),
                                                  "Project",
                                                  projectFilter.getSelectionModel()
                                                               .getSelectedItem()
                                                               .getId(),
                                                  "Request",
                                                  requestFilter.getSelectionModel()
                                                               .getSelectedItem()
                                                               .getId(),
                                                  "Filter",
                                                  TileReportBase
                                                          .getStatusFilter(Arrays.asList(showFailed,
                                                                                         showPassed,
                                                                                         showStandby)));
    }


    /**
     * Gives a row's status its tile text and colour; a null status, or one with blank text, is
     * shown as the standby text.
     */
    private static class StatusMapper {

        public static Color getColorByStatus(Status status) {
            return status.getColor();
        }

        public static Label getStatusLabel(Status status) {
            Label label = new Label(mapStatusFromDbToTile(status));
            label.setTextFill(getColorByStatus(status));
            return label;
        }

        public static String mapStatusFromDbToTile(Status statusInDb) {
            if (statusInDb != null) {
                String result = statusInDb.getTextInTile();
                if (StringUtils.isNotBlank(result)) {
                    return result;
                }
            }
            return messages.get("AbstractSecureTile.Status.table.text.Standby");
        }
    }

    /**
     * Status values stored in the database are matched against the constant names, while
     * getTextInTile returns the localized label. SKIPPED and CANCELED share the standby label and
     * grey colour, so both count as standby.
     */
    private enum Status {
        PASS(messages.get("AbstractSecureTile.Status.table.text.Passed"), Color.GREEN),
        FAIL(messages.get("AbstractSecureTile.Status.table.text.Failed"), Color.RED),
        SKIPPED(messages.get("AbstractSecureTile.Status.table.text.Standby"), Color.GRAY),
        CANCELED(messages.get("AbstractSecureTile.Status.table.text.Standby"), Color.GRAY);

        private final String name;
        private final Color color;

        Status(String name, Color color) {
            this.name = name;
            this.color = color;
        }

        public String getTextInTile() {
            return name;
        }

        public Color getColor() {
            return color;
        }
    }

    /**
     * One result row as the tile and report use it. It is a non-static inner class because
     * getOpenButton needs the tile's workspace. statusEnum is resolved once in the constructor
     * from the status text.
     */
    protected class SecurityScanRunInfo {
        private final String testRunName;
        private final Date started;
        private final String status;
        private final String projectName;
        private final String testSuiteName;
        private final String testCaseName;
        private final String requestName;
        private final Long timeTaken;
        private final String scanId;
        private final Status statusEnum;

        public SecurityScanRunInfo(String testRunName,
                                   Date started,
                                   String status,
                                   String project,
                                   String testSuite,
                                   String testCase,
                                   String requestName,
                                   Long timeTaken,
                                   String scanId) {
            this.testRunName = testRunName;
            this.started = started;
            this.status = status;
            this.projectName = project;
            this.testSuiteName = testSuite;
            this.testCaseName = testCase;
            this.requestName = requestName;
            this.timeTaken = timeTaken;
            this.scanId = scanId;
            Status statusEnum = null;
            try {
                // Matches the text against the constant names ignoring case, so "pass" and "PASS"
                // both give PASS; a null or unknown text matches nothing and leaves statusEnum
                // null.
                statusEnum = Arrays.stream(Status.values())
                                   .filter(e -> e.name()
                                                 .equalsIgnoreCase(status))
                                   .findAny()
                                   .orElse(null);
            } catch (IllegalArgumentException exception) {
                //leave the status unknown in case of failure
            }
            this.statusEnum = statusEnum;
        }

        public String getTestRunName() {
            return testRunName;
        }

        public String getStatus() {
            return status;
        }

        public String getRequestName() {
            return requestName;
        }

        public String getTestCaseName() {
            return testCaseName;
        }


        public String getTestSuiteName() {
            return testSuiteName;
        }

        public String getProjectName() {
            return projectName;
        }

        public Long getTimeTaken() {
            return timeTaken;
        }

        public String getLastRunDate() {

            // Two formats for the same start time, a two-line one for the table and a one-line one
            // for CSV; a missing start time gives an empty string in both.
            return started == null ? "" : TABLE_FORMATTER
                    .format(started);
        }

        public String getLastRunDateForCsv() {

            return started == null ? "" : CSV_FORMATTER
                    .format(started);
        }

        public Label getStatusLabel() {

            return StatusMapper.getStatusLabel(getStatusEnum());
        }

        public String getStatusTextForTile() {
            return StatusMapper.mapStatusFromDbToTile(getStatusEnum());
        }

        private Node buildRemoveLabel() {
            Label removedItem = new Label(messages.get("AbstractSecureTile.overlay.table.modelItemStatus"));
            removedItem.setWrapText(true);
            removedItem.setTextAlignment(TextAlignment.CENTER);
            return removedItem;
        }

        /**
         * Looks up the model item by scanId in the workspace. If it is gone, a "removed" label is
         * shown instead of a button. On click, the lookup is repeated and the button disabled if
         * the item has disappeared since. Otherwise the item's parent is selected and shown on the
         * Swing thread, and the action is tracked with that parent's id.
         */
        public Node getOpenButton() {
            ModelItem item = ModelSupport.findModelItemById(scanId, workspace);
            if (item == null) {
                Node openButton = buildRemoveLabel();
                openButton.getStyleClass()
                          .add("default-text");
                return openButton;
            }

            Node openButton = new Button(messages.get("AbstractSecureTile.overlay.table.modelItemOpenButton"));
            openButton.getStyleClass()
                      .addAll("test-suite-stat-button", "clickable-object");
            ((Button)openButton).setOnAction(event -> {
                if (ModelSupport.findModelItemById(scanId, workspace) == null) {
                    openButton.setDisable(true);
                    return;
                }
                openButton.setDisable(false);
                SwingUtilities.invokeLater(() -> {
                    UISupport.selectAndShow(item.getParent());
                    Analytics.trackAction(ReadyApiActions.OPEN_ITEM_IN_OVERLAY,
                                                              "TileType",
                                                              OVERLAY_STATISTICS_NAME,
                                                              "SecurityTest",
                                                              item.getParent().getId());
                });
            });
            return openButton;
        }

        public Status getStatusEnum() {
           return statusEnum;
        }
    }

    /**
     * Date range whose missing bounds are filled in on read: a null start reads as the epoch and a
     * null end as the current moment. For example, new DateRange() spans from epoch 0 to "now" at
     * each call.
     */
    public static class DateRange {

        private final static Date ZERO = new Date(0);
        /**
         * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int before it is widened to long.
         */
        private static final long MILLI_SECONDS_IN_DAY = 1000 * 60 * 60 * 24;

        private final Date start;
        private final Date end;

        public DateRange() {
            start = null;
            end = null;
        }

        public Date getStart() {
            return start == null ? ZERO : start;
        }

        public Date getEnd() {
            return end == null ? new Date() : end;
        }

        public DateRange(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Formatting now and parsing it back truncates the time to what the filter date format
         * holds; both bounds are that same instant. It returns null if parsing fails.
         */
        public static DateRange today() {
            Date date = new Date();
            String dateStr = SIMPLE_DATE_FORMAT.format(date);
            try {
                Date today = SIMPLE_DATE_FORMAT.parse(dateStr);
                return new DateRange(today, today);
            } catch (ParseException pe) {
                Logging.logError(pe);
            }
            return null;
        }

        /**
         * Same format-then-parse truncation as today(), applied to DateUtil's yesterday date.
         */
        public static DateRange yesterday() {
            Date yesterday = DateUtil.getYesterday();
            String dateStr = SIMPLE_DATE_FORMAT.format(yesterday);
            try {
                yesterday = SIMPLE_DATE_FORMAT.parse(dateStr);
                return new DateRange(yesterday, yesterday);
            } catch (ParseException pe) {
                Logging.logError(pe);
            }
            return null;
        }

        @Override
        public String toString() {
            return (start == null ? "--" : SIMPLE_DATE_FORMAT.format(start)) + " - "
                    + (end == null ? "--" : SIMPLE_DATE_FORMAT.format(end));
        }

        /**
         * Compares calendar days only, using Joda-Time's date-only comparator, so 09:00 and 17:00
         * of the same day are equal. A null bound here matches only a null bound on the other
         * side.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DateRange other = (DateRange)o;


            boolean startEquals = false;
            boolean endEquals = false;

            if (start == null && other.start == null) {
                startEquals = true;
            } else if (start != null) {
                startEquals = DateTimeComparator.getDateOnlyInstance()
                                                .compare(start, other.start) == 0;
            }

            if (end == null && other.end == null) {
                endEquals = true;
            } else if (end != null) {
                endEquals = DateTimeComparator.getDateOnlyInstance()
                                              .compare(end, other.end) == 0;
            }


            if (startEquals && endEquals) {
                return true;
            }

            return false;
        }
    }

    /**
     * Mutable per-scan tally built by chained calls; only total, ok and fail are stored, and the
     * standby count is derived as total minus ok minus fail.
     */
    protected static class Counter {
        private long cntAll =0;
        private long cntOK = 0;
        private long cntFail = 0;

        public long getCntFail() {
            return cntFail;
        }

        /**
         * Counts only when the flag is true, so calculateDataForChart can chain it for every row.
         */
        public Counter incFail(boolean isFail) {
            if (isFail) {
                cntFail++;
            }
            return this;
        }

        public Counter incAll() {
            cntAll++;
            return this;
        }

        public Counter incOk() {
            cntOK++;
            return this;
        }

        public Counter incOk(boolean isOk) {
            if (isOk) {
                cntOK++;
            }
            return this;
        }

        /**
         * Adds a whole batch at once instead of a single increment.
         */
        public Counter incAll(long x) {
            cntAll+=x;
            return this;
        }

        public Counter incOk(long x) {
            cntOK+=x;
            return this;
        }

        public long getCntAll() {
            return cntAll;
        }

        public long getCntOK() {
            return cntOK;
        }
    }
}
