/*
 * Shows test case run results from the base tile's suiteMap as a filterable table beside a chart,
 * with project, test suite and passed/failed/unknown filters. Each load, filter change and run
 * event ends in updateTable or addNewRealtimeTableData, which rebuild or patch testCaseTableData
 * and testCaseTableMap. Run events are applied to the combo and table inside Platform.runLater.
 * The test suite combo keeps its first entry out of both clearing and sorting. Report generation
 * renders the chart and legend to PNG files, builds Jasper parameters and opens a viewer on the
 * Swing thread.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.support.AbstractTestCaseRunner;
import com.eviware.soapui.model.notification.ProjectRunResultMessage;
import com.eviware.soapui.model.notification.TestSuiteResultMessage;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.reporting.engine.jasper.view.SoapUIProJasperViewer;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItemList;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.db.repository.TestCaseStatRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestCaseStatusOverlay extends TestCaseStatusBase implements OverlayTile {
   private static final MessageSupport messages = MessageSupport.getMessages(TestCaseStatusOverlay.class);
   private static final Logger logger = LogManager.getLogger(TestCaseStatusOverlay.class);
   private static final String NAME = messages.get("TestCaseStatusOverlay.Caption");
   /**
    * Kept in a field because both the toolbar combo and every combo rebuilt by
    * recreateTestSuiteCombo must fire the same TEST_SUITE_FILTER_APPLIED event.
    */
   private final EventHandler testSuiteComboEventHandler;

   public TestCaseStatusOverlay(TestCaseStatRepository testCaseStatRepository) {
      super(testCaseStatRepository);

      // Must be assigned before makeToolbar below, which receives it.
      testSuiteComboEventHandler = event -> fireEvent(EventType.TEST_SUITE_FILTER_APPLIED, event);
      addTableToMainPane(makeStatTable());
      addTopToMainPane(makeToolbar(projectComboHandler, typeFiltersHandler, testSuiteComboEventHandler));

      // Bound rather than set once, so the chart keeps a fixed share of the overlay width as the
      // main pane resizes.
      chartWrapper.prefWidthProperty().bind(getMainPane().widthProperty().multiply(TileConstants.WIDTH_OF_CHART_IN_OVERLAY_FACTOR));
   }

   @Override
   public Pane getMainPane() {
      // Built lazily on first call and then cached, so every caller gets the same pane.
      if (mainPane == null) {
         mainPane = buildMainPane();
      }
      return mainPane;
   }

   /**
    * The caller's object is changed in place: a missing test suite id becomes ALL_TEST_SUITES
    * before anything else runs.
    */
   public void setOverlayParam(MODE mode, FilterObject filterObject) {
      // Test suite id should always be set in overlay case.
      if (filterObject.testSuiteId == null) {
         filterObject.testSuiteId = ALL_TEST_SUITES;
      }
      // If either date is missing, nothing is copied and the tile keeps its previous filter, dates
      // and checkbox states.
      if (filterObject.startDate == null || filterObject.endDate == null) {
      } else {
         TestCaseStatusHelper.cloneFilterObjectParams(filterObject, this.filterObject);
         currentStartDate = filterObject.startDate;
         currentEndDate = filterObject.endDate;
         failed.setSelected(filterObject.showFailed);
         passed.setSelected(filterObject.showPassed);
         unknown.setSelected(filterObject.showUnknown);

         String selectedRange = filterObject.selectedRange;

         // In REALTIME mode only TODAY and LAST_MONTH are matched and every other range falls back
         // to last week. In the other mode, anything but YESTERDAY becomes a custom range built
         // from the dates copied above.
         if (mode.equals(MODE.REALTIME)) {
            if (PeriodMenu.TODAY.equals(selectedRange)) {
               setTodayMenuItem(filterObject);
            } else if (PeriodMenu.LAST_MONTH.equals(selectedRange)) {
               setLastMonthMenuItem(filterObject);
            } else {
               setLastWeekMenuItem(filterObject);
            }
         } else {
            if (PeriodMenu.YESTERDAY.equals(selectedRange)) {
               setYesterdayMenuItem(filterObject);
            } else {
               setCustomMenuItem(currentStartDate, currentEndDate, filterObject);
            }
         }
      }
   }

   @Override
   protected void loadDataFromDb(Date startDate, Date endDate, FilterObject appliedFilters) {
      super.loadDataFromDb(startDate, endDate, appliedFilters);

      // Uses the tile's own filterObject, not appliedFilters, so the table follows the filter
      // state held by the tile.
      updateTable(filterObject);
   }

   @Override
   protected void configureFilters(FilterObject appliedFilters) {
      super.configureFilters(appliedFilters);

      // Clears every entry but the first before refilling, so suites from an earlier load do not
      // linger.
      testSuiteCombo.getItems().remove(1, testSuiteCombo.getItems().size());

      suiteMap.values().stream()
          .filter(data -> data.isApplicableWithFilter(filterObject))
          .forEach(data -> addNameToTestSuiteCombo(
              new ComboBoxItem(data.getTestSuiteId(), data.getTestSuiteName())
          ));

      String testSuiteId = appliedFilters.testSuiteId != null ? appliedFilters.testSuiteId : ALL_TEST_SUITES;
      // When the id is not in the combo (-1), the current selection is kept and filterByTestSuite
      // is not called, but the table is still rebuilt below.
      int index = new ComboBoxItemList(testSuiteCombo.getItems()).indexOf(testSuiteId);

      if (index > -1) {
         testSuiteCombo.getSelectionModel().select(index);
         filterByTestSuite();
      }

      updateTable(appliedFilters);
   }

   /**
    * Rebuilds the whole table from suiteMap. ALL_PROJECTS takes every suite whatever the suite id
    * is. A specific project with ALL_TEST_SUITES takes that project's suites. Otherwise both the
    * project and the suite id must match.
    */
   private void updateTable(FilterObject filterObject) {
      testCaseTableData.clear();
      testCaseTableMap.clear();

      String testSuiteId = filterObject.testSuiteId != null ? filterObject.testSuiteId : ALL_TEST_SUITES;
      String projectId = filterObject.projectId != null ? filterObject.projectId : ALL_PROJECTS;
      List<TestCaseStatusDataHolder> newData;

      if (projectId.equals(ALL_PROJECTS)) {
         newData = suiteMap.values().stream().collect(Collectors.toList());
      } else {
         if (testSuiteId.equals(ALL_TEST_SUITES)) {
            newData = suiteMap.values().stream()
                .filter(data -> data.getProjectId().equals(projectId))
                .collect(Collectors.toList());
         } else {
            newData = suiteMap.values().stream()
                .filter(data -> data.getProjectId().equals(projectId) && data.getTestSuiteId().equals(testSuiteId))
                .collect(Collectors.toList());
         }
      }
      List<TestCaseTableModel> newTableData = new ArrayList<>();
      // Status strings are compared ignoring case with the enum names: FINISHED counts as passed,
      // FAILED as failed, and any other value as unknown. For example, with showUnknown off, a
      // case whose status is "RUNNING" is skipped.
      newData.forEach(testSuite -> testSuite.getTestCaseMap().values().forEach(testCase -> {
         if (!filterObject.showPassed && testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FINISHED.toString())) {
            return;
         }
         if (!filterObject.showFailed && testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FAILED.toString())) {
            return;
         }
         if (!filterObject.showUnknown &&
             !testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FINISHED.toString()) &&
             !testCase.getStatus().equalsIgnoreCase(TestRunner.Status.FAILED.toString())) {
            return;
         }

         TestCaseTableModel model = new TestCaseTableModel(
             testCase.getName(),
             testSuite.getTestSuiteName(),
             testSuite.getProjectName(),
             testCase.getStatus(),
             testCase.getTestStepCount(),
             testCase.getTimeTaken(),
             testCase.getModelItemId(), testCase.getStarted(),
             overlayStatisticsName);

         newTableData.add(model);

         // The map is keyed by model item id so addNewRealtimeTableData can find and patch an
         // existing row.
         testCaseTableMap.put(model.getModelItemId(), model);
      }));
      // Rows are added in one call and then sorted, so the table is re-sorted once per rebuild.
      testCaseTableData.addAll(newTableData);
      table.sort();
      table.refresh();
   }

   @Override
   protected void filterData() {
      super.filterData();

      updateTable(filterObject);
   }

   @Override
   protected void handleTestCaseRun(AbstractTestCaseRunner runner) {
      super.handleTestCaseRun(runner);

      // The combo and table are JavaFX controls, so every change below runs on the FX application
      // thread.
      Platform.runLater(() -> {
         TestSuite testSuite = runner.getTestCase().getTestSuite();
         // Add test case to combo without complete re-fill of combo.
         ComboBoxItemList items = new ComboBoxItemList(testSuiteCombo.getItems());
         // testCaseName and testCaseId hold the suite's name and id. The loop runs only when the
         // combo has more than its first entry and lacks this id. It inserts before the first
         // later item whose name sorts after it, ignoring case, or appends at the end. Example:
         // [first, "Alpha", "Delta"] plus "Beta": at i=1 "Alpha" sorts before "Beta" and is not
         // last, and at i=2 "Delta" sorts after it, so "Beta" goes in at index 2.
         int itemsCount = items.size();
         String testCaseName = testSuite.getName();
         String testCaseId = testSuite.getId();
         if (itemsCount > 1 && !items.contains(testCaseId)) {
            for (int i = 1; i < itemsCount; i++) {
               int compareResult = items.get(i).getName().compareToIgnoreCase(testCaseName);
               if (compareResult > 0) {
                  items.add(i, new ComboBoxItem(testCaseId, testCaseName));
                  break;
               } else {
                  if (i == itemsCount - 1) {
                     items.add(new ComboBoxItem(testCaseId, testCaseName));
                  }
               }
            }
         }

         // Run results are taken from the runner here, inside the FX task, not when the event
         // arrives.
         addNewRealtimeTableData(runner.getTestCase(), TestCaseStatusHelper.extractRunResultsFromRunner(runner));

         // Adds nothing if the suite is already present; otherwise the item is added and the list
         // is re-sorted.
         addNameToTestSuiteCombo(new ComboBoxItem(testSuite.getId(), testSuite.getName()));
         table.refresh();
      });
   }

   @Override
   protected void handleTestSuiteRun(TestSuiteResultMessage message) {
      super.handleTestSuiteRun(message);

      Platform.runLater(() -> {
         addNameToTestSuiteCombo(new ComboBoxItem(message.getTestSuite().getId(), message.getTestSuite().getName()));
         updateTable(filterObject);
      });
   }

   @Override
   protected void handleProjectRun(ProjectRunResultMessage message) {
      super.handleProjectRun(message);

      Platform.runLater(() -> {
         message.getProject().getTestSuiteList().forEach(testSuite ->
             addNameToTestSuiteCombo(new ComboBoxItem(testSuite.getId(), testSuite.getName())));

         updateTable(filterObject);
      });
   }

   private void addNewRealtimeTableData(TestCase testCase, TestCaseStatusHelper.RunResults results) {
      // An existing row is patched in place. The step count is the sum of failed, passed and
      // unknown; for example 2 failed, 5 passed and 1 unknown give 8.
      if (testCaseTableMap.containsKey(testCase.getId())) {
         TestCaseTableModel model = testCaseTableMap.get(testCase.getId());

         model.setProjectName(testCase.getTestSuite().getProject().getName());
         model.setTestSuiteName(testCase.getTestSuite().getName());
         model.setStatus(results.status);
         model.setTestStepCount(new Long(results.failed + results.passed + results.unknown));
         model.setTimeTaken(new Long(results.timeTaken));
         model.setLastRunDate(results.started);
         model.setTileType(overlayStatisticsName);
      } else if ((filterObject.projectId.equals(ALL_PROJECTS) ||
          filterObject.projectId.equals(testCase.getTestSuite().getProject().getId())) && (
          filterObject.testSuiteId.equals(testCase.getTestSuite().getId()) ||
              filterObject.testSuiteId.equals(ALL_TEST_SUITES))) {
         TestCaseTableModel model = new TestCaseTableModel(testCase.getName(), testCase.getTestSuite().getName(), testCase.getTestSuite().getProject().getName(), results.status, new Long(
             results.failed + results.passed + results.unknown), new Long(results.timeTaken), testCase.getId(), results.started, overlayStatisticsName);

         // The new row is appended unsorted; the caller's table.refresh repaints it.
         testCaseTableData.add(model);
         testCaseTableMap.put(model.getModelItemId(), model);
      }
   }

   @Override
   protected void filterByProject() {
      // The suite combo is rebuilt for the newly selected project before the base class applies
      // the project filter.
      updateTestSuiteCombo();
      super.filterByProject();
   }

   private void updateTestSuiteCombo() {
      // Captured before the combo node is replaced, so the old selection can be restored
      // afterwards.
      ComboBoxItem selectedTestSuite = testSuiteCombo.getSelectionModel().getSelectedItem();

      recreateTestSuiteCombo();

      suiteMap.values().stream()
          .filter(data -> data.getProjectId().equals(getSelectedProjectId()))
          .forEach(testSuite -> addNameToTestSuiteCombo(
              new ComboBoxItem(testSuite.getTestSuiteId(), testSuite.getTestSuiteName())
          ));

      // The earlier suite is reselected only if the new combo still holds it and the current
      // selection's id is not ALL_PROJECTS; otherwise the first entry is selected.
      if (!testSuiteCombo.getSelectionModel().getSelectedItem().getId().equals(ALL_PROJECTS)
          && testSuiteCombo.getItems().contains(selectedTestSuite)) {
         testSuiteCombo.getSelectionModel().select(selectedTestSuite);
      } else {
         testSuiteCombo.getSelectionModel().selectFirst();
      }
   }

   private void recreateTestSuiteCombo() {
      // The replacement combo is placed in the same grid cell, so the toolbar layout does not
      // shift.
      int column = GridPane.getColumnIndex(testSuiteCombo);
      int row = GridPane.getRowIndex(testSuiteCombo);

      filtersPanel.getChildren().remove(testSuiteCombo);
      filtersPanel.add(makeTestSuiteCombo(testSuiteComboEventHandler), column, row);
   }

   private void addNameToTestSuiteCombo(ComboBoxItem item) {
      // Duplicates are skipped by ComboBoxItem equality. After each add the list, apart from the
      // first entry, is sorted by name, case-insensitively.
      if (testSuiteCombo.getItems().contains(item)) {
         return;
      }
      testSuiteCombo.getItems().add(item);
      ObservableList<ComboBoxItem> items = testSuiteCombo.getItems();
      // Sorting the subList view reorders the backing items in place from index 1 onward, so the
      // first entry stays where it is.
      Collections.sort(items.subList(1, items.size()), (item1, item2) -> item1.getName().compareToIgnoreCase(item2.getName()));
   }

   @Override
   protected void saveFilterState() {
      super.saveFilterState();

      // A suite choice is saved only when a specific project is selected; with no project or
      // ALL_PROJECTS the saved suite resets to ALL_TEST_SUITES.
      if (filterObject.projectId != null && !filterObject.projectId.equals(ALL_PROJECTS)) {
         filterObject.testSuiteId = getSelectedTestSuiteId();
      } else {
         filterObject.testSuiteId = ALL_TEST_SUITES;
      }
   }

   private String getSelectedTestSuiteId() {
      // A combo with nothing selected counts as all test suites.
      if (testSuiteCombo.getSelectionModel().getSelectedItem() == null) {
         return ALL_TEST_SUITES;
      } else {
         return testSuiteCombo.getSelectionModel().getSelectedItem().getId();
      }
   }

   @Override
   protected Node buildChartPane() {
      super.buildChartPane();
      createWatermarkOfChart(messages.get("TestCaseStatusOverlay.NoTodayDataFound"));
      // Inserted at index 0, ahead of any children createWatermarkOfChart added, and the watermark
      // container is returned in place of the base chart pane.
      watermarkAreaOfChart.getChildren().add(0, chartScroll);
      return watermarkAreaOfChart;
   }

   @Override
   public String getName() {
      return NAME;
   }

   @Override
   protected List<TestCaseStatusDataHolder> getDataForExport() {
      List<TestCaseStatusDataHolder> filteredData = super.getDataForExport();

      // With a specific suite selected, export data is cut down to that suite alone; with
      // ALL_TEST_SUITES the base list is returned unchanged.
      if (!getSelectedTestSuiteId().equals(ALL_TEST_SUITES)) {
         filteredData.removeAll(filteredData.stream().filter(testSuite -> !testSuite.getTestSuiteId().equals(getSelectedTestSuiteId())).collect(Collectors.toList()));
      }
      return filteredData;
   }

   @Override
   protected void generateReport() {
      // If the chart cannot be rendered, both the chart and legend paths are left null and the
      // report is built without images.
      Optional<File> chartFile = ChartBuilder.chartToPng(chart, 730D);
      String chartImagePath = chartFile.isPresent() ? chartFile.get().toURI().toString() : null;

      List<Region> regions = new ArrayList<>();
      regions.add(failed);
      regions.add(passed);
      regions.add(unknown);
      String legendImagePath = chartFile.isPresent() ?
          ChartBuilder.legendToPng(regions, getXAxisTextLabel(), "virtualLegend").toURI().toString() :
          null;
      JasperReport subreport = null;
      // If loading the subreport fails, the error is only logged and the report goes on with a
      // null subreport.
      try {
         subreport = TestCaseTileReport.getTestStatusSubreport();
      } catch (JRException e) {
         logger.error(e.getMessage());
      }
      List<String> tileSettings = TestCaseTileReport.getTestStatusTileSettings(
          getDateFromPeriodMenu(getPeriodMenu(), currentStartDate),
              getSelectedProjectName(), getSelectedTestSuiteName(),
          TileReportBase.getStatusFilter(Arrays.asList(new CheckBox[]{failed, passed, unknown})));

      Map<String, Object> parameters = TileReportBase.createReportParameters(getName(), ModuleType.SOAPUI_NG.toString(), TestCaseTileReport.getReportIconUrl(), subreport, tileSettings, chartImagePath, legendImagePath);

      // Parameters and the data source are built on the calling thread. Only filling and showing
      // the Jasper viewer, a Swing window, is handed to the Swing event thread.
      JRDataSource dataSource = TestCaseTileReport.getTestCaseStatReportDataSource(getDataForExport());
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

      // Tracked as soon as the viewer task is queued, so it is recorded even when filling the
      // report later fails.
      Analytics.trackAction(ReadyApiActions.GENERATE_REPORT, new String[]{"TileType", getAnalyticsTileTypeName(overlayStatisticsName)});
   }

}
