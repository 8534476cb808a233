/*
 * Detail view opened from SecureTile. It shows a grid of filters (project, scan and request combos
 * and status checkboxes) beside a chart with a period menu, above a table of security scan runs.
 * The table is backed by an observable list that updateTable refills from getFilteredData on every
 * updateView, so any filter change that reaches updateView redraws the rows. The main pane is
 * built lazily in getMainPane. initGui adds the table first, then the toolbar, then fills the
 * view. onLoad, initialize and updateDataFromConfig all simply refresh the view.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.db.repository.SecurityScanResultRepository;

import java.util.Comparator;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
import javafx.scene.layout.VBox;

public class SecureTileOverlay extends AbstractSecureTile implements OverlayTile {

    private final static MessageSupport messages = MessageSupport.getMessages(SecureTileOverlay.class);
    private static final String overlayHeader = messages.get("SecureTileOverlay.title");

    private Pane mainPane;
    /**
     * Shared with the table as its items list; it is cleared and refilled in place rather than
     * replaced, so the table binding stays valid.
     */
    private ObservableList<SecurityScanRunInfo> testCaseTableData = FXCollections.observableArrayList();
    private TableView<SecurityScanRunInfo> table;

    public SecureTileOverlay(Workspace workspace,
                             SecurityScanResultRepository securityScanResultRepository) {
        super(workspace, securityScanResultRepository);

        initGui();
    }

    private void initGui() {
        // The table field must be set before updateView runs, because updateTable calls
        // table.refresh.
        addTableToMainPane(table = buildStatTable());
        addTopToMainPane(buildToolbar());
        updateView();
    }

    private void updateTable() {
        // Clearing and re-adding swaps all rows at once; refresh then redraws cells even when rows
        // compare equal to the old ones.
        testCaseTableData.clear();
        testCaseTableData.addAll(getFilteredData());
        table.refresh();
    }

    private Pane buildToolbar() {
        // Builds the chart before watermarkAreaOfChart is wrapped below.
        initChart();
        HBox hBox = new HBox();
        hBox.setPadding(new Insets(8, 0, 0, 0));
        hBox.setAlignment(Pos.CENTER);
        hBox.setSpacing(20);
        hBox.setPrefHeight(200);
        hBox.getChildren().add(buildFiltersPanel());

        BorderPane chartWrapper = new BorderPane(watermarkAreaOfChart);
        // Calling getMainPane here builds the main pane if needed; the chart takes a fixed
        // fraction of its width.
        chartWrapper.prefWidthProperty().bind(getMainPane().widthProperty().multiply(TileConstants.WIDTH_OF_CHART_IN_OVERLAY_FACTOR));

        // The period menu sits above the chart, aligned right.
        HBox box = new HBox(getPeriodMenu());
        box.setAlignment(Pos.TOP_RIGHT);
        chartWrapper.setTop(box);
        hBox.getChildren().add(chartWrapper);
        return hBox;
    }

    private Node buildFiltersPanel() {
        GridPane grid = new GridPane();
        grid.setVgap(10);
        grid.setHgap(10);

        grid.getStyleClass().add("default-text");


        Label title = new Label(messages.get("SecureTileOverlay.filter.title"));
        title.getStyleClass().addAll("default-text");
        Label project = new Label(messages.get("SecureTileOverlay.filter.project.label"));
        project.getStyleClass().addAll("default-text", "bold");
        Label request = new Label(messages.get("SecureTileOverlay.filter.request.label"));
        request.getStyleClass().addAll("default-text", "bold");
        Label scan = new Label(messages.get("SecureTileOverlay.filter.scan.label"));
        scan.getStyleClass().addAll("default-text", "bold");
        Label status = new Label(messages.get("SecureTileOverlay.filter.status.label"));
        status.getStyleClass().addAll("default-text", "bold");

        // addColumn appends to the next free row of a column: column 0 gets title, project, scan,
        // request and status in rows 0 to 4; this blank label fills row 0 of column 1, so
        // projectCombo, scanCombo and requestCombo land in rows 1 to 3 and the three checkboxes in
        // rows 4 to 6.
        grid.addColumn(1, new Label());
        recreateProjectCombo();
        new VBox(showFailed, showPassed, showStandby);

        grid.addColumn(0, title);
        grid.addColumn(0, project);
        grid.addColumn(1, projectCombo);
        grid.addColumn(0, scan);
        grid.addColumn(1, scanCombo);
        grid.addColumn(0, request);
        grid.addColumn(1, requestCombo);
        grid.addColumn(0, status);
        grid.addColumn(1, showFailed);
        grid.addColumn(1, showPassed);
        grid.addColumn(1, showStandby);

        return grid;
    }

    @Override
    public Pane getMainPane() {
        // Built on first request, whether that comes from initGui or from the dashboard.
        if (mainPane == null) {
            mainPane = buildMainPane();
        }
        return mainPane;
    }

    private TableView buildStatTable() {
        TableView table = new TableView();
        table.getStyleClass().add("tile-overlay-data-table");
        table.getStyleClass().add("default-text");
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.setPrefHeight(400);
        configureThrowingESCPressedEventsToScene(table);

        // Sorts the status column by label text; the unchecked cast assumes statusLabel values are
        // Labels.
        @SuppressWarnings("unchecked") Comparator<Object> comparing = Comparator.comparing(o -> ((Label)o).getText());

        TableColumn testRun = new TableColumn(messages.get("SecureTileOverlay.overlay.table.column.testRunName"));
        testRun.setPrefWidth(100);
        // PropertyValueFactory reads a property or getter named after the given string from each
        // SecurityScanRunInfo by reflection.
        testRun.setCellValueFactory(new PropertyValueFactory<>("testRunName"));
        testRun.setCellFactory(column -> new ToolTipTableCell());

        TableColumn projectNameCol = new TableColumn(messages.get("SecureTileOverlay.overlay.table.column.projectName"));
        projectNameCol.setCellValueFactory(new PropertyValueFactory<>("projectName"));
        projectNameCol.setCellFactory(column -> new ToolTipTableCell());

        TableColumn requestCol = new TableColumn(messages.get("SecureTileOverlay.overlay.table.column.requestName"));
        requestCol.setCellValueFactory(new PropertyValueFactory<>("requestName"));
        requestCol.setCellFactory(column -> new ToolTipTableCell());

        TableColumn statusCol = new TableColumn(messages.get("SecureTileOverlay.overlay.table.column.statusLabel"));
        statusCol.setCellValueFactory(new PropertyValueFactory<>("statusLabel"));
        statusCol.setComparator(comparing);

        TableColumn lastRunDate = new TableColumn(messages.get("SecureTileOverlay.overlay.table.column.lastRunDate"));
        lastRunDate.setCellValueFactory(new PropertyValueFactory<>("lastRunDate"));
        lastRunDate.setCellFactory(column -> new ToolTipTableCell());

        TableColumn openButton = new TableColumn(messages.get("SecureTileOverlay.overlay.table.column.openButton"));
        openButton.setCellValueFactory(new PropertyValueFactory<>("openButton"));

        // Width fractions add up to 1.0 (four columns at 0.2 plus two at 0.1), so together the
        // columns fill the table width.
        testRun.prefWidthProperty().bind(table.widthProperty().multiply(0.2));
        projectNameCol.prefWidthProperty().bind(table.widthProperty().multiply(0.2));
        requestCol.prefWidthProperty().bind(table.widthProperty().multiply(0.2));
        statusCol.prefWidthProperty().bind(table.widthProperty().multiply(0.1));
        lastRunDate.prefWidthProperty().bind(table.widthProperty().multiply(0.2));
        openButton.prefWidthProperty().bind(table.widthProperty().multiply(0.1));

        // The table shares testCaseTableData, so updateTable only has to change that list.
        table.setItems(testCaseTableData);
        table.getColumns().addAll(testRun, projectNameCol, requestCol, statusCol, lastRunDate, openButton);
        return table;
    }

    @Override
    protected void updateView() {
        super.updateView();
        updateTable();
    }

    @Override
    public String getName() {
        return overlayHeader;
    }

    @Override
    public void initialize() throws Exception {
        updateView();
    }

    @Override
    public void onLoad(DashboardGui dashboard) throws Exception {
        super.onLoad(dashboard);

        initialize();
    }

    @Override
    public void updateDataFromConfig() {
        updateView();
    }

    private class ToolTipTableCell extends TableCell<SecurityScanRunInfo, String> {

        @Override
        protected void updateItem(String item, boolean empty) {
            // Cells are reused as rows scroll, so the tooltip is cleared on empty cells; otherwise
            // it shows the full text, which may be cut off in narrow columns.
            super.updateItem(item, empty);

            setText(item);
            if (empty) {
                setTooltip(null);
            } else {
                setTooltip(new Tooltip(item));
            }
        }
    }
}
