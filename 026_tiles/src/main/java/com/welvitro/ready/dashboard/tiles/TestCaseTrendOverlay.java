/*
 * Shows test case runs as a filterable table next to a trend chart with project, test suite,
 * result and period filters. Each filter or period override here first lets the base class update
 * the chart, then calls updateTable, which queries the repository on a pool thread and swaps the
 * rows in on the JavaFX thread. The rows live in an observable list that backs the table and in a
 * map keyed by test case id. Live results and disabled suites look rows up in that map to update
 * them in place, and the export writes the current rows to a CSV file chosen in a Swing save
 * dialog.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItemList;
import com.welvitro.ready.db.model.dashboard.TestCaseRunHistoryEntry;
import com.welvitro.ready.db.model.dashboard.TestSuiteRunHistoryEntry;
import com.welvitro.ready.db.repository.TestSuiteStatRepository;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import javax.swing.SwingUtilities;

public class TestCaseTrendOverlay extends TestCaseTrendBase implements OverlayTile {

    /**
     * Shows the full cell text as a tooltip so that text cut off by a narrow column can still be
     * read. Cells are reused while scrolling, so an empty cell must clear its tooltip or it would
     * keep the one from its previous row.
     */
    private class ToolTipTableCell extends TableCell<TestCaseTableModel, String> {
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

    private static final MessageSupport messages = MessageSupport.getMessages(TestCaseTrendOverlay.class);
    private static final double START_CHART_WIDTH = 500;
    /**
     * Sentinel ids that stand for the whole list. Selected ids are compared against them to decide
     * whether a project or test suite filter applies at all.
     */
    private static final String ALL_PROJECTS = messages.get("TestCaseTrendBase.Filter.AllProjects");
    private static final String ALL_TEST_SUITES = messages.get("TestCaseTrendBase.Filter.AllTestSuites");

    /**
     * Backs the table rows. Because the table holds this same list, it must only be changed on the
     * JavaFX thread.
     */
    private ObservableList<TestCaseTableModel> testCaseTableData = FXCollections.observableArrayList();
    /**
     * Indexes the same row objects by test case model item id, so live run results can find and
     * update an existing row instead of adding a duplicate.
     */
    private HashMap<String, TestCaseTableModel> testCaseTableMap = new HashMap<>();

    private TableView table;
    private Pane mainPane;
    private GridPane filtersPanel;

    public static final String NAME = messages.get("TestSuiteStatOverlay.Title");

    /**
     * The GUI is built before the instance registers on the event bus, so any event delivered to
     * it finds the table and chart already in place.
     */
    public TestCaseTrendOverlay(TestSuiteStatRepository testSuiteStatRepository) {
        super(testSuiteStatRepository, null, NAME, null);
        initGui();
        EventBus.getEventBus().register(this);
    }

    private void initGui() {
        addTableToMainPane(buildStatTable());
        addTopToMainPane(buildToolbar());
    }

    /**
     * Each column uses PropertyValueFactory, which reads the named property from a
     * TestCaseTableModel row through its matching getter or property method. The name, suite,
     * project and last run columns use the tooltip cell; the others keep the default cell.
     */
    private TableView buildStatTable() {
        table = new TableView();
        table.getStyleClass().add("tile-overlay-data-table");
        table.getStyleClass().add("default-text");
        table.setPrefHeight(400);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        configureThrowingESCPressedEventsToScene(table);

        TableColumn testCaseNameCol = new TableColumn(messages.get("TestCaseTrendOverlay.TestCase.ColumnHeader"));
        testCaseNameCol.setCellValueFactory(new PropertyValueFactory("testCaseName"));
        testCaseNameCol.setCellFactory(column -> new ToolTipTableCell());
        TableColumn testSuiteNameCol = new TableColumn(messages.get("TestCaseTrendOverlay.TestSuite.ColumnHeader"));
        testSuiteNameCol.setCellValueFactory(new PropertyValueFactory("testSuiteName"));
        testSuiteNameCol.setCellFactory(column -> new ToolTipTableCell());
        TableColumn projectNameCol = new TableColumn(messages.get("TestCaseTrendOverlay.Project.ColumnHeader"));
        projectNameCol.setCellValueFactory(new PropertyValueFactory("projectName"));
        projectNameCol.setCellFactory(column -> new ToolTipTableCell());
        TableColumn statusCol = new TableColumn("Status");
        statusCol.setCellValueFactory(new PropertyValueFactory("status"));
        // The status cell value is a Label, so the default comparator cannot order it. Sorting
        // compares the label texts instead.
        statusCol.setComparator((o1, o2) -> ((Label) o1).getText().compareTo(((Label) o2).getText()));
        TableColumn testStepsCountCol = new TableColumn(messages.get("TestCaseTrendOverlay.NumberOfSteps.ColumnHeader"));
        testStepsCountCol.setCellValueFactory(new PropertyValueFactory("testStepCount"));
        TableColumn timeTakenCol = new TableColumn(messages.get("TestCaseTrendOverlay.TimeTaken.ColumnHeader"));
        timeTakenCol.setCellValueFactory(new PropertyValueFactory("timeTaken"));
        TableColumn lastRun = new TableColumn(messages.get("TestCaseTrendOverlay.LastRunDate.ColumnHeader"));
        lastRun.setCellValueFactory(new PropertyValueFactory("lastRunDate"));
        lastRun.setCellFactory(column -> new ToolTipTableCell());
        TableColumn openColumn = new TableColumn(messages.get("TestCaseTrendOverlay.OpenColumn.ColumnHeader"));
        openColumn.setCellValueFactory(new PropertyValueFactory("openButton"));

        // The widths are fractions of the table width that add up to 98%. Under the constrained
        // resize policy the columns then fill the table without a horizontal scroll bar.
        testCaseNameCol.prefWidthProperty().bind(table.widthProperty().multiply(.14));
        testSuiteNameCol.prefWidthProperty().bind(table.widthProperty().multiply(.14));
        projectNameCol.prefWidthProperty().bind(table.widthProperty().multiply(.20));
        statusCol.prefWidthProperty().bind(table.widthProperty().multiply(.10));
        testStepsCountCol.prefWidthProperty().bind(table.widthProperty().multiply(.10));
        timeTakenCol.prefWidthProperty().bind(table.widthProperty().multiply(.07));
        lastRun.prefWidthProperty().bind(table.widthProperty().multiply(.13));
        openColumn.prefWidthProperty().bind(table.widthProperty().multiply(.10));

        table.setItems(testCaseTableData);
        table.getColumns().addAll(testCaseNameCol, testSuiteNameCol, projectNameCol, statusCol,
                                  testStepsCountCol, timeTakenCol, lastRun, openColumn);

        return table;
    }

    /**
     * Lays the filter grid and the chart side by side. The period menu sits at the top right of
     * the chart.
     */
    private Pane buildToolbar() {
        HBox hBox = new HBox();
        hBox.setPadding(new Insets(8, 0, 0, 0));
        hBox.setAlignment(Pos.CENTER);
        hBox.setSpacing(20);
        hBox.setPrefHeight(200);

        hBox.getChildren().add(buildFiltersPanel());

        BorderPane chartWrapper = new BorderPane(buildChartPane());
        // getMainPane builds the main pane lazily, so binding to its width here works even if this
        // is the first call.
        chartWrapper.prefWidthProperty().bind(getMainPane().widthProperty().multiply(.7));
        HBox box = new HBox(getPeriodMenu());
        box.setAlignment(Pos.TOP_RIGHT);
        chartWrapper.setTop(box);
        hBox.getChildren().add(chartWrapper);
        return hBox;
    }

    /**
     * Labels go in column 0 and controls in column 1. The blank label fills row 0 of column 1
     * beside the title, so each combo lands in the same row as its label: project in row 1 and
     * test suite in row 2. The failed, passed and unknown filters fill rows 3 to 5, with failed
     * beside the status label.
     */
    private Pane buildFiltersPanel() {
        filtersPanel = new GridPane();
        filtersPanel.setVgap(10);
        filtersPanel.setHgap(10);
        filtersPanel.getStyleClass().add("default-text");

        Label title = new Label(messages.get("TestCaseTrendOverlay.FilterPanel.Title"));
        title.getStyleClass().addAll("default-text");
        Label project = new Label(messages.get("TestCaseTrendOverlay.FilterPanel.ProjectFilter"));
        project.getStyleClass().addAll("default-text", "bold");
        Label testSuite = new Label(messages.get("TestCaseTrendOverlay.FilterPanel.TestSuiteFilter"));
        testSuite.getStyleClass().addAll("default-text", "bold");
        Label status = new Label(messages.get("TestCaseTrendOverlay.FilterPanel.StatusFilter"));
        status.getStyleClass().addAll("default-text", "bold");

        filtersPanel.addColumn(0, title);
        filtersPanel.addColumn(0, project);
        filtersPanel.addColumn(0, testSuite);
        filtersPanel.addColumn(0, status);
        filtersPanel.addColumn(1, new Label());
        filtersPanel.addColumn(1, buildProjectCombo());
        filtersPanel.addColumn(1, buildTestSuiteCombo());
        buildResultsFilters();
        filtersPanel.addColumn(1, failed);
        filtersPanel.addColumn(1, passed);
        filtersPanel.addColumn(1, unknown);

        return filtersPanel;
    }

    /**
     * Wraps the chart built by the base class in the watermark area that shows the no-data text.
     */
    @Override
    protected Node buildChartPane() {
        super.buildChartPane();

        createWatermarkOfChart(messages.get("TestCaseTrendBase.NoTodayDataFound"));
        // Inserting the scroll pane at index 0 makes it the first child, so it is painted behind
        // any watermark content added later.
        watermarkAreaOfChart.getChildren().add(0, chartScroll);
        return watermarkAreaOfChart;
    }

    /**
     * After the base class applies the result filter to the chart, the table is reloaded so that
     * its rows match the same checkboxes.
     */
    @Override
    protected void filterByResult(Event event, String type) {
        super.filterByResult(event, type);
        updateTable(getSelectedProjectId(), getSelectedTestSuiteId());
    }

    /**
     * Builds the pane on the first call and returns the same instance afterwards, so every part of
     * the overlay shares one root.
     */
    @Override
    public Pane getMainPane() {
        if (mainPane == null) {
            mainPane = buildMainPane();
        }
        return mainPane;
    }

    /**
     * Restores a saved view. A null project or suite id means every project or every suite.
     * Nothing else changes unless both dates are given. TODAY mode, or a start date that falls
     * today, selects the today item. A single-day range on yesterday selects the yesterday item.
     * Any other range becomes a custom period; for example, a range from yesterday to today starts
     * today and so selects today, while two days last week select custom.
     */
    public void setOverlayParam(TestCaseTrendBase.MODE mode, Date startDate, Date endDate, String projectId, String testSuiteId,
                                double chartWidth, boolean showFailed, boolean showPassed, boolean showUnknown) {
        if (projectId == null) projectId = ALL_PROJECTS;
        if (testSuiteId == null) testSuiteId = ALL_TEST_SUITES;
        if (startDate != null && endDate != null) {
            currentStartDate = startDate;
            currentEndDate = endDate;
            if (mode.equals(TestCaseTrendBase.MODE.TODAY) || DateUtil.isTodayDay(startDate)) {
                setTodayMenuItem(projectId, testSuiteId);
            } else if (currentStartDate.equals(currentEndDate) && DateUtil.isYesterdayDay(currentStartDate)) {
                setYesterdayMenuItem(projectId, testSuiteId);
            } else {
                setCustomMenuItem(startDate, endDate, projectId, testSuiteId);
            }

            chart.setPrefWidth(chartWidth);
            failed.setSelected(showFailed);
            passed.setSelected(showPassed);
            unknown.setSelected(showUnknown);
        }
    }

    /**
     * Reloads rows for the given filters and the current date range. The map is replaced together
     * with the rows, so live updates do not touch rows from an earlier filter.
     */
    private void updateTable(String projectId, String testSuiteId) {
        ThreadPools.getThreadPool().execute(() -> {
            // Entries with no project id are dropped first, so the project filter below never
            // calls equals on a missing id and such runs never show under all projects.
            List<TestSuiteRunHistoryEntry> testSuiteHistory =
                    testSuiteStatRepository.findLatestTestSuiteRunsBetweenDates(currentStartDate, currentEndDate, getWorkspaceDbId())
                                           .stream()
                                           .filter(testSuite -> StringUtils.hasContent(testSuite.getProjectId()))
                                           .collect(Collectors.toList());
            // With all projects selected, the suite filter is skipped as well. Otherwise, rows are
            // kept for the project, and also for the suite when one is chosen.
            if (!projectId.equals(ALL_PROJECTS)) {
                if (testSuiteId.equals(ALL_TEST_SUITES)) {
                    testSuiteHistory = testSuiteHistory.stream()
                                                       .filter(testSuite -> testSuite.getProjectId().equals(projectId))
                                                       .collect(Collectors.toList());
                } else {
                    testSuiteHistory = testSuiteHistory.stream()
                                                       .filter(testSuite -> testSuite.getProjectId().equals(projectId) &&
                                                                            testSuite.getModelItemId().equals(testSuiteId))
                                                       .collect(Collectors.toList());
                }
            }

            List<TestCaseTableModel> modelsList = new ArrayList<>();
            HashMap<String, TestCaseTableModel> modelsMap = new HashMap<>();
            //For every test suite, find all the test case runs that happened within the current
            //execution of the test suite run
            testSuiteHistory.stream().forEach(testSuite -> {
                String suiteId = testSuite.getModelItemId();
                String suiteName = testSuite.getModelItemName();
                String projName = testSuite.getProjectName();
                //Get the latest execution id. We can find the relevant test case runs using that
                //instead of using start and end date.
                String executionId = testSuite.getExecutionId();
                // Uses the suite's latest execution id, so only the case runs of that one suite
                // run are returned, not every run inside the date range.
                List<TestCaseRunHistoryEntry> testCaseHistory =
                        testSuiteStatRepository.findTestCaseByIdAndExecutionId(testSuite.getTestSuiteDbId(), executionId);
                testCaseHistory.forEach(testCase -> {
                    // Statuses are matched case-insensitively against FINISHED, which is shown as
                    // passed, and FAILED. Any other status counts as unknown. For example, with
                    // only passed unchecked, a FINISHED run is skipped while a FAILED run and a
                    // CANCELED run are both kept.
                    if (!passed.isSelected() && testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FINISHED.toString()))
                        return;
                    if (!failed.isSelected() && testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FAILED.toString()))
                        return;
                    if (!unknown.isSelected() && !(testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FAILED.toString()) ||
                            testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FINISHED.toString())))
                        return;
                    if (!unknown.isSelected() && !(testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FINISHED.toString()) ||
                            testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FAILED.toString())))
                        return;

                    long testStepsCount = getTestStepsCount(testCase);
                    TestCaseTableModel model = new TestCaseTableModel(testCase.getModelItemName(),
                                                                      suiteName,
                                                                      projName,
                                                                      testCase.getStatus(),
                                                                      testStepsCount,
                                                                      testCase.getTimeTaken(),
                                                                      testCase.getModelItemId(),
                                                                      testCase.getStarted(),
                                                                      "OverlayTestCaseTrend");
                    // When two runs carry the same test case id, the list gets both rows while the
                    // map keeps the later one.
                    modelsMap.put(model.getModelItemId(), model);
                    modelsList.add(model);
                });
            });
            // The new rows are built off the JavaFX thread and handed over here in one step.
            // sort() applies the user's current column sort to the rows, which arrive in query
            // order.
            Platform.runLater(() -> {
                testCaseTableMap.clear();
                testCaseTableMap.putAll(modelsMap);
                testCaseTableData.clear();
                testCaseTableData.addAll(modelsList);
                table.sort();
            });
        });
    }

    /**
     * Marks every case of a disabled suite as DISABLED, with zero time taken and its step count
     * taken from the test case definition. A case already in the table is updated in place.
     * Otherwise a row is added only when it matches the selected project and suite; the result
     * checkboxes are not consulted here.
     */
    @Override
    protected List<TestCaseRunData> buildTestCaseDataForDisabledTestSuites(TestSuite testSuite, Date startedDate) {
        List<TestCaseRunData> testCaseRunDatas = super.buildTestCaseDataForDisabledTestSuites(testSuite, startedDate);
        for (TestCase testCase : testSuite.getTestCaseList()) {
            if (testCaseTableMap.containsKey(testCase.getId())) {
                TestCaseTableModel model = testCaseTableMap.get(testCase.getId());
                model.setProjectName(testCase.getTestSuite().getProject().getName());
                model.setTestSuiteName(testCase.getTestSuite().getName());
                model.setStatus(TestCaseTrendBase.DISABLED);
                model.setTestStepCount((long) testCase.getTestStepCount());
                model.setTimeTaken(0l);
                model.setLastRunDate(startedDate);
                model.setTileType("OverlayTestCaseTrend");
            } else if ((getSelectedProjectId().equals(ALL_PROJECTS) || getSelectedProjectId().equals(testCase.getTestSuite().getProject().getId()))
                    && (getSelectedTestSuiteId().equals(testCase.getTestSuite().getId()) || getSelectedTestSuiteId().equals(ALL_TEST_SUITES))) {
                TestCaseTableModel model = new TestCaseTableModel(testCase.getName(), testCase.getTestSuite().getName(), testCase.getTestSuite().getProject().getName(),
                                                                  DISABLED, (long) testCase.getTestStepCount(), 0l, testCase.getId(), startedDate, "OverlayTestCaseTrend");
                testCaseTableData.add(model);
                testCaseTableMap.put(model.getModelItemId(), model);
            }
        }
        // Changing row fields through setters does not add or remove items, so refresh forces the
        // visible cells to read the new values.
        table.refresh();
        return testCaseRunDatas;
    }

    /**
     * Live results only affect the view in TODAY mode, since other periods show history that a run
     * happening now does not belong to.
     */
    @Override
    protected void updateRealtimeData(TestSuite testSuite, List<TestCaseRunner> results, final Date startedDate) {
        super.updateRealtimeData(testSuite, results, startedDate);
        if (mode == TestCaseTrendBase.MODE.TODAY) {
            Platform.runLater(() -> {
                // Keeps the suite list sorted case-insensitively while leaving the first item in
                // place. For example, with items All, Alpha and Gamma, adding beta compares Alpha,
                // which sorts before it, then Gamma, which sorts after, and inserts at index 2. A
                // list holding one item or fewer gets nothing inserted.
                ComboBoxItemList items = new ComboBoxItemList(testSuiteCombo.getItems());
                final int itemsCount = items.size();
                final String testSuiteName = testSuite.getName();
                // The contains check uses the suite name; the inserted item carries the suite id.
                final String testSuiteId = testSuite.getId();

                if (itemsCount > 1 && !items.contains(testSuiteName)) {
                    for (int i = 1; i < itemsCount; i++) {
                        int compareResult = items.get(i).getName().compareToIgnoreCase(testSuiteName);
                        if (compareResult > 0) {
                            items.add(i, new ComboBoxItem(testSuiteId, testSuiteName));
                            break;
                        } else if (i == itemsCount - 1) {
                            items.add(new ComboBoxItem(testSuiteId, testSuiteName)); // case when testSuite.getName() sorts after every name in the list
                        }
                    }
                }
                // This runs inside the runLater, so the table and map are changed on the JavaFX
                // thread.
                updateTableRow(results);
            });
        }
    }

    /**
     * Matches each runner by its test case id. Found rows take the runner's status, result count,
     * time taken and start time. New rows are added only when they fit the selected project and
     * suite filters.
     */
    private void updateTableRow(List<TestCaseRunner> results) {
        for (TestCaseRunner runner : results) {
            TestCase testCase = runner.getTestCase();
            if (testCaseTableMap.containsKey(testCase.getId())) {
                TestCaseTableModel model = testCaseTableMap.get(testCase.getId());
                model.setProjectName(testCase.getTestSuite().getProject().getName());
                model.setTestSuiteName(testCase.getTestSuite().getName());
                model.setStatus(runner.getStatus().toString());
                model.setTestStepCount((long) runner.getResultCount());
                model.setTimeTaken(runner.getTimeTaken());
                model.setLastRunDate(new Date(runner.getStartTime()));
                model.setTileType("OverlayTestCaseTrend");
            } else if ((getSelectedProjectId().equals(ALL_PROJECTS) || getSelectedProjectId().equals(testCase.getTestSuite().getProject().getId()))
                    && (getSelectedTestSuiteId().equals(testCase.getTestSuite().getId()) || getSelectedTestSuiteId().equals(ALL_TEST_SUITES))) {
                TestCaseTableModel model = new TestCaseTableModel(testCase.getName(), testCase.getTestSuite().getName(), testCase.getTestSuite().getProject().getName(),
                                                                  runner.getStatus().toString(), (long) runner.getResultCount(), runner.getTimeTaken(), testCase.getId(),
                                                                  new Date(runner.getStartTime()), "OverlayTestCaseTrend");
                testCaseTableData.add(model);
                testCaseTableMap.put(model.getModelItemId(), model);
            }
        }
        table.refresh();
    }

    /**
     * Each history reload below first lets the base class update the chart, then rebuilds the
     * table from the selected project and suite.
     */
    @Override
    protected void getHistoryPerHourByDate(Date date, String projectId, String testSuiteId) {
        super.getHistoryPerHourByDate(date, projectId, testSuiteId);
        updateTable(getSelectedProjectId(), getSelectedTestSuiteId());
    }

    @Override
    protected void updateDataFromHistory(Date startDate, Date endDate) {
        super.updateDataFromHistory(startDate, endDate);
        updateTable(getSelectedProjectId(), getSelectedTestSuiteId());
    }

    /**
     * The table reads the current selection rather than the ids passed in.
     */
    @Override
    protected void updateDataFromHistory(Date startDate, Date endDate, String selectedProjectId, String selectedTestSuiteId) {
        super.updateDataFromHistory(startDate, endDate, selectedProjectId, selectedTestSuiteId);
        updateTable(getSelectedProjectId(), getSelectedTestSuiteId());
    }

    /**
     * The new project id is passed straight on, so the table does not depend on whether the base
     * class has already stored it as the selection.
     */
    @Override
    protected void filterByProjectId(String projectId) {
        super.filterByProjectId(projectId);
        updateTable(projectId, getSelectedTestSuiteId());
    }

    /**
     * Replaces the suite combo with a freshly built one in the same grid cell. The position has to
     * be read before removal, because it is stored on the old node. addColumn set these
     * constraints, so they are present when read.
     */
    @Override
    protected void recreateTestSuiteCombo() {
        final int column = GridPane.getColumnIndex(testSuiteCombo);
        final int row = GridPane.getRowIndex(testSuiteCombo);

        filtersPanel.getChildren().remove(testSuiteCombo);
        filtersPanel.add(buildTestSuiteCombo(), column, row);
    }

    @Override
    protected void filterByTestSuiteId(String testSuiteId) {
        super.filterByTestSuiteId(testSuiteId);
        updateTable(getSelectedProjectId(), testSuiteId);
    }

    /**
     * Turning animation off while the data is removed lets the chart empty at once. Animation is
     * turned back on after the series are recreated and the width is reset to 500.
     */
    @Override
    protected void clearChart() {
        chart.setAnimated(false);
        chart.getData().remove(0, chart.getData().size());
        chart.setPrefWidth(START_CHART_WIDTH);
        failedSeries = ChartBuilder.createSeries(FAILED);
        passedSeries = ChartBuilder.createSeries(PASSED);
        unknownSeries = ChartBuilder.createSeries(UNKNOWN);
        chart.setAnimated(true);
    }

    /**
     * The header and rows are built on the calling thread. Rows are grouped as passed, then
     * failed, then every other status, with disabled counting as other, and rows whose result
     * checkbox is cleared are left out. Names are quoted when needed. Status, step count, time and
     * last run date are written as they are.
     */
    @Override
    protected void exportToCsv() {
        List<String> rows = new ArrayList<>();
        String newLine = System.lineSeparator();
        StringBuilder csvRow = new StringBuilder();
        csvRow.append("TestCase");
        csvRow.append(",");
        csvRow.append("TestSuite");
        csvRow.append(",");
        csvRow.append("Project");
        csvRow.append(",");
        csvRow.append("Status");
        csvRow.append(",");
        csvRow.append("No. of Steps");
        csvRow.append(",");
        csvRow.append("Time Taken");
        csvRow.append(",");
        csvRow.append("Last Run");
        csvRow.append(newLine);
        rows.add(csvRow.toString());
        csvRow.setLength(0);

        List<TestCaseTableModel> dataForExport = new ArrayList<>();
        if (passed.isSelected()) {
            dataForExport.addAll(testCaseTableData.stream()
                                                  .filter(model -> model.getStatus().getText().equals(TestCaseTrendBase.PASSED))
                                                  .collect(Collectors.toList()));
        }
        if (failed.isSelected()) {
            dataForExport.addAll(testCaseTableData.stream()
                                                  .filter(model -> model.getStatus().getText().equals(TestCaseTrendBase.FAILED))
                                                  .collect(Collectors.toList()));
        }
        if (unknown.isSelected()) {
            dataForExport.addAll(testCaseTableData.stream()
                                                  .filter(model -> !model.getStatus().getText().equals(TestCaseTrendBase.PASSED)
                                                          && !model.getStatus().getText().equals(TestCaseTrendBase.FAILED))
                                                  .collect(Collectors.toList()));
        }

        dataForExport.forEach(testCase -> {
            csvRow.append(toCsvField(testCase.getTestCaseName()));
            csvRow.append(",");
            csvRow.append(toCsvField(testCase.getTestSuiteName()));
            csvRow.append(",");
            csvRow.append(toCsvField(testCase.getProjectName()));
            csvRow.append(",");
            csvRow.append(testCase.getStatus().getText());
            csvRow.append(",");
            csvRow.append(testCase.getTestStepCount());
            csvRow.append(",");
            csvRow.append(testCase.getTimeTaken());
            csvRow.append(",");
            csvRow.append(testCase.getLastRunDate());
            csvRow.append(newLine);
            rows.add(csvRow.toString());
            csvRow.setLength(0);
        });

        StringBuilder result = new StringBuilder();
        for (String row : rows) {
            result.append(row);
        }
        final String finalResult = result.toString();

        // The save dialog is a Swing dialog, so it is opened on the Swing event thread. The
        // finished CSV text is captured in a final local variable for that thread to write.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                File file = UISupport.getFileDialogs()
                                     .saveAs(this,
                                             TestCaseTrendOverlay.messages.get("TestCaseTrendBase.ExportToCsv.Caption"),
                                             TestCaseTrendOverlay.messages.get("TestCaseTrendBase.ExportToCsv.Extension"),
                                             TestCaseTrendOverlay.messages.get("TestCaseTrendBase.ExportToCsv.ExtensionDescription"),
                                             getDefaultExportFile());
                // A null file means the dialog returned no file, so nothing is written. The writer
                // is closed by try-with-resources, and a write failure is logged with the save
                // error message instead of being thrown.
                if (file != null) {
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                        writer.write(finalResult);
                    } catch (IOException e) {
                        Logging.logError(e,
                                         TestCaseTrendOverlay.messages.get("TestCaseTrendBase.ExportToPngOrCsv.SaveError"));
                    }
                }
            }
        });
    }

    /**
     * Wraps a value in double quotes only if it holds a comma, a quote or a line break, and
     * doubles any quote inside. For example, a"b,c becomes "a""b,c". A null value is returned
     * unchanged, and StringBuilder.append writes a null string as the text null.
     */
    private static String toCsvField(String value) {
        if (value != null && (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r"))) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
