/*
 * Builds the shared parts of a dashboard tile that shows test-case results as passed, failed or
 * unknown: a stacked bar chart with three series, a filter grid with project and test-suite combos
 * and three status checkboxes, a test-case table, and the period menu. Subclasses pass their event
 * handlers to the builder methods, and each builder stores the controls it creates in protected
 * fields that later methods read. So a builder such as makeToolbar or makeFiltersPanel must run
 * before saveFilterState, clearChart or the getSelected methods. clearChart saves the filters into
 * filterObject, empties the chart and swaps in fresh, empty series that the caller must add back.
 */
package com.welvitro.ready.dashboard.tiles;

import au.com.bytecode.opencsv.CSVWriter;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.types.StringList;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.ui.actions.file.QuickCreateFunctionalTestAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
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
import javafx.util.Callback;

public abstract class TestStatusBase extends ExportableDashboardTile {
    private static final MessageSupport messages = MessageSupport.getMessages(TestStatusBase.class);
    public static final String FAILED = messages.get("TestStatusBase.Filter.Failed");
    public static final String PASSED = messages.get("TestStatusBase.Filter.Passed");
    public static final String UNKNOWN = messages.get("TestStatusBase.Filter.Unknown");
    public static final String DISABLED = messages.get("TestStatusBase.Status.Disabled");
    protected static final String ALL_PROJECTS = messages.get("TestStatusBase.Filter.AllProjects");
    protected static final String ALL_TEST_SUITES = messages.get("TestStatusBase.Filter.AllTestSuites");

    enum MODE {REALTIME, HISTORY}

    /**
     * Backing list of the table rows; makeStatTable passes this same list to setItems, so adding
     * or removing rows here updates the table directly.
     */
    protected ObservableList<TestCaseTableModel> testCaseTableData = FXCollections.observableArrayList();

    protected HashMap<String, TestCaseTableModel> testCaseTableMap = new HashMap<>();

    protected StatTileChart chart;
    protected ComboBox<ComboBoxItem> projectCombo;
    protected CheckBox failed;
    protected CheckBox passed;
    protected CheckBox unknown;
    protected ScrollPane chartScroll;
    protected Date currentStartDate;
    protected Date currentEndDate;
    protected NumberAxis yAxis;
    protected CategoryAxis xAxis;
    protected XYChart.Series<String, Number> failedSeries;
    protected XYChart.Series<String, Number> passedSeries;
    protected XYChart.Series<String, Number> unknownSeries;
    /**
     * Shared with the XAxisChangeListener that buildChart installs, so it must be emptied in place
     * rather than reassigned while that listener is active.
     */
    protected List<String> testSuiteFullNames = new ArrayList<>();

    protected ComboBox<ComboBoxItem> testSuiteCombo;


    protected TableView table;
    protected GridPane filtersPanel;
    protected MODE mode;
    protected Pane mainPane;
    protected BorderPane chartWrapper;


    public TestStatusBase(TemplateTile.DynamicTileType tileType, String defaultName, String description) {
        super(tileType, defaultName, description);
    }

    public TestStatusBase(TemplateTile.DynamicTileType tileType, String defaultName, String name, String description) {
        super(tileType, defaultName, name, description);
    }

    /**
     * Creates both axes, the chart and the three series, and stores each in a field; getChart,
     * getYAxis and clearChart depend on these fields being set.
     */
    protected StackedBarChart buildChart() {
        xAxis = new CategoryAxis();
        xAxis.setTickLabelsVisible(true);
        xAxis.setTickLabelRotation(TileConstants.BAR_LABEL_ROTATION);
        xAxis.setTickMarkVisible(true);
        xAxis.setLabel(messages.get("TestStatusBase.XAxis.Label"));
        xAxis.getStyleClass().add("tile-axis-label");

        yAxis = new NumberAxis();
        yAxis.setLabel(messages.get("TestStatusBase.YAxis.Label"));
        yAxis.getStyleClass().add("tile-axis-label");
        yAxis.setMinorTickVisible(false);
        yAxis.setTickMarkVisible(false);
        yAxis.setTickLabelFormatter(new IntegerStringConverter());
        chart = new StatTileChart(xAxis, yAxis);
        chart.init();
        chart.setVerticalGridLinesVisible(false);

        failedSeries = ChartBuilder.createSeries(FAILED);
        passedSeries = ChartBuilder.createSeries(PASSED);
        unknownSeries = ChartBuilder.createSeries(UNKNOWN);

        // A fresh list is created just before the listener is attached, so the listener and the
        // field refer to the same instance.
        testSuiteFullNames = new ArrayList<>();

        xAxis.getChildrenUnmodifiable().addListener(new DashboardTileBase.XAxisChangeListener(testSuiteFullNames));
        chart.setLegendVisible(false);
        chart.setCache(true);

        yAxis.setAnimated(false);
        xAxis.setAnimated(false);
        chart.setAnimated(false);

        chart.setPadding(new Insets(0, 0, 0, 0));

        // Adds the series in the order passed, failed, unknown, which fixes their order in
        // chart.getData().
        chart.getData().addAll(passedSeries, failedSeries, unknownSeries);

        return chart;
    }

    /**
     * Calling buildChart here sets the chart field before configureAdjustableXAxisLabel uses it.
     * The scroll pane fits the chart to its height and never shows a vertical bar, so only
     * horizontal scrolling can occur.
     */
    protected Node buildChartPane() {
        chartScroll = new ScrollPane(buildChart());
        chartScroll.getStyleClass().add("chart-scroll");
        chartScroll.setFitToHeight(true);
        chartScroll.setFitToWidth(true);
        chartScroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        DashboardGuiElements.configureAdjustableXAxisLabel(chart, chartScroll);

        return chartScroll;
    }


    /**
     * Seeds the combo with one item whose id and label are both ALL_PROJECTS and selects it, so
     * getSelectedProjectId reports ALL_PROJECTS until the user picks a project.
     */
    protected ComboBox buildProjectCombo(EventHandler eventHandler) {
        projectCombo = DashboardGuiElements.createSVGImageComboBox();

        projectCombo.getStyleClass().addAll("test-suite-stat-combo", "clickable-object");
        projectCombo.getItems().add(new ComboBoxItem(ALL_PROJECTS, ALL_PROJECTS));
        projectCombo.getSelectionModel().select(0);
        projectCombo.setOnAction(eventHandler);
        DashboardGuiElements.addOnlyOnLeftClickEventFilter(projectCombo);
        addCellFactory(projectCombo);
        return projectCombo;
    }

    /**
     * All three checkboxes start selected and share one handler, so that handler has to read all
     * three states to learn which one changed.
     */
    protected void buildResultsFilters(EventHandler eventHandler) {
        failed = DashboardGuiElements.createSVGImageCheckBox(FAILED);
        failed.setSelected(true);
        failed.getStyleClass().addAll("red-text", "text-12px", "clickable-object");

        passed = DashboardGuiElements.createSVGImageCheckBox(PASSED);
        passed.setSelected(true);
        passed.getStyleClass().addAll("green-text", "text-12px", "clickable-object");

        unknown = DashboardGuiElements.createSVGImageCheckBox(UNKNOWN);
        unknown.setSelected(true);
        unknown.getStyleClass().addAll("default-text-color", "text-12px", "clickable-object");

        failed.setOnAction(eventHandler);
        passed.setOnAction(eventHandler);
        unknown.setOnAction(eventHandler);
    }


    /**
     * Each PropertyValueFactory looks up a property by its name on TestCaseTableModel, so the
     * names given here must match that model's getters or property methods, or the cells stay
     * empty.
     */
    protected TableView makeStatTable() {
        table = new TableView();
        table.getStyleClass().add("tile-overlay-data-table");
        table.getStyleClass().add("default-text");
        table.setPrefHeight(400);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        configureThrowingESCPressedEventsToScene(table);

        TableColumn testCaseNameCol = new TableColumn(messages.get("TestStatusBase.TestCase.ColumnHeader"));
        testCaseNameCol.setCellValueFactory(new PropertyValueFactory("testCaseName"));
        testCaseNameCol.setCellFactory(column -> new ToolTipTableCell());

        TableColumn testSuiteNameCol = new TableColumn(messages.get("TestStatusBase.TestSuite.ColumnHeader"));
        testSuiteNameCol.setCellValueFactory(new PropertyValueFactory("testSuiteName"));
        testSuiteNameCol.setCellFactory(column -> new ToolTipTableCell());

        TableColumn projectNameCol = new TableColumn(messages.get("TestStatusBase.Project.ColumnHeader"));
        projectNameCol.setCellValueFactory(new PropertyValueFactory("projectName"));
        projectNameCol.setCellFactory(column -> new ToolTipTableCell());

        TableColumn statusCol = new TableColumn("Status");

        statusCol.setCellValueFactory(new PropertyValueFactory("status"));
        // Status cells hold Label nodes, and sorting compares their texts with String.compareTo; a
        // status value that is not a Label throws ClassCastException when the column is sorted.
        statusCol.setComparator((o1, o2) -> {
            return ((Label) o1).getText().compareTo(((Label) o2).getText());
        });

        TableColumn testStepsCountCol = new TableColumn(messages.get("TestStatusBase.NumberOfSteps.ColumnHeader"));
        testStepsCountCol.setPrefWidth(100);
        testStepsCountCol.setCellValueFactory(new PropertyValueFactory("testStepCount"));

        TableColumn timeTakenCol = new TableColumn(messages.get("TestStatusBase.TimeTaken.ColumnHeader"));
        timeTakenCol.setCellValueFactory(new PropertyValueFactory("timeTaken"));

        TableColumn<TestCaseTableModel, String> lastRun = new TableColumn(messages.get("TestStatusBase.LastRunDate.ColumnHeader"));
        lastRun.setCellValueFactory(new PropertyValueFactory("lastRunDate"));
        lastRun.setCellFactory(column -> new ToolTipTableCell());

        TableColumn openColumn = new TableColumn(messages.get("TestStatusBase.OpenColumn.ColumnHeader"));
        openColumn.setCellValueFactory(new PropertyValueFactory("openButton"));

        // The preferred widths are fractions of the table width that add up to 0.84, and the
        // constrained resize policy set above stretches the columns to fill the remaining width.
        testCaseNameCol.prefWidthProperty().bind(table.widthProperty().multiply(0.15));
        testSuiteNameCol.prefWidthProperty().bind(table.widthProperty().multiply(0.15));
        projectNameCol.prefWidthProperty().bind(table.widthProperty().multiply(0.18));
        statusCol.prefWidthProperty().bind(table.widthProperty().multiply(0.05));
        testStepsCountCol.prefWidthProperty().bind(table.widthProperty().multiply(0.07));
        timeTakenCol.prefWidthProperty().bind(table.widthProperty().multiply(0.05));
        lastRun.prefWidthProperty().bind(table.widthProperty().multiply(0.11));
        openColumn.prefWidthProperty().bind(table.widthProperty().multiply(0.08));

        table.setItems(testCaseTableData);
        table.getColumns().addAll(testCaseNameCol, testSuiteNameCol, projectNameCol, statusCol, testStepsCountCol, timeTakenCol, lastRun, openColumn);

        return table;
    }


    /**
     * Puts the filter grid on the left and the chart on the right, with the period menu above the
     * chart and aligned top right. The filter panel is built before the chart, so projectCombo
     * exists before the test-suite combo is linked to it.
     */
    protected Pane makeToolbar(EventHandler projectEventHandler, EventHandler typeFilterEventHandler, EventHandler testSuiteEventHandler) {
        HBox hBox = new HBox();
        hBox.setPadding(new Insets(8, 0, 0, 0));
        hBox.setAlignment(Pos.CENTER);
        hBox.setSpacing(20.0);
        hBox.setPrefHeight(200.0);

        hBox.getChildren().add(makeFiltersPanel(projectEventHandler, typeFilterEventHandler, testSuiteEventHandler));

        chartWrapper = new BorderPane(buildChartPane());

        HBox box = new HBox(getPeriodMenu());
        box.setAlignment(Pos.TOP_RIGHT);

        chartWrapper.setTop(box);

        hBox.getChildren().add(chartWrapper);
        return hBox;
    }

    /**
     * The grid holds labels in column 0 and controls in column 1. The blank Label at the top of
     * column 1 sits next to the title, so each control shares a row with its label: project, then
     * test suite, then the three status boxes.
     */
    protected Pane makeFiltersPanel(EventHandler projectEventHandler, EventHandler typeFilterEventHandler, EventHandler testSuiteEventHandler) {
        filtersPanel = new GridPane();

        filtersPanel.setVgap(10);
        filtersPanel.setHgap(10);

        filtersPanel.getStyleClass().add("default-text");


        Label title = new Label(messages.get("TestStatusBase.FilterPanel.Title"));
        title.getStyleClass().addAll("default-text");

        Label project = new Label(messages.get("TestStatusBase.FilterPanel.ProjectFilter"));
        project.getStyleClass().addAll("default-text", "bold");

        Label testSuite = new Label(messages.get("TestStatusBase.FilterPanel.TestSuiteFilter"));
        testSuite.getStyleClass().addAll("default-text", "bold");

        Label status = new Label(messages.get("TestStatusBase.FilterPanel.StatusFilter"));
        status.getStyleClass().addAll("default-text", "bold");

        filtersPanel.addColumn(0, title);
        filtersPanel.addColumn(0, project);
        filtersPanel.addColumn(0, testSuite);
        filtersPanel.addColumn(0, status);

        filtersPanel.addColumn(1, new Label());
        // The project combo must be built before makeTestSuiteCombo, which reads the projectCombo
        // field.
        filtersPanel.addColumn(1, buildProjectCombo(projectEventHandler));
        filtersPanel.addColumn(1, makeTestSuiteCombo(testSuiteEventHandler));

        buildResultsFilters(typeFilterEventHandler);

        filtersPanel.addColumn(1, failed);
        filtersPanel.addColumn(1, passed);
        filtersPanel.addColumn(1, unknown);

        return filtersPanel;
    }

    /**
     * Adds one ALL_TEST_SUITES item and selects it, so getSelectedTestSuiteName starts out
     * returning ALL_TEST_SUITES. The combo is then tied to projectCombo, with ALL_PROJECTS passed
     * as that combo's all-items value.
     */
    protected ComboBox makeTestSuiteCombo(EventHandler testSuiteEventHandler) {
        testSuiteCombo = DashboardGuiElements.createSVGImageComboBox();

        testSuiteCombo.getStyleClass().addAll("test-suite-stat-combo", "clickable-object");
        testSuiteCombo.getItems().add(new ComboBoxItem(ALL_TEST_SUITES, ALL_TEST_SUITES));
        testSuiteCombo.getSelectionModel().selectFirst();
        testSuiteCombo.setOnAction(testSuiteEventHandler);

        addCellFactory(testSuiteCombo);

        configureDependentFilters(projectCombo, ALL_PROJECTS, testSuiteCombo);

        DashboardGuiElements.addOnlyOnLeftClickEventFilter(testSuiteCombo);
        return testSuiteCombo;
    }

    /**
     * Uses the child count of watermarkAreaOfChart as the on/off state and expects two base
     * children. With exactly two, it adds an indeterminate spinner (progress -1), making three.
     * Otherwise it removes every child from index 2 onward, so a 3 becomes a 2 on the next call.
     */
    protected void toggleProgressIndicator() {
        if (watermarkAreaOfChart.getChildren().size() == 2) {
            ProgressIndicator progressIndicator = new ProgressIndicator();
            progressIndicator.setProgress(-1);
            watermarkAreaOfChart.getChildren().add(progressIndicator);
        } else {
            watermarkAreaOfChart.getChildren().remove(2, watermarkAreaOfChart.getChildren().size());
        }
    }

    /**
     * The filters are saved before anything is cleared, so filterObject records the state that was
     * in effect when the chart was reset.
     */
    protected void clearChart() {
        saveFilterState();
        // Removes every series from the chart. The new series created below are not attached to
        // the chart; the caller must add them before any bars appear.
        chart.getData().remove(0, chart.getData().size());
        // Cleared in place because the x-axis listener holds this exact list.
        testSuiteFullNames.clear();
        failedSeries = ChartBuilder.createSeries(FAILED);
        passedSeries = ChartBuilder.createSeries(PASSED);
        unknownSeries = ChartBuilder.createSeries(UNKNOWN);
    }

    /**
     * Copies the current dates, project id, status checkboxes and period menu text into the
     * inherited filterObject. It reads projectCombo and the checkboxes, so it fails if they have
     * not been built.
     */
    protected void saveFilterState() {
        filterObject.startDate = currentStartDate;
        filterObject.endDate = currentEndDate;
        filterObject.projectId = getSelectedProjectId();
        filterObject.showFailed = failed.isSelected();
        filterObject.showPassed = passed.isSelected();
        filterObject.showUnknown = unknown.isSelected();
        filterObject.selectedRange = getPeriodMenu().getText();
    }

    /**
     * A null selection and the seeded first item both give ALL_PROJECTS, so callers can treat
     * either case as no project filter.
     */
    protected String getSelectedProjectId() {
        ComboBoxItem item = projectCombo.getSelectionModel().getSelectedItem();
        return item != null ? item.getId() : ALL_PROJECTS;
    }


    /**
     * Returns the item's display text from toString, while getSelectedProjectId returns the item's
     * id.
     */
    protected String getSelectedProjectName() {
        ComboBoxItem item = projectCombo.getSelectionModel().getSelectedItem();
        return item != null ? item.toString() : ALL_PROJECTS;
    }


    /**
     * Returns at once when no sample data is showing. Otherwise the reset is posted to the JavaFX
     * thread with Platform.runLater, so callers on other threads can use it. The sample flag is
     * cleared only when watermarkAreaOfTile exists.
     */
    protected void hideSampleData() {
        if (!isSampleDataVisible()) return;
        Platform.runLater(() -> {
            clearChart();
            if (watermarkAreaOfTile != null) {
                setSampleDataVisible(false);
            }
        });
    }

    protected boolean isSampleDataVisible() {
        // A missing watermark background counts as not visible.
        return getWatermarkBackground() == null ? false : getWatermarkBackground().isVisible();
    }


    /**
     * Duplicates are detected with ComboBoxItem.equals through contains, so the same item added
     * twice appears once.
     */
    protected void addProjectNameToCombo(ComboBoxItem item) {
        if (!projectCombo.getItems().contains(item)) {
            projectCombo.getItems().add(item);
        }
    }


    /**
     * Builds a smaller toolbar that holds only the project combo. It replaces the projectCombo
     * field, so the getSelected methods read whichever combo was built last.
     */
    protected Pane buildToolbar(EventHandler eventHandler) {
        BorderPane pane = new BorderPane();

        pane.getStyleClass().add("test-suite-stat-toolbar");
        pane.setLeft(buildProjectCombo(eventHandler));

        return pane;
    }

    /**
     * Creates the three status checkboxes through buildResultsFilters and places them in one
     * centered row.
     */
    protected Pane buildResultFiltersPane(EventHandler eventHandler) {
        HBox checkWrapper = new HBox();
        checkWrapper.setPadding(new Insets(0, 0, 8, 0));
        checkWrapper.setAlignment(Pos.CENTER);
        checkWrapper.setSpacing(8.0);

        buildResultsFilters(eventHandler);
        checkWrapper.getChildren().addAll(failed, passed, unknown);

        return checkWrapper;
    }

    @Override
    protected void createProject() {
        performQuickStartAction(new QuickCreateFunctionalTestAction());
    }

    @Override
    protected ModuleType getModuleType() {
        return ModuleType.SOAPUI_NG;
    }


    /**
     * Shows the cell text in a tooltip so that values cut off in narrow columns can still be read
     * in full. Empty cells drop their tooltip, so a reused cell never keeps the previous row's
     * text.
     */
    protected class ToolTipTableCell extends TableCell<TestCaseTableModel, String> {

        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            setText(item);
            if (empty) {
                setTooltip(null);
            } else {
                setTooltip(new Tooltip(item));
            }
        }
    }

    @Override
    public Optional<Node> getPeriodChooser() {
        return Optional.of(getPeriodMenu());
    }

    @Override
    protected Axis getYAxis() {
        return yAxis;
    }

    @Override
    protected XYChart getChart() {
        return chart;
    }

    /**
     * Package-private abstract, so only subclasses in this package can implement it.
     */
    abstract String getOverlayStatisticName();

    @Override
    protected String getCreateTestText() {
        return messages.get("TestStatusBase.SampleData.CreateTest");
    }

    /**
     * Returns ALL_TEST_SUITES when nothing is selected, and otherwise the selected item's display
     * text.
     */
    protected String getSelectedTestSuiteName() {
        if (testSuiteCombo.getSelectionModel().getSelectedItem() == null) {
            return ALL_TEST_SUITES;
        }
        return testSuiteCombo.getSelectionModel().getSelectedItem().toString();
    }

    @Override
    protected boolean isTodayHistory() {
        // True only when the period menu text equals PeriodMenu.TODAY exactly.
        return getPeriodMenu().getText().equals(PeriodMenu.TODAY);
    }


    /**
     * Package-private abstract, so only subclasses in this package can implement it.
     */
    abstract void fillValues(CSVWriter csvWriter, StringList t);


    /**
     * Both currentStartDate and currentEndDate must be non-null, because SimpleDateFormat.format
     * throws NullPointerException on null.
     */
    protected String getFormattedDates() {
        SimpleDateFormat formatter = getFilterDateFormat();
        return formatter.format(currentStartDate) + " - " + formatter.format(currentEndDate);
    }

    @Override
    protected String getRunTestText() {
        return OPEN_SOAPUI_LABEL;
    }
}
