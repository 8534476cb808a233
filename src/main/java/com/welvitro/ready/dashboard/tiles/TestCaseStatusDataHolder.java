/*
 * Holds one test suite's passed, failed and unknown counts and exposes them as three JavaFX chart
 * points that share one category name, so they stack into a single bar. Counts either come
 * straight from a RunResults or are recomputed from per-test-case entries added through
 * addTestCaseResult, which pushes the new values to the chart on the FX thread and rebuilds the
 * hover popup. applyFilter zeroes the bars for hidden statuses without touching the stored counts.
 * hasDataForDisplay and isApplicableWithFilter read the chart values, not the stored counts, so
 * the filter has to be applied before applicability is checked.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.support.MessageSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;

public class TestCaseStatusDataHolder {
    private String projectId;
    private String testSuiteId;
    private String projectName;
    private String testSuiteName;
    private String fullName;
    private String displayName;
    /**
     * Keyed by test case model item id, so a test case counts once: a later result for the same id
     * updates its entry instead of adding to the totals.
     */
    private HashMap<String, TestCaseRunData> testCaseMap = new HashMap<>();
    /**
     * The three points use displayName as their X value so they stack in one bar; their Y values
     * are what is drawn and may be zeroed by a filter.
     */
    private XYChart.Data<String, Number> passedData;
    private XYChart.Data<String, Number> failedData;
    private XYChart.Data<String, Number> unknownData;
    /**
     * Real counts kept apart from the chart values, so applyFilter can restore a status that was
     * hidden and then shown again.
     */
    private long failed;
    private long passed;
    private long unknown;
    private NameMapper mapper;
    private static MessageSupport messages =MessageSupport.getMessages(TestCaseStatusDataHolder.class);

    /**
     * Starts with zero counts and zero-height bars; values appear only once results are added
     * through addTestCaseResult.
     */
    public TestCaseStatusDataHolder(TestSuite testSuite, NameMapper nameMapper) {
        this.projectName = testSuite.getProject().getName();
        this.testSuiteName = testSuite.getName();
        this.projectId = testSuite.getProject().getId();
        this.testSuiteId = testSuite.getId();
        this.mapper = nameMapper;
        initDisplayName();
        initGraphicData();
    }

    /**
     * Shows the given counts at once, unfiltered; with no mapper the label is the full name, e.g.
     * "Test Suite 0 | Project 0", and the test case map stays empty.
     */
    public TestCaseStatusDataHolder(TestCaseStatusHelper.TestSuiteInfo testSuite, TestCaseStatusHelper.RunResults results) {
        this.projectName = testSuite.projectName;
        this.testSuiteName = testSuite.name;
        this.projectId = testSuite.projectId;
        this.testSuiteId = testSuite.modelItemId;
        this.passed = results.passed;
        this.failed = results.failed;
        this.unknown = results.unknown;
        initDisplayName();
        this.passedData = new XYChart.Data<>(displayName, passed);
        this.failedData = new XYChart.Data<>(displayName, failed);
        this.unknownData = new XYChart.Data<>(displayName, unknown);
    }

    /**
     * Pre-fills the map by model item id, where a later run with the same id overwrites an earlier
     * one; the counts still come from results and are not recomputed from these runs.
     */
    public TestCaseStatusDataHolder(TestCaseStatusHelper.TestSuiteInfo testSuiteInfo, TestCaseStatusHelper.RunResults results,
                                    List<TestCaseRunData> testCaseRuns) {
        this(testSuiteInfo, results);
        testCaseRuns.forEach(testCaseRunData -> testCaseMap.put(testCaseRunData.getModelItemId(), testCaseRunData));
    }

    public TestCaseStatusDataHolder(TestCaseStatusHelper.TestSuiteInfo testSuite, NameMapper nameMapper) {
        this.projectName = testSuite.projectName;
        this.testSuiteName = testSuite.name;
        this.projectId = testSuite.projectId;
        this.testSuiteId = testSuite.modelItemId;
        this.mapper = nameMapper;
        initDisplayName();
        initGraphicData();
    }

    private void initDisplayName() {
        this.fullName = testSuiteName + " | " + projectName;
        // The mapper gets both the full name and the suite id; with a null mapper the full name is
        // used unchanged.
        this.displayName = mapper != null ? mapper.map(this.fullName, this.testSuiteId) : this.fullName;
    }

    private void initGraphicData() {
        this.passedData = new XYChart.Data<>(displayName, 0);
        this.failedData = new XYChart.Data<>(displayName, 0);
        this.unknownData = new XYChart.Data<>(displayName, 0);
    }

    /**
     * Only the chart Y values change; the helpers queue this call with Platform.runLater.
     */
    public void applyFilter(FilterObject filters) {
        toggleType(passedData, passed, filters.showPassed);
        toggleType(failedData, failed, filters.showFailed);
        toggleType(unknownData, unknown, filters.showUnknown);
    }

    public List<Node> getNodeList() {
        return Arrays.asList(passedData.getNode(), failedData.getNode(), unknownData.getNode());
    }

    /**
     * Reads the displayed values, so a suite whose non-zero statuses are all filtered out reports
     * no data.
     */
    public boolean hasDataForDisplay() {
        if (passedData.getYValue().doubleValue() != 0 || failedData.getYValue().doubleValue() != 0
                || unknownData.getYValue().doubleValue() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Checked in order: nothing visible gives false; ALL_PROJECTS accepts any suite whatever the
     * suite filter; otherwise the project must match, and a null project filter rejects; a null or
     * ALL_TEST_SUITES suite filter accepts any suite of that project.
     */
    public boolean isApplicableWithFilter(FilterObject filterObject) {
        if (!hasDataForDisplay()) {
            return false;
        }
        if (filterObject.projectId != null && filterObject.projectId.equals(TestCaseStatusBase.ALL_PROJECTS)) {
            return true;
        }
        if (!projectId.equals(filterObject.projectId)) {
            return false;
        }
        if (filterObject.testSuiteId != null && !filterObject.testSuiteId.equals(TestCaseStatusBase.ALL_TEST_SUITES)
                && !testSuiteId.equals(filterObject.testSuiteId)) {
            return false;
        }
        return true;
    }

    private void toggleType(XYChart.Data<String, Number> data, long value, boolean shouldShow) {
        if (shouldShow) {
            data.setYValue(value);
        } else {
            data.setYValue(0);
        }
    }

    /**
     * The popup shows a snapshot of the current counts, which is why revalidateData calls this
     * again after every change.
     */
    public void initPopup() {
        setupHover(getNodeList());
    }

    private void setupHover(List<Node> nodes) {
        PopOver popup = DashboardChartTooltipHelper.prepareTooltip(makePopupContent(), "test-suite-tile-arrow",
                "popup.css");
        DashboardChartTooltipHelper.setupHoverForStackedBar(nodes, popup);
    }

    /**
     * The title uses the raw suite name rather than the mapped display name; the total row is the
     * sum of the three counts, e.g. 10 failed, 2 passed and 4 unknown show 16.
     */
    private Pane makePopupContent() {
        BorderPane pane = new BorderPane();
        pane.getStyleClass().add("chart-tooltip");
        VBox titleWrapper = new VBox();
        titleWrapper.setAlignment(Pos.CENTER);
        titleWrapper.setPadding(new Insets(8,5,0,5));
        Label title = new Label(testSuiteName);
        title.getStyleClass().add("white-text");
        titleWrapper.getStyleClass().add("chart-tooltip-header");
        titleWrapper.getChildren().add(title);
        pane.setTop(titleWrapper);
        GridPane gridPane = new GridPane();
        gridPane.setPadding(new Insets(8));
        gridPane.setHgap(10);
        gridPane.setAlignment(Pos.CENTER);

        DashboardTileBase.addColumnIntoTooltip(gridPane, new Label(messages.get("TestCaseStatusDataHolder.Tooltip.Project")), new Label(this.projectName));
        DashboardTileBase.addColumnIntoTooltip(gridPane, new Label(messages.get("TestCaseStatusDataHolder.Tooltip.TotalTestCases")),
                new Label(String.valueOf(passed + failed + unknown)));
        DashboardTileBase.addColumnIntoTooltip(gridPane, new Label(messages.get("TestCaseStatusDataHolder.Tooltip.Pass")), new Label(String.valueOf(passed)));
        DashboardTileBase.addColumnIntoTooltip(gridPane, new Label(messages.get("TestCaseStatusDataHolder.Tooltip.Fail")), new Label(String.valueOf(failed)));
        DashboardTileBase.addColumnIntoTooltip(gridPane, new Label(messages.get("TestCaseStatusDataHolder.Tooltip.Unknown")), new Label(String.valueOf(unknown)));
        pane.setCenter(gridPane);
        return pane;
    }

    /**
     * An existing entry is updated in place, otherwise a new one is stored; either way all three
     * counts are then recomputed from the whole map.
     */
    public void addTestCaseResult(TestCaseStatusHelper.TestCaseInfo testCaseInfo, TestCaseStatusHelper.RunResults results) {
        if (testCaseMap.containsKey(testCaseInfo.modelItemId)) {
            testCaseMap.get(testCaseInfo.modelItemId).updateData(results);
        } else {
            testCaseMap.put(testCaseInfo.modelItemId, new TestCaseRunData(testCaseInfo, results));
        }
        revalidateData();
    }

    /**
     * Counts test cases, not steps: status FINISHED (any case) is passed, FAILED is failed, and
     * every other status, such as DISABLED, is unknown; statuses FINISHED, FAILED and DISABLED
     * give 1, 1, 1. The fields change at once on the calling thread, the chart only later.
     */
    private void revalidateData() {
        long passedCount = testCaseMap.values().stream().filter(
                s -> s.getStatus().equalsIgnoreCase(TestRunner.Status.FINISHED.toString())).count();
        long failedCount = testCaseMap.values().stream().filter(
                s -> s.getStatus().equalsIgnoreCase(TestRunner.Status.FAILED.toString())).count();
        long unknownCount = testCaseMap.values().size() - passedCount - failedCount;
        this.failed = failedCount;
        this.passed = passedCount;
        this.unknown = unknownCount;
        // chart data may only be touched on the FX application thread
        Platform.runLater(() -> {
            // The queued update uses this call's local counts and draws them unfiltered until
            // applyFilter runs again.
            passedData.setYValue(passedCount);
            failedData.setYValue(failedCount);
            unknownData.setYValue(unknownCount);
            initPopup();
        });
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTestSuiteName() {
        return testSuiteName;
    }

    public String getTestSuiteId() {
        return testSuiteId;
    }


    public XYChart.Data<String, Number> getPassedData() {
        return passedData;
    }

    public XYChart.Data<String, Number> getFailedData() {
        return failedData;
    }

    public XYChart.Data<String, Number> getUnknownData() {
        return unknownData;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Returns the live map; changes made through it bypass revalidateData.
     */
    public HashMap<String, TestCaseRunData> getTestCaseMap() {
        return testCaseMap;
    }

    public long getFailed() {
        return failed;
    }

    public long getPassed() {
        return passed;
    }

    public long getUnknown() {
        return unknown;
    }
}
