/*
 * Shows a dashboard overlay with a line chart and a table of load test runs, filtered by project,
 * load test and date range. The constructor builds a filter panel, a scrollable chart with a
 * period menu, and a table, then loads the data once. Any filter change, whether from combo boxes,
 * checkboxes or period items, ends in updateChart. That method rebuilds the project combo, then
 * the test combo, then refills the shared run list and redraws the three series from it. Boolean
 * flags on the instance stop the combo handlers from scheduling another update while the combos
 * are being refilled.
 */
package com.welvitro.ready.dashboard.tiles.loadui;

import com.eviware.loadui.util.FormattingUtils;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.reporting.engine.jasper.view.SoapUIProJasperViewer;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.TrendLineChart;
import com.welvitro.ready.dashboard.tiles.ChartBuilder;
import com.welvitro.ready.dashboard.tiles.DashboardChartTooltipHelper;
import com.welvitro.ready.dashboard.tiles.DashboardGuiElements;
import com.welvitro.ready.dashboard.tiles.DashboardTileBase;
import com.welvitro.ready.dashboard.tiles.ExportableDashboardTile;
import com.welvitro.ready.dashboard.tiles.OverlayTile;
import com.welvitro.ready.dashboard.tiles.TileReportBase;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItemList;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.db.model.dashboard.LoadUITestInfoEntry;
import com.welvitro.ready.db.repository.LoadUITestRunResultsRepository;
import com.welvitro.ready.dashboard.tiles.TileConstants;
import com.sun.javafx.collections.ObservableListWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.annotation.Nullable;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the selected project and test ids in fields so they survive combo refills. The chart and
 * table are both fed from the one observable run list, and the current date range lives in two
 * Date fields that every period setter rewrites before it asks for a redraw.
 */
public class LoadUIHistoryTileOverlay extends ExportableDashboardTile implements OverlayTile {
    private static final MessageSupport messages = MessageSupport.getMessages(LoadUIHistoryTileOverlay.class);
    private static final Logger log = LoggerFactory.getLogger(LoadUIHistoryTileOverlay.class);

    /**
     * Tile type tag sent with every analytics event and passed to the run loader.
     */
    private static final String OVERLAY_STATISTICS_NAME = "OverlayLoadTest";
    private static final String NAME = messages.get("LoadUIHistoryTileOverlay.Title");
    private static final String AVG_RESPONSE_TIME = messages.get("LoadUIRecentRunsTile.LineChart.AvgResponseTime");
    private static final String DURATION = messages.get("LoadUIRecentRunsTile.LineChart.Duration");
    private static final String FAILURES = messages.get("LoadUIRecentRunsTile.LineChart.Failures");

    /**
     * Horizontal pixels set aside for each run; resizeChart uses it to widen the chart past the
     * viewport once there are enough runs.
     */
    private static final int ONE_TEST_AREA_WIDTH = 120;

    private static final String ABOUT_TILE = messages.get("LoadUIRecentRunsTile.About.Description");

    private LoadUITestRunResultsRepository loadUITestRunResultsRepository;
    /**
     * Backs the table directly, so clearing or refilling it in updateLoadUITestRuns changes the
     * rows without handing the table a new list.
     */
    private ObservableList<LoadUITestRun> loadUITestRuns = new ObservableListWrapper<>(new ArrayList<>());

    private ComboBox<ComboBoxItem> projectsComboBox;
    private ComboBox<ComboBoxItem> loadUITestsComboBox;
    /**
     * Inclusive range used for the project list and the run query; today and yesterday set both
     * ends to the same day.
     */
    private Date currentStartDate;
    private Date currentEndDate;
    /**
     * Each flag is true only inside its update method, and a finally block always resets it. The
     * combo action handlers read these flags to skip scheduling another redraw while the items are
     * being rebuilt by code.
     */
    private boolean isUpdatingChart = false;
    private boolean isUpdatingProjectFilter = false;
    private boolean isUpdatingLoadUITestFilter = false;

    private Pane background;
    private XYChart.Series<String, Number> responseTimeSeries;
    private XYChart.Series<String, Number> durationSeries;
    private XYChart.Series<String, Number> failuresSeries;
    private CheckBox cbAvg;
    private CheckBox cbDuration;
    private CheckBox cbFailures;
    private LineChart<String, Number> lineChart;
    private CategoryAxis xAxis;
    private TableView<LoadUITestRun> table;
    private PeriodMenu periodMenu;
    private ScrollPane chartScroller;
    private Label textNoData;
    private Label textNoDataForToday;

    /**
     * Selection remembered across combo rebuilds; the combo handlers overwrite it from the current
     * selection, and it may be null when nothing is chosen.
     */
    private String projectId;
    private String loadUITestId;

    public LoadUIHistoryTileOverlay(@Nullable String projectId, @Nullable String loadUITestId, LoadUITestRunResultsRepository loadUITestRunResultsRepository) {
        super(null, NAME, null);
        this.projectId = projectId;
        this.loadUITestId = loadUITestId;
        this.loadUITestRunResultsRepository = loadUITestRunResultsRepository;

        // Start with today so the fields are never null; the constructor replaces this range a few
        // lines below.
        currentStartDate = LoadUIHistoryTile.getToday();
        currentEndDate = currentStartDate;

        // The bottom and left padding lift the watermark labels off the chart's axes inside the
        // shared StackPane.
        Insets paddingForNoDataLabels = new Insets(0, 0, 80, 40);
        // Both watermarks must exist before createOverlayTopPanel, which stacks them over the
        // chart; updateChart then shows at most one of them.
        textNoData = createNoDataLabel(messages.get("LoadUIRecentRunsTile.Watermark.Text.NoTestFound"));
        textNoData.setPadding(paddingForNoDataLabels);
        textNoData.setVisible(true);
        textNoDataForToday = createNoDataLabel(messages.get("LoadUIRecentRunsTile.Watermark.Text.RunTest"));
        textNoDataForToday.setPadding(paddingForNoDataLabels);
        textNoDataForToday.setVisible(true);

        // Order matters: createOverlayTopPanel builds the main pane lazily and creates periodMenu
        // and the combos, which the later calls need, and only then can background be padded.
        addTopToMainPane(createOverlayTopPanel());
        addTableToMainPane(createTable(getMainPane()));
        background.setPadding(new Insets(10, 10, 10, 10));

        // The initial range is the last seven days up to today. This helper schedules no update,
        // so the explicit call on the next line loads the data at once, on the constructing
        // thread.
        setCustomMenuItemDates(LoadUIHistoryTile.getDateByOffsetOfToday(-7), LoadUIHistoryTile.getToday());
        updateChartBySelectedProjectAndTest();
    }

    /**
     * Restores a saved view. setSelected on the checkboxes does not fire their action handlers, so
     * the new states are picked up by the redraw that the chosen period setter schedules. Any
     * range label that matches none of the four fixed periods is treated as a custom range built
     * from the two dates.
     */
    void setOverlayParams(Date startDate, Date endDate, boolean showAvg, boolean showDuration, boolean showFailures, String selectedRange) {
        cbAvg.setSelected(showAvg);
        cbDuration.setSelected(showDuration);
        cbFailures.setSelected(showFailures);
        if (PeriodMenu.TODAY.equals(selectedRange)) {
            setTodayMenuItem();
        } else if (PeriodMenu.YESTERDAY.equals(selectedRange)) {
            setYesterdayMenuItem();
        } else if (PeriodMenu.LAST_WEEK.equals(selectedRange)) {
            setLastWeekMenuItem();
        } else if (PeriodMenu.LAST_MONTH.equals(selectedRange)) {
            setLastMonthMenuItem();
        } else {
            setCustomMenuItem(startDate, endDate);
        }
    }

    @Override
    protected XYChart getChart() {
        return lineChart;
    }

    /**
     * Shows overlay with test run table for selected test statistic.
     *
     * @param dashboardGui dashboard gui
     */
    public void show(DashboardGui dashboardGui) {
        Node mainPane = getMainPane();
        // The settings node is optional, so null is passed when the tile has none; the node id is
        // set after the pane is handed to the dashboard.
        dashboardGui.showInOverlay(mainPane, NAME, getSettingsContent().isPresent() ? getSettingsContent().get() : null, TemplateTile.DynamicTileType.LOADUI_HISTORY_TILE.toString());
        mainPane.setId("LoadUITileOverlay");
    }

    @Override
    protected void generateReport() {
        // Renders the chart to a PNG at the report width. An empty Optional means no image, and
        // then the report gets null for both the chart and the legend.
        Optional<File> chartFile = ChartBuilder.chartToPng(lineChart, TileReportBase.MAX_CHART_WIDTH);

        String chartImagePath = chartFile.isPresent() ? chartFile.get().toURI().toString() : null;

        // The legend image is drawn from the three checkboxes, so it shows the colours and states
        // of the series filters.
        List<Region> regions = new ArrayList<>();
        regions.add(cbAvg);
        regions.add(cbDuration);
        regions.add(cbFailures);
        String legendImagePath = chartFile.isPresent()
                ? ChartBuilder.legendToPng(regions, getXAxisTextLabel(), "virtualLegend").toURI().toString()
                : null;

        // When the subreport fails to load, the error is logged and the report is still built with
        // a null subreport.
        JasperReport subreport = null;
        try {
            subreport = LoadUITileReport.getLoadUITestResultsDetailsSubreport();
        } catch (JRException e) {
            log.error(e.getMessage());
        }

        // An empty selection becomes an empty string in the settings text instead of failing the
        // report.
        ComboBoxItem selectedProject = projectsComboBox.getSelectionModel().getSelectedItem();
        ComboBoxItem selectedLoadUITest = loadUITestsComboBox.getSelectionModel().getSelectedItem();
        List<String> tileSettings = LoadUITileReport.getLoadUITestResultsTileSettings(
                getDateFromPeriodMenu(periodMenu, currentStartDate),
                selectedProject != null ? selectedProject.getName() : "",
                selectedLoadUITest != null ? selectedLoadUITest.toString() : "",
                TileReportBase.getStatusFilter(Arrays.asList(cbAvg, cbDuration, cbFailures)));

        Map<String, Object> parameters = TileReportBase.createReportParameters(getName(), ModuleType.LOADUI_NG.toString(), LoadUITileReport.getReportIconUrl(), subreport, tileSettings, chartImagePath, legendImagePath);

        // The data source is built from the current run list at this point, before the Swing task
        // below runs.
        JRDataSource dataSource = LoadUITileReport.getLoadTestResultsDetailsDataSource(loadUITestRuns);

        // The Jasper viewer is a Swing window, so filling and showing it is posted to the Swing
        // event thread instead of running on the JavaFX thread. The analytics action below is
        // recorded right away, whether or not the report opens.
        SwingUtilities.invokeLater(() -> {
            try {
                JasperPrint jasperPrint = LoadUITileReport.getJasperPrint(parameters, dataSource);

                SoapUIProJasperViewer jasperViewer = new SoapUIProJasperViewer(jasperPrint, false);
                jasperViewer.setVisible(true);
                jasperViewer.setFitPageZoomRatio();
            } catch (JRException e) {
                log.error(e.getMessage());
            }
        });

        Analytics.trackAction(ReadyApiActions.GENERATE_REPORT, "TileType", OVERLAY_STATISTICS_NAME);
    }

    private void updateLoadUITestRuns() {
        // Without a selected project there is nothing to query, so the table is emptied. Otherwise
        // the helper refills the shared list in place for the selected project, test and current
        // date range.
        if (getSelectedProjectId() == null) {
            loadUITestRuns.clear();
        } else {
            LoadUITileUtils.updateLoadUITestRuns(getSelectedProjectId(),
                    getSelectedLoadUITestId(),
                    currentStartDate,
                    currentEndDate,
                    false, loadUITestRuns, loadUITestRunResultsRepository, OVERLAY_STATISTICS_NAME);
        }
        table.refresh();
    }

    /**
     * Reloads runs for the current selections and rebuilds the test combo, keeping the currently
     * selected test id, without redrawing the chart series.
     */
    void updateData() {
        updateLoadUITestRuns();
        updateLoadUITestsFilter(getSelectedLoadUITestId());
        table.refresh();
    }

    /**
     * Lays out two columns: labels in column 0, controls in column 1. The blank label in column 1
     * lines up with the title, so the project and test combos sit beside their labels and the
     * status label sits beside the first checkbox.
     */
    private Pane createFilterPanel() {
        GridPane grid = new GridPane();
        grid.setVgap(10);
        grid.setHgap(10);
        grid.getStyleClass().add("default-text");

        Label title = new Label(messages.get("LoadUIRecentRunsProjectResultsOverlay.FilterPanel.Title"));
        title.getStyleClass().addAll("default-text");
        Label project = new Label(messages.get("LoadUIRecentRunsProjectResultsOverlay.FilterPanel.ProjectFilter"));
        project.getStyleClass().addAll("default-text", "bold");
        Label testSuite = new Label(messages.get("LoadUIRecentRunsProjectResultsOverlay.FilterPanel.LoadTest"));
        testSuite.getStyleClass().addAll("default-text", "bold");
        Label status = new Label(messages.get("LoadUIRecentRunsProjectResultsOverlay.FilterPanel.StatusFilter"));
        status.getStyleClass().addAll("default-text", "bold");

        grid.addColumn(0, title);
        grid.addColumn(0, project);
        grid.addColumn(0, testSuite);
        grid.addColumn(0, status);
        grid.addColumn(1, new Label());
        grid.addColumn(1, makeProjectCombo());
        grid.addColumn(1, makeLoadTestCombo());

        // Each checkbox switches one series on or off. Its handler defers a full redraw to a later
        // JavaFX pulse and records the filter change. All three start selected.
        cbAvg = DashboardGuiElements.createSVGImageCheckBox(AVG_RESPONSE_TIME);
        cbAvg.setSelected(true);
        cbAvg.setStyle("-fx-text-fill: #28a0c2");
        cbAvg.getStyleClass().addAll("text-12px", "clickable-object");
        cbAvg.setOnAction(event -> {
            Platform.runLater(this::updateChartBySelectedProjectAndTest);
            trackFilterAction();
        });
        grid.addColumn(1, cbAvg);

        cbDuration = DashboardGuiElements.createSVGImageCheckBox(DURATION);
        cbDuration.setSelected(true);
        cbDuration.setStyle("-fx-text-fill: #E28700");
        cbDuration.getStyleClass().addAll("text-12px", "clickable-object");
        cbDuration.setOnAction(event -> {
            Platform.runLater(this::updateChartBySelectedProjectAndTest);
            trackFilterAction();
        });
        grid.addColumn(1, cbDuration);

        cbFailures = DashboardGuiElements.createSVGImageCheckBox(FAILURES);
        cbFailures.setSelected(true);
        cbFailures.setStyle("-fx-text-fill: #D50F25");
        cbFailures.getStyleClass().addAll("text-12px", "clickable-object");
        cbFailures.setOnAction(event -> {
            Platform.runLater(this::updateChartBySelectedProjectAndTest);
            trackFilterAction();
        });
        grid.addColumn(1, cbFailures);

        return grid;
    }

    /**
     * The three series are created once and stay attached to the chart; updateChart only clears
     * and refills their data, so series order and styling stay fixed.
     */
    private LineChart createLineChart() {
        xAxis = new CategoryAxis();
        xAxis.setLabel(messages.get("LoadUIRecentRunsTile.LineChart.AxisX.Caption"));
        xAxis.setTickLabelRotation(0.00001);
        xAxis.getStyleClass().add("tile-axis-label");

        NumberAxis yAxis = new NumberAxis();
        yAxis.setMinorTickVisible(false);
        yAxis.setBackground(null);
        yAxis.setLabel(messages.get("LoadUIHistoryTileOverlay.AxisY.Caption"));
        yAxis.getStyleClass().add("tile-axis-label");

        // Animation is turned off here and again before each redraw, so points appear at once when
        // the series are refilled.
        lineChart = new TrendLineChart(xAxis, yAxis);
        lineChart.getStyleClass().add("loadui");
        lineChart.setVerticalZeroLineVisible(false);
        lineChart.setVerticalGridLinesVisible(false);
        lineChart.setMinHeight(0);
        responseTimeSeries = new XYChart.Series<>();
        responseTimeSeries.setName(AVG_RESPONSE_TIME);
        durationSeries = new XYChart.Series<>();
        durationSeries.setName(DURATION);
        failuresSeries = new XYChart.Series<>();
        failuresSeries.setName(FAILURES);

        lineChart.getData().add(responseTimeSeries);
        lineChart.getData().add(durationSeries);
        lineChart.getData().add(failuresSeries);
        lineChart.setAnimated(false);

        return lineChart;
    }

    @Nullable
    private String getSelectedProjectId() {
        return LoadUITileUtils.getSelectedComboBoxItemId(projectsComboBox);
    }

    @Nullable
    private String getSelectedLoadUITestId() {
        return LoadUITileUtils.getSelectedComboBoxItemId(loadUITestsComboBox);
    }

    /**
     * Entry point for every redraw request. It is synchronized like updateChart, and most callers
     * reach it through Platform.runLater, so it runs on the JavaFX thread.
     */
    private synchronized void updateChartBySelectedProjectAndTest() {
        updateChart();
    }

    /**
     * Lays out the scroller first so the viewport width is current. The chart is as wide as the
     * viewport or 120 pixels per run, whichever is larger. With an 800 pixel viewport, 10 runs
     * give 1200, so fit-to-width is switched off and the chart scrolls. 5 runs give 600, the
     * viewport width of 800 wins, and the chart is fitted to the viewport.
     */
    private void resizeChart() {
        chartScroller.layout();
        double chartWidth = Math.max(chartScroller.getViewportBounds().getWidth(),
                loadUITestRuns.size() * ONE_TEST_AREA_WIDTH);

        if (chartWidth == chartScroller.getViewportBounds().getWidth()) {
            chartScroller.setFitToWidth(true);
        } else {
            chartScroller.setFitToWidth(false);
        }

        lineChart.setPrefWidth(chartWidth);
    }

    /**
     * Order matters: the project combo is rebuilt first because the test combo reads the selected
     * project, and the run query needs both selections. Passing the remembered id fields restores
     * the user's choice after each refill.
     */
    private synchronized void updateChart() {
        // While this flag is set, selection changes caused by refilling the combos do not schedule
        // another redraw from their handlers.
        isUpdatingChart = true;
        try {
            updateProjectFilter(projectId);
            updateLoadUITestsFilter(loadUITestId);
            updateLoadUITestRuns();
            responseTimeSeries.getData().clear();
            durationSeries.getData().clear();
            failuresSeries.getData().clear();
            // The null check uses the projectId and loadUITestId fields, which the combo handlers
            // copy from the selections. The series are already cleared, so the chart is left
            // empty. Resizing is skipped.
            textNoData.setVisible(loadUITestRuns.isEmpty() && !isTodayInDateFilter());
            // When there are no runs, the watermark depends on the range: a range starting today
            // shows the run-a-test hint, and any other range shows the no-test-found text.
            textNoDataForToday.setVisible(loadUITestRuns.isEmpty() && isTodayInDateFilter());
            if (projectId == null || loadUITestId == null) {
                return;
            }
            lineChart.setAnimated(false);
            resizeChart();

            // Each run adds one point per selected series, keyed by its one-line formatted start
            // time on the category axis. Runs whose formatted times are equal share one category.
            for (LoadUITestRun loadUITestRun : loadUITestRuns) {
                String startDate = getOneLineDateFormat().format(loadUITestRun.getStartDateTime());
                if (cbAvg.isSelected()) {
                    XYChart.Data<String, Number> data = new XYChart.Data<>(startDate, loadUITestRun.getAverageTimeTakenValue());
                    responseTimeSeries.getData().add(data);
                    // A hover popover is attached only when the point already has a node to hang
                    // it on. Each series uses its own popover style class and the shared dark
                    // stylesheet.
                    if (data.getNode() != null) {
                        PopOver tooltip = DashboardChartTooltipHelper.prepareTooltip(makeTooltipContent(loadUITestRun.getTestName(), loadUITestRun, AVG_RESPONSE_TIME), "loadui-popover-line-avg-response-time", "loadui/loadui_tooltip_dark.css");
                        DashboardChartTooltipHelper.setupHover(data.getNode(), tooltip);
                    }
                }

                if (cbDuration.isSelected()) {
                    XYChart.Data<String, Number> data = new XYChart.Data<>(startDate, loadUITestRun.getDurationValue());
                    durationSeries.getData().add(data);
                    if (data.getNode() != null) {
                        PopOver tooltip = DashboardChartTooltipHelper.prepareTooltip(makeTooltipContent(loadUITestRun.getTestName(), loadUITestRun, DURATION), "loadui-popover-line-duration", "loadui/loadui_tooltip_dark.css");
                        DashboardChartTooltipHelper.setupHover(data.getNode(), tooltip);
                    }
                }

                if (cbFailures.isSelected()) {
                    XYChart.Data<String, Number> data = new XYChart.Data<>(startDate, loadUITestRun.getFailuresValue());
                    failuresSeries.getData().add(data);
                    if (data.getNode() != null) {
                        PopOver tooltip = DashboardChartTooltipHelper.prepareTooltip(makeTooltipContent(loadUITestRun.getTestName(), loadUITestRun, FAILURES), "loadui-popover-line-failures", "loadui/loadui_tooltip_dark.css");
                        DashboardChartTooltipHelper.setupHover(data.getNode(), tooltip);
                    }
                }
            }

            // Re-applies the table's current sort order to the refilled list; the null check
            // guards against a table that has not been built yet.
            if (table != null) {
                table.sort();
            }
        } finally {
            isUpdatingChart = false;
        }
    }

    /**
     * Builds the hover popup for one point: a caption header, then project and status rows, then
     * exactly one detail row. That row is picked by comparing the detail argument with the series
     * name constants.
     */
    private Pane makeTooltipContent(String caption, LoadUITestRun testRun, String detail) {
        VBox header = new VBox();
        header.setPadding(new Insets(8.0, 0.0, 5.0, 0.0));
        header.setAlignment(Pos.CENTER);

        Label labelHeader = new Label(caption);
        labelHeader.getStyleClass().clear();
        labelHeader.getStyleClass().add("loadui-tooltip-header");
        header.getChildren().add(labelHeader);

        GridPane gridPane = new GridPane();
        gridPane.setPadding(new Insets(8.0, 8.0, 8.0, 8.0));
        gridPane.setHgap(10);
        gridPane.setAlignment(Pos.CENTER);

        addColumnIntoTooltip(gridPane,
                new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.Project")),
                new Label(testRun.getProjectName()));

        addColumnIntoTooltip(gridPane,
                new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.ExecutionStatus")),
                new Label(testRun.getStatus()));

        if (detail.equals(AVG_RESPONSE_TIME)) {
            addColumnIntoTooltip(gridPane,
                    new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.AverageResponseTime")),
                    new Label(FormattingUtils.formatTimeShortMs(testRun.getAverageTimeTakenValue())));
        }

        if (detail.equals(DURATION)) {
            addColumnIntoTooltip(gridPane,
                    new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.Duration")),
                    new Label(FormattingUtils.formatTimeShortMs(testRun.getDurationValue() * 1000L)));
        }

        if (detail.equals(FAILURES)) {
            addColumnIntoTooltip(gridPane,
                    new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.Failures")),
                    new Label(String.valueOf(testRun.getFailuresValue())));
        }

        VBox content = new VBox();
        content.getStyleClass().add("chart-tooltip");
        content.getChildren().addAll(header, gridPane);

        // Wraps the content in a padded grid so the popup keeps the helper's standard gap from the
        // point.
        GridPane gapOnLeft = new GridPane();
        gapOnLeft.add(content, 0, 0);
        gapOnLeft.setPadding(DashboardChartTooltipHelper.getTooltipPadding(null));

        return gapOnLeft;
    }

    private Pane createOverlayTopPanel() {
        HBox hBox = new HBox();
        hBox.setPadding(new Insets(8.0, 0.0, 0.0, 0.0));
        hBox.setAlignment(Pos.CENTER);
        hBox.setSpacing(20);
        hBox.setPrefHeight(200);
        hBox.getChildren().add(createFilterPanel());
        // The chart sits in a scroller that never shows a vertical bar. Every width change of the
        // scroller runs resizeChart again, so the run-based width is recomputed as the overlay
        // resizes.
        chartScroller = new ScrollPane(createLineChart());
        DashboardGuiElements.configureAdjustableXAxisLabel(lineChart, chartScroller);
        chartScroller.setStyle("-fx-border-color: transparent;");
        chartScroller.setFitToHeight(true);
        chartScroller.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        chartScroller.setFitToWidth(true);
        chartScroller.widthProperty().addListener((observable, oldValue, newValue) -> {
            resizeChart();
        });

        // Stacks the two watermark labels over the chart so they show in place of the empty plot
        // area.
        StackPane labelOverChart = new StackPane(chartScroller, textNoData, textNoDataForToday);
        BorderPane chartWrapper = new BorderPane(labelOverChart);
        // The chart area takes a fixed share of the main pane width, and the listeners below make
        // the scroller follow that width.
        chartWrapper.prefWidthProperty().bind(getMainPane().widthProperty().multiply(TileConstants.WIDTH_OF_CHART_IN_OVERLAY_FACTOR));
        chartWrapper.widthProperty().addListener((observable, oldValue, newValue) -> {
            chartScroller.setPrefWidth(chartWrapper.getLayoutBounds().getWidth());
        });
        chartWrapper.widthProperty().addListener((observable, oldValue, newValue) -> {
            chartScroller.setPrefWidth(newValue.doubleValue());
        });

        // The period menu sits top right above the chart; makePeriodMenu also sets the periodMenu
        // field the period setters write to.
        HBox box = new HBox(makePeriodMenu());
        box.setAlignment(Pos.TOP_RIGHT);
        chartWrapper.setTop(box);
        hBox.getChildren().add(chartWrapper);

        return hBox;
    }

    /**
     * The table reads straight from the shared run list. Column widths are fractions of the table
     * width, with a fixed 80 pixel column at the end.
     */
    private TableView createTable(Pane background) {
        table = new TableView<>(loadUITestRuns);
        table.getStyleClass().add("tile-overlay-data-table");
        table.getStyleClass().add("default-text");
        table.prefHeightProperty().bind(background.heightProperty());
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        configureThrowingESCPressedEventsToScene(table);
        addColumn(table, messages.get("LoadUIRecentRunsTile.Column.LoadTest"), "testName", true, 0.09);
        addColumn(table, messages.get("LoadUIRecentRunsTile.Column.Project"), "projectName", true, 0.09);
        addColumn(table, messages.get("LoadUIRecentRunsTile.Column.NumberOfVUs"), "numberOfVU", false, 0.05);
        addColumn(table, messages.get("LoadUIRecentRunsTile.Column.MedianTimeTaken"), "averageTimeTaken", false, 0.05);
        addColumn(table, messages.get("LoadUIRecentRunsTile.Column.FailureRatio"), "failures", false, 0.05);
        // Transactions per second sorts with the numeric comparator instead of the default
        // ordering.
        addColumn(table, messages.get("LoadUIRecentRunsTile.Column.TransactionsPerSecond"), "tps", false, 0.05, new DashboardTileBase.LongComparator());
        addColumn(table, messages.get("LoadUIRecentRunsTile.Column.Status"), "status", false, 0.03);
        TableColumn<LoadUITestRun, Object> dateColumn = addColumn(table,
                messages.get("LoadUIRecentRunsTile.Column.DatetimeOfRun"), "startDateTime", true, 0.05);
        // Replaces the property-based value so the cell shows the run start in the two-line date
        // format.
        dateColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(getTwoLineDateFormat().format(cellData.getValue().getStartDateTime())));
        dateColumn.setSortType(TableColumn.SortType.DESCENDING);
        addOpenButtonColumn(table);
        background.getChildren().add(table);
        return table;
    }

    private TableColumn<LoadUITestRun, Object> addColumn(TableView<LoadUITestRun> table, String columnTitle, String propertyName,
                                                         boolean hasTooltip, double ratio) {
        return addColumn(table, columnTitle, propertyName, hasTooltip, ratio, null);
    }

    /**
     * PropertyValueFactory reads the named property from each run. Only columns with hasTooltip
     * get a cell that shows the full value on hover, and a null comparator keeps the column's
     * default ordering.
     */
    private TableColumn<LoadUITestRun, Object> addColumn(TableView<LoadUITestRun> table, String columnTitle, String propertyName,
                                                         boolean hasTooltip, double ratio, Comparator comparator) {
        TableColumn<LoadUITestRun, Object> column = new TableColumn<>(columnTitle);
        column.setCellValueFactory(new PropertyValueFactory<>(propertyName));
        if (hasTooltip) {
            column.setCellFactory(col -> new ToolTipTableCell());
        }
        column.prefWidthProperty().bind(table.widthProperty().multiply(ratio));
        if (comparator != null) {
            column.setComparator(comparator);
        }
        table.getColumns().add(column);
        return column;
    }

    /**
     * Untitled, fixed-width column that shows each run's configureButton value.
     */
    private void addOpenButtonColumn(TableView<LoadUITestRun> table) {
        TableColumn<LoadUITestRun, Object> column = new TableColumn<>("");
        column.setCellValueFactory(new PropertyValueFactory<>("configureButton"));
        column.setMinWidth(80);
        column.setMaxWidth(80);
        table.getColumns().add(column);
    }

    private MenuButton makePeriodMenu() {
        // Starts labelled Today; the constructor then sets the custom seven-day range on it.
        periodMenu = new PeriodMenu(PeriodMenu.TODAY, this);
        return periodMenu;
    }

    /**
     * Each fixed-period setter stores the range, shows the period name, resets the custom item
     * back to its plain label, and defers the redraw to a later JavaFX pulse.
     */
    @Override
    public void setTodayMenuItem() {
        currentStartDate = LoadUIHistoryTile.getToday();
        currentEndDate = currentStartDate;
        periodMenu.setText(PeriodMenu.TODAY);
        periodMenu.getCustomItem().setText(PeriodMenu.CUSTOM);
        Platform.runLater(this::updateChartBySelectedProjectAndTest);
    }

    @Override
    public void setYesterdayMenuItem() {
        currentStartDate = LoadUIHistoryTile.getYesterday();
        currentEndDate = currentStartDate;
        periodMenu.setText(PeriodMenu.YESTERDAY);
        periodMenu.getCustomItem().setText(PeriodMenu.CUSTOM);
        Platform.runLater(this::updateChartBySelectedProjectAndTest);
    }

    /**
     * Stores the range and shows it on both the menu button and the custom item, formatted as
     * start - end. It schedules no redraw; setCustomMenuItem adds that.
     */
    private void setCustomMenuItemDates(Date start, Date end) {
        currentStartDate = start;
        currentEndDate = end;
        SimpleDateFormat formatter = getFilterDateFormat();
        periodMenu.setText(formatter.format(currentStartDate) + " - " + formatter.format(end));
        periodMenu.getCustomItem().setText(formatter.format(currentStartDate) + " - " + formatter.format(end));
    }

    @Override
    public void setCustomMenuItem(Date start, Date end) {
        setCustomMenuItemDates(start, end);
        Platform.runLater(this::updateChartBySelectedProjectAndTest);
    }

    /**
     * Last month and last week run from the library's past date up to now, not to the start of
     * today.
     */
    @Override
    public void setLastMonthMenuItem() {
        currentStartDate = DateUtil.getDateMonthAgo();
        currentEndDate = new Date();
        periodMenu.setText(PeriodMenu.LAST_MONTH);
        periodMenu.getCustomItem().setText(PeriodMenu.CUSTOM);
        Platform.runLater(this::updateChartBySelectedProjectAndTest);
    }

    @Override
    public void setLastWeekMenuItem() {
        currentStartDate = DateUtil.getDateWeekAgo();
        currentEndDate = new Date();
        periodMenu.setText(PeriodMenu.LAST_WEEK);
        periodMenu.getCustomItem().setText(PeriodMenu.CUSTOM);
        Platform.runLater(this::updateChartBySelectedProjectAndTest);
    }

    /**
     * The handler copies both current selections into the id fields before checking the flags.
     * Selection changes made while the combos are being refilled therefore still update the
     * remembered ids, and only the extra redraw is skipped.
     */
    private ComboBox makeProjectCombo() {
        projectsComboBox = DashboardGuiElements.createSVGImageComboBox();
        projectsComboBox.setId("LoadUITileOverlayProjectComboBox");
        projectsComboBox.getStyleClass().addAll("test-suite-stat-combo", "clickable-object");
        projectsComboBox.getSelectionModel().select(0);
        projectsComboBox.setOnAction(event -> {
            projectId = getSelectedProjectId();
            loadUITestId = getSelectedLoadUITestId();
            if (!isUpdatingChart && !isUpdatingProjectFilter) {
                Platform.runLater(this::updateChartBySelectedProjectAndTest);
            }
        });
        addCellFactory(projectsComboBox);
        DashboardGuiElements.addOnlyOnLeftClickEventFilter(projectsComboBox);
        return projectsComboBox;
    }

    private ComboBox makeLoadTestCombo() {
        loadUITestsComboBox = DashboardGuiElements.createSVGImageComboBox();
        loadUITestsComboBox.setId("LoadUITileOverlayTestComboBox");
        loadUITestsComboBox.getStyleClass().addAll("test-suite-stat-combo", "clickable-object");
        loadUITestsComboBox.getSelectionModel().select(0);
        loadUITestsComboBox.setOnAction(event -> {
            projectId = getSelectedProjectId();
            loadUITestId = getSelectedLoadUITestId();
            if (!isUpdatingChart && !isUpdatingLoadUITestFilter) {
                Platform.runLater(this::updateChartBySelectedProjectAndTest);
            }
        });
        addCellFactory(loadUITestsComboBox);
        DashboardGuiElements.addOnlyOnLeftClickEventFilter(loadUITestsComboBox);
        return loadUITestsComboBox;
    }

    /**
     * The flag keeps the project handler quiet while the items for the current date range are
     * reloaded and the given id is selected again.
     */
    private void updateProjectFilter(@Nullable String projectId) {
        isUpdatingProjectFilter = true;
        try {
            LoadUITileUtils.updateProjectFilter(projectsComboBox, loadUITestRunResultsRepository, currentStartDate, currentEndDate, false);
            LoadUITileUtils.setSelectedComboBoxItem(projectsComboBox, projectId);
        } finally {
            isUpdatingProjectFilter = false;
        }
    }

    /**
     * The previous selection is captured before the items are cleared so it can be found again by
     * id. Without a selected project the combo is emptied and the method returns, and the finally
     * block still clears the flag.
     */
    private void updateLoadUITestsFilter(@Nullable String loadUITestId) {
        isUpdatingLoadUITestFilter = true;
        try {
            ComboBoxItem selectedLoadUITest = loadUITestsComboBox.getSelectionModel().getSelectedItem();

            String projectId = getSelectedProjectId();
            if (projectId == null) {
                loadUITestsComboBox.getItems().clear();
                return;
            }

            // Each test that has runs is named from the workspace model when it can be found
            // there, and from its stored name otherwise. The items are then sorted by name,
            // ignoring case.
            List<LoadUITestInfoEntry> loadUITests = loadUITestRunResultsRepository.findTestsWithRuns(ApplicationEnvironment.getWorkspace().getIdentity(), projectId);

            loadUITestsComboBox.getItems().clear();

            List<ComboBoxItem> loadTestItems = new ArrayList<>();
            for (LoadUITestInfoEntry loadUITest : loadUITests) {
                LoadTestModelItem loadTestModelItem = LoadUITileUtils.findLoadTest(projectId, loadUITest.getLoadUITestId());
                if (loadTestModelItem != null) {
                    loadTestItems.add(new ComboBoxItem(loadUITest.getLoadUITestId(), loadTestModelItem.getName()));
                } else {
                    loadTestItems.add(new ComboBoxItem(loadUITest.getLoadUITestId(), loadUITest.getLoadUITestName()));
                }
            }

            Collections.sort(loadTestItems, (item1, item2) -> item1.getName().compareToIgnoreCase(item2.getName()));
            loadUITestsComboBox.getItems().addAll(loadTestItems);

            // Keeps the earlier test if its id is still listed and otherwise falls back to the
            // first item. The call after this block runs last and selects the id passed in.
            if (selectedLoadUITest != null) {
                ComboBoxItemList projectItems = new ComboBoxItemList(loadUITestsComboBox.getItems());
                int loadUITestIndex = projectItems.indexOf(selectedLoadUITest.getId());
                if (loadUITestIndex > -1) {
                    loadUITestsComboBox.getSelectionModel().select(loadUITestIndex);
                } else {
                    loadUITestsComboBox.getSelectionModel().select(0);
                }
            }

            LoadUITileUtils.setSelectedComboBoxItem(loadUITestsComboBox, loadUITestId);
        } finally {
            isUpdatingLoadUITestFilter = false;
        }
    }

    /**
     * Builds the pane on first use and then always returns the same instance; the constructor
     * depends on this because several builders call it.
     */
    @Override
    public Pane getMainPane() {
        if (background == null) {
            background = buildMainPane();
        }
        return background;
    }

    @Override
    public void trackFilterAction() {
        // The project and test ids may be null when nothing is selected; the filter value is built
        // from the three checkbox states.
        Analytics.trackAction(ReadyApiActions.CHANGE_TILE_FILTER, "TileType", OVERLAY_STATISTICS_NAME, "Period",
                periodMenu.getText(), "Project", getSelectedProjectId(), "LoadTest", getSelectedLoadUITestId(),
                "Filter", TileReportBase.getStatusFilter(Arrays.asList(cbAvg, cbDuration, cbFailures)));
    }

    /**
     * True only when the range starts today, which covers the Today period and any custom range
     * beginning today.
     */
    private boolean isTodayInDateFilter() {
        return LoadUIHistoryTile.getToday().equals(currentStartDate);
    }

    @Override
    public void updateDataFromConfig() {
        // Redraws at once on the calling thread instead of through Platform.runLater.
        updateChartBySelectedProjectAndTest();
    }

    /**
     * Shows the value's text and the same text as a tooltip; empty cells clear both so reused
     * cells do not keep old content.
     */
    private class ToolTipTableCell extends TableCell<LoadUITestRun, Object> {
        @Override
        protected void updateItem(Object item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                setTooltip(null);
            } else {
                setText(item.toString());
                setTooltip(new Tooltip(item.toString()));
            }
        }
    }
}
