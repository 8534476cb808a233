/*
 * Shows the virtual services of the workspace's projects and of remote servers in a dashboard
 * table, where the user can start, stop and re-port them and filter the rows by a search box. A
 * single-thread scheduler calls updateVirtInfoList once a second. It marks every row stale, posts
 * one update per reported virt to the JavaFX thread, then posts a final pass that drops untouched
 * rows, applies VirtSearchProvider and sorts. The shared row list is a synchronized observable
 * list guarded by its own monitor; when editedModelItem is also needed it is locked first. Sample
 * rows fill the table while needShowSampleData holds, and column order and search choices are kept
 * in the tile's XML settings.
 */
package com.welvitro.ready.dashboard.tiles.servicev;

import com.eviware.soapui.ProjectRemovedMessage;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.config.ColumnListConfig;
import com.eviware.soapui.config.DashboardTileConfig;
import com.eviware.soapui.config.SearchSettingsConfig;
import com.eviware.soapui.config.ServiceVTileSettingsConfig;
import com.eviware.soapui.config.VirtServerConfig;
import com.eviware.soapui.impl.support.TcpMockService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.virt.VirtRunnerRegistry;
import com.eviware.soapui.ready.virt.VirtSummaryInfo;
import com.eviware.soapui.reporting.engine.jasper.view.SoapUIProJasperViewer;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.dashboard.JavaFXUtils;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.DashboardGuiElements;
import com.welvitro.ready.dashboard.tiles.ExportableDashboardTile;
import com.welvitro.ready.dashboard.tiles.TileReportBase;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.license.StaticLicenseFacade;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.validate.Validators;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.lang3.StringUtils;
import org.apache.xmlbeans.XmlObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dashboard tile for virtual services; the base class supplies the watermark area, sample-data
 * text, license lookup and tile config that the methods below read and write.
 */
public class ServiceVTile extends ExportableDashboardTile {
    /**
     * First character of a row's status string. The status cell picks its icon from it and the
     * status comparator orders by it, so ascending order puts 'R' (82) before 'S' (83).
     */
    final static char PREFIX_RUN = 'R';
    final static char PREFIX_STOP = 'S';
    final static char PREFIX_WAIT = 'W';
    private static final MessageSupport messages = MessageSupport.getMessages(ServiceVTile.class);
    /**
     * Tile title resolved from the message bundle once, when the class loads.
     */
    public static final String TILE_NAME = messages.get("ServiceVTile.Name");
    private final static Logger log = LoggerFactory.getLogger(ServiceVTile.class);
    private final static TemplateTile.DynamicTileType TILE_TYPE = TemplateTile.DynamicTileType.SERVICEV;
    private static final String VIRT_NAME_COLUMN = messages.get("ServiceVTile.Column.Name.VirtName");
    private static final String STATUS_COLUMN = messages.get("ServiceVTile.Column.Name.Status");
    private static final String ABOUT_TILE = messages.get("ServiceVTile.About.Description");
    /**
     * Help path passed with ABOUT_TILE into the tile's about description.
     */
    private static final String HELP_URL = "/dashboard/virtual-apis.html";
    private static final String LOCATION_COLUMN = messages.get("ServiceVTile.Column.Name.Location");
    private static final String PORT_COLUMN = messages.get("ServiceVTile.Column.Name.Port");
    private static final String PLAY_ICON_NAME = "/start.svg";
    private static final String STOP_ICON_NAME = "/stop.svg";
    private static final String WAIT_ICON_NAME = "/waiting-spinner.gif";
    /**
     * Port values read as null, "JMS" or "-1" are replaced by this marker, and the port cell shows
     * the marker as a plain read-only label instead of an editor.
     */
    private static final String PORT_IS_ABSENT = "--";
    private static final String PORT_JMS = "JMS";
    private final static String PORT_NOT_SPECIFIED = "-1";
    /**
     * Inline background styles for the two toolbar buttons; updateTileStyles swaps in
     * DISABLED_BUTTON_BACKGROUND while there is no real data and restores these afterwards.
     */
    private static final String START_ALL_BUTTON_BACKGROUND = "-fx-background-color: " + "#008000" + ";";
    private static final String STOP_ALL_BUTTON_BACKGROUND = "-fx-background-color: " + "#D50F25" + ";";
    private static final String DISABLED_BUTTON_BACKGROUND = "-fx-background-color: " + "#999999" + ";";
    /**
     * The triangle and square glyphs drawn on the toolbar buttons use the tile background colour,
     * so they read as cut-outs in the coloured button.
     */
    private static final Color BUTTON_IMAGE_COLOR = Color.valueOf(GlobalStyles.Dashboard.TILE_BACKGROUND);
    /**
     * Used with scheduleWithFixedDelay, so this is the gap between the end of one refresh cycle
     * and the start of the next, not a fixed period.
     */
    private static final int TILE_REFRESH_RATE_IN_SECONDS = 1;
    private static final ImageIcon TILE_IMAGE = ImageLoaderSingleton.INSTANCE.load("/tile-virtual-apis.png");

    private final Workspace workspace;
    /**
     * The row whose port field currently has focus, or null. Its monitor also serialises port
     * edits against the refresh cycle: rows held here are not marked stale, and the table is not
     * re-sorted while it is set.
     */
    private final AtomicReference<ServiceVTileModelItem> editedModelItem = new AtomicReference<>(null);
    /**
     * Backing list of the table. Both the JavaFX thread and the refresh thread touch it, so every
     * iteration or multi-step change holds its monitor, as synchronized list wrappers require.
     */
    private final ObservableList<ServiceVTileModelItem> serviceVTileModelItemList = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
    /**
     * Sample rows built once by prepareFakeData and added to or removed from the table list by
     * updateOrAddFakeData.
     */
    private ObservableList<ServiceVTileModelItem> fakeModelItemList = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
    private TableView<ServiceVTileModelItem> virtTable;
    private TableColumn<ServiceVTileModelItem, String> virtStatusColumn;
    private VirtSearchProvider searchProvider = new VirtSearchProvider();
    private ScrollPane scrollArea;
    /**
     * True while polling is wanted; the scheduled task returns immediately when it is false, so
     * clearing it pauses refreshes without cancelling the task.
     */
    private AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * Set by updateVirtInfo when a polled status differs from the row's status, and cleared after
     * the final pass re-sorts by the status column.
     */
    private AtomicBoolean virtStatusHasChanged = new AtomicBoolean(false);
    private BorderPane tileComponent = null;
    /**
     * Insertion order (name, status, location, port) becomes the default column order when the
     * stored settings list no columns.
     */
    private Map<String, TableColumn> columns = new LinkedHashMap<>();
    private Button btnStartAll;
    private Button btnStopAll;
    private HBox searchLine;
    private Label sampleDataText;
    /**
     * Drives the search spinner's visibility and forces a full sort on the next refresh; the final
     * pass of each cycle clears it.
     */
    private BooleanProperty searchNeedsProcessing = new SimpleBooleanProperty(false);
    private TextField searchField;
    private ComboBox<SearchOption> searchOptions;
    /**
     * Created on the first licensed start and then kept; later starts only set the updating flag
     * again.
     */
    private ScheduledExecutorService executor = null;
    /**
     * Named threads so the polling thread can be told apart from others.
     */
    private static final ThreadFactory SERVICE_V_TILE_THREAD_FACTORY = new ThreadFactoryBuilder().setNameFormat("ServiceV-Tile-%d").build();

    public ServiceVTile(Workspace workspace) {
        super(TILE_TYPE, TILE_NAME, messages.get("ServiceVTile.Description"));

        this.workspace = workspace;

        // licenseManagerService is a base-class field set here for the ServiceV module.
        licenseManagerService = getLicenseManagerService(LicensedModule.ServiceV);
        EventBus.getEventBus().register(this);
    }

    /**
     * A license change for ServiceV may turn sample data on or off and may allow polling, so the
     * label, polling and left toolbar are refreshed on the JavaFX thread.
     */
    @Handler
    public void onLicenseUpdate(LicenseMessage message) {
        if (LicenseUtil.nameMatchesModule(message.getLicensedModuleName(), LicensedModule.ServiceV)) {
            Platform.runLater(() -> {
                if (sampleDataText != null) {
                    sampleDataText.setVisible(needShowSampleData());
                }
                // startUpdatingVirtInfo returns at once if polling is already on, so repeated
                // license messages do not create more executors.
                startUpdatingVirtInfo();
                updateLeftToolBar();
            });
        }
    }

    /**
     * Drops the rows of a removed project right away instead of waiting for the next refresh
     * sweep. Matches are gathered first and removed afterwards, because removing while iterating
     * the list would throw ConcurrentModificationException.
     */
    @Handler
    public void onProjectRemoved(ProjectRemovedMessage message) {
        synchronized (serviceVTileModelItemList) {
            List<ServiceVTileModelItem> tmpList = new ArrayList<>();
            for (ServiceVTileModelItem item : serviceVTileModelItemList) {
                if (item.getProject() != null && item.getProject().equals(message.getProject())) {
                    tmpList.add(item);
                }
            }

            serviceVTileModelItemList.removeAll(tmpList);
        }
    }

    /**
     * Builds the tile once and returns the cached root on later calls; onUnload clears
     * tileComponent, so the next call builds a fresh tree. Layout is a toolbar on top and a scroll
     * area holding the table inside the base-class watermark area.
     */
    @Override
    protected Node createComponent() {
        if (tileComponent != null) {
            return tileComponent;
        }
        // Scroll bars stay hidden and the content fits the viewport, so the table's own vertical
        // scroll bar is the only one, and setVerticalScrollVisible can hide it while sample data
        // shows.
        scrollArea = new ScrollPane();
        scrollArea.setFitToHeight(true);
        scrollArea.setFitToWidth(true);
        scrollArea.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollArea.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollArea.setPadding(new Insets(4, 0, 0, 0));
        scrollArea.setStyle("-fx-border-color: transparent;");

        BorderPane root = new BorderPane();
        root.setPadding(new Insets(0));
        root.setCenter(scrollArea);
        //////////////////////// Top panel with buttons //////////////////////////
        HBox startStopPanel = new HBox();
        startStopPanel.setSpacing(20);
        startStopPanel.setPadding(new Insets(0, 16, 0, 0));

        btnStartAll = new Button(messages.get("ServiceVTile.Button.StartAll"));
        btnStartAll.setId("startAllButton");

        // Points (0,0), (0,16) and (16,8) form a right-pointing triangle used as the start glyph;
        // the stop button uses a 16 by 16 square.
        Polygon p = new Polygon(0, 0, 0, 16, 16, 8);
        p.setFill(BUTTON_IMAGE_COLOR);
        btnStartAll.setGraphic(p);
        btnStartAll.getStyleClass().add("virts-button");
        btnStartAll.setStyle(START_ALL_BUTTON_BACKGROUND);
        btnStartAll.setOnAction(event -> {
            startAllVirts();
        });

        btnStopAll = new Button(messages.get("ServiceVTile.Button.StopAll"));
        btnStopAll.setId("stopAllButton");

        btnStopAll.setGraphic(new Rectangle(16, 16, BUTTON_IMAGE_COLOR));
        btnStopAll.getStyleClass().add("virts-button");
        btnStopAll.setStyle(STOP_ALL_BUTTON_BACKGROUND);

        btnStopAll.setOnAction(event -> {
            stopAllVirts();
        });

        startStopPanel.getChildren().addAll(btnStartAll, btnStopAll);

        BorderPane toolbarPanel = new BorderPane();
        toolbarPanel.setPadding(new Insets(10, 16, 10, 16));
        toolbarPanel.setLeft(startStopPanel);

        Node filterPanel = createFilterPanel();
        toolbarPanel.setRight(filterPanel);

        // The negative top margin raises the filter panel by 20 pixels so its title lines up with
        // the buttons on the left.
        BorderPane.setMargin(filterPanel, new Insets(-20, 0, 0, 0));

        root.setTop(toolbarPanel);

        // The table views the shared list directly, so each add, remove or filter on
        // serviceVTileModelItemList changes the visible rows.
        virtTable = new TableView<>(serviceVTileModelItemList);
        virtTable.getStyleClass().add("tile-overlay-data-table");
        virtTable.getStyleClass().add("table-no-horizontal-scroller");
        virtTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        virtTable.setEditable(true);

        // empty first row
        virtTable.getItems().add(0, null);

        // createColumns must run after the table exists, since it fills table.getColumns() from
        // the stored column order.
        createColumns(virtTable);

        // Builds watermarkAreaOfTile in the base class; the table wrapper is then inserted into
        // it.
        createWatermarkOfTile();

        BorderPane border = new BorderPane();

        sampleDataText = new Label(SAMPLE_DATA_TEXT);

        sampleDataText.setId("sampleDataText");

        // Visibility depends on the license state; binding managed to visible below lets the
        // hidden label take no layout space.
        sampleDataText.setVisible(needShowSampleData());
        sampleDataText.getStyleClass().addAll("sample-data-label");

        border.setTop(sampleDataText);
        BorderPane.setAlignment(sampleDataText, Pos.CENTER);
        border.getTop().managedProperty().bind(sampleDataText.visibleProperty());

        border.setCenter(virtTable);

        StackPane.setMargin(border, new Insets(0, 16, 16, 16));

        // Index 0 puts the table wrapper ahead of any children the watermark area already has.
        watermarkAreaOfTile.getChildren().add(0, border);

        watermarkAreaOfTile.setPadding(new Insets(0));

        scrollArea.setContent(watermarkAreaOfTile);

        // Clears the list under its lock before the tile is published, so the first refresh cycle
        // starts from an empty table.
        synchronized (serviceVTileModelItemList) {
            serviceVTileModelItemList.clear();
        }
        // Set last: the scheduled task and updateTile only act once tileComponent is non-null, and
        // by now every node they touch exists.
        tileComponent = root;

        return root;
    }

    /**
     * Builds the search box, spinner and option combo. Each change updates the VirtSearchProvider,
     * flags a pending search and saves the value into the tile's search settings, so the choices
     * survive a reload.
     */
    private Node createFilterPanel() {
        BorderPane searchPane = new BorderPane();

        searchPane.getStyleClass().add("service-v-search-table");
        Label title = new Label(messages.get("ServiceVTile.SearchTable.Title"));
        title.getStyleClass().add("title");
        searchPane.setTop(title);

        searchField = new TextField();

        // Every keystroke is saved to the config; the filter itself runs only in the next refresh
        // cycle's final pass.
        searchField.textProperty().addListener(
                ((observable, oldValue, newValue) -> {
                    searchProvider.setSearchString(newValue);
                    searchNeedsProcessing.setValue(true);
                    getSearchSettings().setSearchString(newValue);
                    updateTileConfig();
                })
        );
        //Set default search text from config file
        String searchString = getSearchSettings().getSearchString();
        // The listener above is already attached, so restoring the saved text also hands it to the
        // search provider and flags a search.
        searchField.setText(searchString == null ? "" : searchString);
        searchField.getStyleClass().clear();
        searchField.getStyleClass().add("search-field");

        BorderPane spinnerSubstrate = new BorderPane();
        spinnerSubstrate.getStyleClass().add("wait-spinner-substrate");
        // The spinner backdrop follows the search field's disabled state, so it greys out together
        // with the field when Running or Stopped is chosen.
        spinnerSubstrate.disableProperty().bind(searchField.disableProperty());
        spinnerSubstrate.setOnMouseClicked(event -> {
            searchField.requestFocus();
        });
        ImageView waitSpinner = new ImageView(JavaFXUtils.createFxIcon(WAIT_ICON_NAME));
        waitSpinner.getStyleClass().add("wait-spinner");
        // The spinner shows from a search change until the next refresh cycle handles it.
        waitSpinner.visibleProperty().bind(searchNeedsProcessing);
        spinnerSubstrate.setCenter(waitSpinner);

        String searchOptionSettings = getSearchSettings().getSearchType();
        // The saved search type is matched against the enum's display names; an unknown or missing
        // value falls back to All below.
        Optional<SearchOption> selectedOption = Stream.of(SearchOption.values()).filter(item -> item.name.equals(searchOptionSettings)).findAny();

        searchOptions = DashboardGuiElements.createSVGImageComboBox();
        searchOptions.setItems(FXCollections.observableArrayList(SearchOption.values()));
        DashboardGuiElements.addOnlyOnLeftClickEventFilter(searchOptions);
        searchOptions.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> {
                    // Running and Stopped filter by status alone, so the text is cleared and the
                    // field disabled. Clearing the text fires the text listener, which stores an
                    // empty search string.
                    switch (newValue) {
                        case Running:
                        case Stopped:
                            searchField.setText("");
                            searchField.setDisable(true);
                            break;
                        default:
                            searchField.setDisable(false);
                    }
                    searchProvider.setSearchOption(newValue);
                    searchNeedsProcessing.set(true);
                    getSearchSettings().setSearchType(newValue.name);
                    updateTileConfig();
                });

        // Selecting here fires the listener above, so the restored option is also pushed into the
        // provider and saved.
        searchOptions.getSelectionModel().select(selectedOption.orElse(SearchOption.All));
        searchOptions.getStyleClass().addAll("test-suite-stat-combo", "search-options-combo");

        // Enter or Space opens the drop-down while the combo has focus, and the event is consumed
        // so the combo's default key handling does not also run.
        searchOptions.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.SPACE) {
                if (searchOptions.isFocused()) {
                    searchOptions.show();
                    event.consume();
                }
            }
        });

        searchLine = new HBox();
        searchLine.setAlignment(Pos.CENTER);
        searchLine.getStyleClass().add("search-line");
        searchLine.getChildren().addAll(searchField, spinnerSubstrate, searchOptions);
        searchPane.setCenter(searchLine);

        return searchPane;
    }

    /**
     * Offers a trial or upgrade button only for the BASE license type; any other type returns
     * null.
     */
    @Override
    public String getTileSampleDataLicenseButtonText() {
        if (getLicenceType() == ModuleLicenseType.BASE) {
            return LicenseUtil.isTrialActivationAvailable(LicensedModule.ServiceV) ? messages.get("ServiceVTile.StartTrial") : messages.get("ServiceVTile.StartPro");
        }
        return null;
    }

    @Override
    public Node getComponent() {
        return createComponent();
    }

    @Override
    public ImageIcon getImage() {
        return TILE_IMAGE;
    }

    @Override
    public void onLoad(DashboardGui dashboard) throws Exception {
        super.onLoad(dashboard);

        startUpdatingVirtInfo();
    }

    /**
     * Always schedules a tile refresh on the JavaFX thread, but starts polling only for licenses
     * above BASE, so a BASE license shows the tile without live data. Returns early when polling
     * is already on, which keeps a single executor.
     */
    public void startUpdatingVirtInfo() {
        if (updating.get()) {
            return;
        }

        Platform.runLater(() -> {
            updateTile();
        });

        if (getLicenceType() == ModuleLicenseType.BASE) {
            return;
        }

        updating.set(true);

        // The executor is created once; if polling was paused by stopUpdatingVirtInfo, setting
        // updating above is enough to resume, because the task is still scheduled.
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(SERVICE_V_TILE_THREAD_FACTORY);
            Runnable virtUpdateCycle = () -> {
                if (!updating.get()) {
                    return;
                }
                // Skips work while the tile is unloaded; updateVirtInfoList checks this as well.
                if (tileComponent != null)
                    updateVirtInfoList();
            };
            // Zero initial delay, so the first cycle runs at once on the polling thread.
            executor.scheduleWithFixedDelay(virtUpdateCycle, 0, TILE_REFRESH_RATE_IN_SECONDS, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onUnload() throws Exception {
        stopUpdatingVirtInfo();
        tileComponent = null;
    }

    public void stopUpdatingVirtInfo() {
        updating.set(false);
    }

    @Override
    protected void generateReport() {
        JasperReport subreport = null;
        try {
            subreport = ServiceVTileReport.getServiceVTileSubreport();
        } catch (JRException e) {
            log.error(e.getMessage());
        }

        Map<String, Object> parameters = TileReportBase.createBaseReportParameters(getName(), ModuleType.SERVICE_V.toString(), ServiceVTileReport.getReportIconUrl(), subreport);
        JRDataSource dataSource = ServiceVTileReport.getServiceVTileReportDataSource(serviceVTileModelItemList);

        SwingUtilities.invokeLater(() -> {
            try {
                JasperPrint jasperPrint = ServiceVTileReport.getJasperPrint(parameters, dataSource);
                SoapUIProJasperViewer jasperViewer = new SoapUIProJasperViewer(jasperPrint, false);
                jasperViewer.setVisible(true);
                jasperViewer.setFitPageZoomRatio();
            } catch (JRException e) {
                log.error(e.getMessage());
            }
        });

        Analytics.trackAction(ReadyApiActions.GENERATE_REPORT, "TileType", getTileType().toString());
    }


    /**
     * Posted to the JavaFX thread because updateTile can run as part of a refresh cycle.
     */
    private void checkWatermarkVisibility() {
        Platform.runLater(() -> setSampleDataVisible(needShowSampleData()));
    }

    /**
     * Reapplies the background class from the base class to every layer, then enables the toolbar
     * and search only when there is real data. The table keeps its other style classes, so only
     * the two background classes are swapped there.
     */
    private void updateTileStyles() {
        scrollArea.getStyleClass().clear();
        scrollArea.getStyleClass().add(getBackgroundClass());

        tileComponent.getStyleClass().clear();
        tileComponent.getStyleClass().add(getBackgroundClass());

        watermarkAreaOfTile.getStyleClass().clear();
        watermarkAreaOfTile.getStyleClass().add(getBackgroundClass());

        virtTable.getStyleClass().remove("dashboard-sample-data-tile-background");
        virtTable.getStyleClass().remove("dashboard-tile-background");
        virtTable.getStyleClass().add(getBackgroundClass());

        // With sample data or no real rows, the buttons and search are disabled. The search is
        // reset to empty text and All only if no search is pending, so a search the user has just
        // changed is not wiped before it is applied.
        if (needShowSampleData() || hasNoData()) {
            btnStartAll.setStyle(DISABLED_BUTTON_BACKGROUND);
            btnStopAll.setStyle(DISABLED_BUTTON_BACKGROUND);

            btnStartAll.setDisable(true);
            btnStopAll.setDisable(true);
            searchLine.setDisable(true);
            btnStartAll.getStyleClass().remove("clickable-object");
            btnStopAll.getStyleClass().remove("clickable-object");
            searchLine.getStyleClass().remove("clickable-object");
            if (!searchNeedsProcessing.get()) {
                searchField.setText("");
                searchOptions.setValue(SearchOption.All);
            }
            searchNeedsProcessing.set(false);
        } else {
            btnStartAll.setStyle(START_ALL_BUTTON_BACKGROUND);
            btnStopAll.setStyle(STOP_ALL_BUTTON_BACKGROUND);

            btnStartAll.setDisable(false);
            btnStopAll.setDisable(false);
            searchLine.setDisable(false);
            // Each guard stops the style class from being added again on every refresh cycle.
            if (!btnStartAll.getStyleClass().contains("clickable-object")) {
                btnStartAll.getStyleClass().add("clickable-object");
            }
            if (!btnStopAll.getStyleClass().contains("clickable-object")) {
                btnStopAll.getStyleClass().add("clickable-object");
            }
            if (!searchLine.getStyleClass().contains("clickable-object")) {
                searchLine.getStyleClass().add("clickable-object");
            }
        }

    }

    /**
     * Builds the four columns, registers them in the columns map by header text, adds them to the
     * table in the stored order, and saves the order again whenever the user drags columns around.
     */
    private void createColumns(TableView<ServiceVTileModelItem> table) {

        table.getColumns().clear();
        TableColumn<ServiceVTileModelItem, String> virtName = new TableColumn<>(VIRT_NAME_COLUMN);

        virtName.setPrefWidth(120);
        virtName.setMinWidth(80);
        virtName.setCellValueFactory(new PropertyValueFactory<>("virtName"));
        // The name cell keeps its HBox and rebuilds it only when the text changes, so frequent
        // refreshes do not recreate nodes for unchanged names.
        virtName.setCellFactory(column -> {
            return new TableCell<>() {
                HBox cellItem = null;

                @Override
                protected void updateItem(String item, boolean empty) {
                    if (item != null) {
                        if (cellItem == null || !((Label) cellItem.getChildren().get(0)).getText().equals(item)) {
                            HBox hb = new HBox();
                            hb.setAlignment(Pos.CENTER_LEFT);
                            setTooltip(new Tooltip(item));
                            Label name = new Label(item);
                            name.setId("virtName");
                            // Only rows that report isOpenAvailable get the hyperlink style and
                            // the click handler; the row is looked up again at click time because
                            // cells are reused across rows.
                            if (getTableView().getItems().get(getIndex()).isOpenAvailable()) {
                                name.getStyleClass().add("virt-name-hyperlink");
                                name.setCursor(Cursor.HAND);
                                name.setOnMouseClicked(event -> {
                                    if (event.getButton() == MouseButton.PRIMARY) {
                                        ServiceVTileModelItem modelItem = getTableView().getItems().get(getIndex());
                                        modelItem.openItem();
                                    }
                                });
                            }
                            hb.getChildren().add(name);
                            cellItem = hb;
                        }
                        setGraphic(cellItem);
                    } else {
                        setTooltip(null);
                        setGraphic(null);
                        cellItem = null;
                    }
                }
            };
        });
        columns.put(VIRT_NAME_COLUMN, virtName);

        virtStatusColumn = new TableColumn<>(STATUS_COLUMN);
        virtStatusColumn.setSortable(true);
        // Orders by the status prefix only, so running rows come before stopped ones in ascending
        // order, and any comparison involving a waiting row counts as equal.
        virtStatusColumn.setComparator((o1, o2) -> {
            Character o1prefix = o1.charAt(0);
            Character o2prefix = o2.charAt(0);

            if (o1prefix.equals(PREFIX_WAIT) || o2prefix.equals(PREFIX_WAIT)) {
                return 0;
            }

            return o1prefix.compareTo(o2prefix);
        });

        virtStatusColumn.setMinWidth(85);
        // The statusNewStyle value is a prefix character followed by the text the button shows.
        virtStatusColumn.setCellValueFactory(new PropertyValueFactory<>("statusNewStyle"));

        virtStatusColumn.setCellFactory(column -> {

            // The status cell reuses one button per cell: a running row shows the stop icon and a
            // stopped row the play icon, so a click toggles the state. A waiting row shows the
            // spinner and loses the clickable style.
            return new TableCell<>() {
                Button buttonStatus = null;
                private final String statusId = "virtStatus_%s";

                // Lazily creates the button and installs it as the cell graphic once; later calls
                // return the same button.
                private Button createStatusButton() {
                    if (buttonStatus == null) {
                        buttonStatus = new Button();
                        buttonStatus.setId("virtStatus");
                        buttonStatus.getStyleClass().add("virt-time-button");
                        setGraphic(buttonStatus);
                    }
                    return buttonStatus;
                }

                // Adds or removes the clickable style class only when it needs to change, so the
                // class is never listed twice.
                private void setClickableAttribute(Boolean clickable) {

                    int index = buttonStatus.getStyleClass().indexOf("clickable-object");

                    if (index < 0 && clickable) {
                        buttonStatus.getStyleClass().add("clickable-object");
                    } else if (index >= 0 && !clickable) {
                        buttonStatus.getStyleClass().remove("clickable-object");
                    }
                }

                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);

                    if (item != null) {
                        Button btn = createStatusButton();

                        switch (item.charAt(0)) {
                            case PREFIX_RUN:
                                btn.setId(String.format(statusId, "run"));
                                btn.setGraphic(new ImageView(JavaFXUtils.createFxIcon(STOP_ICON_NAME)));
                                setClickableAttribute(true);
                                break;
                            case PREFIX_STOP:
                                btn.setId(String.format(statusId, "stop"));
                                btn.setGraphic(new ImageView(JavaFXUtils.createFxIcon(PLAY_ICON_NAME)));
                                setClickableAttribute(true);
                                break;
                            case PREFIX_WAIT:
                                btn.setId(String.format(statusId, "wait"));
                                btn.setGraphic(new ImageView(JavaFXUtils.createFxIcon(WAIT_ICON_NAME)));
                                setClickableAttribute(false);
                        }

                        // Drops the prefix character; for example "R00:30:45" is shown as
                        // "00:30:45".
                        StringBuilder sb = new StringBuilder(item);
                        sb.deleteCharAt(0);
                        btn.setText(sb.toString());

                        // The handler is replaced on every update; it reads the row's live status
                        // at click time, and waiting rows fall through the switch without action.
                        // Focus goes back to the table after the click.
                        btn.setOnMouseClicked(event -> {
                            if (event.getButton() != MouseButton.PRIMARY)
                                return;

                            ServiceVTileModelItem modelItem = getTableView().getItems().get(getIndex());
                            switch (modelItem.getStatus()) {
                                case RUNNING:
                                    stopVirt(modelItem);
                                    break;
                                case STOPPED:
                                    startVirt(modelItem);
                                    break;
                            }
                            table.requestFocus();
                        });
                    } else {
                        // Empty rows lose their button, so a reused cell builds a new one when it
                        // gets data again.
                        setGraphic(null);
                        buttonStatus = null;
                    }
                }
            };

        });

        columns.put(STATUS_COLUMN, virtStatusColumn);

        TableColumn<ServiceVTileModelItem, String> virtServerName = new TableColumn<>(LOCATION_COLUMN);
        virtServerName.setPrefWidth(130);
        virtServerName.setMinWidth(90);
        virtServerName.setCellValueFactory(new PropertyValueFactory<>("location"));
        virtServerName.setCellFactory(column -> {
            return new TableCell<ServiceVTileModelItem, String>() {
                @Override
                protected void updateItem(String item, boolean empty) {

                    if (item != null) {
                        HBox hb = new HBox();
                        hb.setAlignment(Pos.CENTER_LEFT);
                        setTooltip(new Tooltip(item));
                        Label name = new Label(item);
                        name.setStyle("-fx-text-fill: -axm-theme-default-text;");
                        name.setId("virtLocation");
                        hb.getChildren().add(name);
                        setGraphic(hb);
                    } else {
                        setTooltip(null);
                        setGraphic(null);
                    }
                }
            };
        });
        columns.put(LOCATION_COLUMN, virtServerName);

        TableColumn<ServiceVTileModelItem, String> virtPort = new TableColumn<>(PORT_COLUMN);
        virtPort.setPrefWidth(70);
        virtPort.setMinWidth(50);
        virtPort.setCellValueFactory(new PropertyValueFactory<>("port"));
        // Ports use an editable text-field cell; see PortEditorTableCell.
        virtPort.setCellFactory(forTableColumnEx());
        columns.put(PORT_COLUMN, virtPort);

        // Must run before the listener below is attached, so adding the initial columns is not
        // treated as a user reorder.
        updateTableSettings(table);
        // Dragging a column makes JavaFX replace the columns list. Each header at position i is
        // then written to the stored column array at i, and the config is saved.
        table.getColumns().addListener((ListChangeListener) (change) -> {
            change.next();
            if (change.wasReplaced()) {
                ObservableList<TableColumn> newList = change.getList();
                ColumnListConfig columnsConfig = getColumnsConfig();
                for (int i = 0; i < newList.size(); i++) {
                    String columnName = newList.get(i).getText();
                    String configName = columnsConfig.getColumnArray(i);
                    if (!StringUtils.equals(columnName, configName)) {
                        columnsConfig.setColumnArray(i, columnName);
                    }
                }
                updateTileConfig();
            }
        });
    }

    /**
     * Adds columns in the order stored in the settings. Stored names with no matching column
     * trigger a rebuild of the settings from the columns already placed. Columns not yet placed
     * are then appended to both table and settings. With no stored settings, the default config is
     * built from an empty table, so all four columns are appended in insertion order.
     */
    private void updateTableSettings(TableView<ServiceVTileModelItem> table) {
        ServiceVTileSettingsConfig settingsConfig = (ServiceVTileSettingsConfig) getSettingsConfig();

        // At this point the table has no columns yet (createColumns cleared them), so the default
        // config starts with an empty column list.
        if (!settingsConfig.isSetTableSettings()) {
            settingsConfig = createDefaultConfig(table);
        }

        Set<String> columnKeys = columns.keySet();
        List<String> columnNames = getColumnList();

        boolean rewriteSettings = false;
        for (String columnName : columnNames) {
            TableColumn column = columns.get(columnName);
            if (column == null || !columnKeys.contains(columnName)) {
                rewriteSettings = true;
                continue;
            }
            table.getColumns().add(column);
            columnKeys.remove(columnName);
        }

        // A stored name that no longer matches any header, for example after a message text
        // changes, resets the settings to the columns placed so far.
        if (rewriteSettings) {
            settingsConfig = createDefaultConfig(table);
        }

        ColumnListConfig columnsSettings = settingsConfig.getTableSettings();
        if (!columnKeys.isEmpty()) {
            columnKeys.stream().forEach(key -> {
                columnsSettings.addColumn(key);
                table.getColumns().add(columns.get(key));
            });
        }
        // Saves the tile config so the column list written above is persisted.
        updateTileConfig();
    }

    /**
     * Refills the sample list with six fixed rows mixing local and remote locations and both
     * states. Each is created with the fake flag, which keeps start/stop actions and polling
     * updates away from them.
     */
    private void prepareFakeData() {
        fakeModelItemList.clear();
        class FakeDataItem {
            private String fakeName;
            private String fakeLocation;
            private VirtTileItemStatus fakeStatus;
            private String fakeRunTime;
            private String fakePort;

            private FakeDataItem(String fakeName, String fakeLocation, VirtTileItemStatus fakeStatus, String fakeRunTime, String fakePort) {
                this.fakeName = fakeName;
                this.fakeLocation = fakeLocation;
                this.fakeStatus = fakeStatus;
                this.fakeRunTime = fakeRunTime;
                this.fakePort = fakePort;
            }
        }
        List<FakeDataItem> fakeItems = new ArrayList<>(Arrays.asList(
                new FakeDataItem("Virt 1", "Local", VirtTileItemStatus.STOPPED, "10:00:45", "8880"),
                new FakeDataItem("Virt 2", "Virtserver", VirtTileItemStatus.RUNNING, "00:30:45", "8080"),
                new FakeDataItem("Virt 3", "Virtserver", VirtTileItemStatus.STOPPED, "01:30:45", "8723"),
                new FakeDataItem("Virt 4", "Local", VirtTileItemStatus.RUNNING, "00:10:45", "9099"),
                new FakeDataItem("Virt 5", "Local", VirtTileItemStatus.RUNNING, "00:0:06", "63887"),
                new FakeDataItem("Virt 6", "Virtserver", VirtTileItemStatus.STOPPED, "1d 01:24:18", "25052")));
        for (FakeDataItem fakeData : fakeItems) {
            // Sample rows have no project and no deployment id, so isLocalVirt never treats them
            // as local.
            ServiceVTileModelItem fakeItem = new ServiceVTileModelItem(null, fakeData.fakeName, fakeData.fakeLocation, null, true);
            fakeItem.setStatus(fakeData.fakeStatus);
            fakeItem.setRunTime(fakeData.fakeRunTime);
            fakeItem.setPort(fakeData.fakePort);

            fakeModelItemList.add(fakeItem);
        }
    }

    private boolean isVirtStopped(ServiceVTileModelItem virtInfo) {
        if (virtInfo.getStatus() == VirtTileItemStatus.STOPPED) {
            return true;
        }
        return false;
    }

    /**
     * Applies a new port to the first mock service in the project with the same name. Only
     * TCP-based mock services are changed, and only when the port passes the validator.
     */
    private void setPortForLocalVirt(Project project, String virtName, String newPort) {
        Optional<GenericMockService> matchingMock = project.getAllMockServices().values().stream().filter(item -> item.getName().equals(virtName)).findFirst();
        matchingMock.ifPresent(mock -> {
            if (mock instanceof TcpMockService && Validators.validPort(newPort)) {
                ((TcpMockService) mock).setPort(Integer.parseInt(newPort));
            }
        });
    }

    /**
     * Remote virts are identified by server URL, virt name and deployment id.
     */
    private void setPortForRemoteVirt(String url, String virtName, String deploymentID, String newPort) {
        VirtRunnerRegistry.setPortForRemoteVirt(url, virtName, deploymentID, newPort);
    }

    /**
     * A row is local when it has a project and its location equals the project name ignoring case;
     * getOrCreateVirtInfo stores the project name as location for every "localhost" virt, which is
     * what makes this match.
     */
    private boolean isLocalVirt(ServiceVTileModelItem virtInfo) {
        if (virtInfo.getProject() != null && virtInfo.getProject().getName().equalsIgnoreCase(virtInfo.getLocation())) {
            return true;
        }
        return false;
    }

    /**
     * Acts only on stopped rows. It shows the waiting state at once, then starts the virt on the
     * shared thread pool. On failure the error dialog is shown; otherwise the row leaves the
     * waiting state when a later refresh applies the polled status through updateVirtInfo.
     */
    final void startVirt(ServiceVTileModelItem virtInfo) {
        if (virtInfo.getStatus() != VirtTileItemStatus.STOPPED) {
            return;
        }
        Platform.runLater(() -> virtInfo.setStatus(VirtTileItemStatus.WAITING_RUN));
        ThreadPools.getThreadPool().submit(() -> {
            String result = startVirtSilent(virtInfo);
            if (!StringUtils.isBlank(result)) {
                showErrorReport(messages.get("ServiceVTile.Error.ErrorReport.OnStart", "virtual service"), new ArrayList<>(Collections.singletonList(result)));
            }
            // Re-sorts on the JavaFX thread so a status-sorted table reflects the change.
            Platform.runLater(this::sortByStatusIfNeeded);

        });
    }

    /**
     * Mirror of startVirt for running rows: shows the waiting state, stops the virt in the
     * background and reports any error.
     */
    final void stopVirt(ServiceVTileModelItem virtInfo) {
        if (virtInfo.getStatus() != VirtTileItemStatus.RUNNING) {
            return;
        }
        Platform.runLater(() -> virtInfo.setStatus(VirtTileItemStatus.WAITING_STOP));
        ThreadPools.getThreadPool().submit(() -> {
            String result = stopVirtSilent(virtInfo);
            if (!StringUtils.isBlank(result)) {
                showErrorReport(messages.get("ServiceVTile.Error.ErrorReport.OnStop", "virtual service"), new ArrayList<>(Collections.singletonList(result)));
            }
            Platform.runLater(this::sortByStatusIfNeeded);
        });
    }

    /**
     * Returns null on success or a formatted error item. A non-blank result from the registry is
     * rethrown so that registry messages and thrown exceptions share one catch, where a blank
     * message falls back to a generic start error.
     */
    private String startVirtSilent(ServiceVTileModelItem item) {
        String result = null;
        try {
            if (isLocalVirt(item)) {
                result = VirtRunnerRegistry.runLocalVirt(item.getVirtName(), (WsdlProject) item.getProject());
            } else {
                result = VirtRunnerRegistry.runRemoteVirt(item.getVirtName(), item.getLocation(), item.getDeploymentId());
            }
            if (!StringUtils.isBlank(result)) {
                throw new Exception(result);
            }
        } catch (Exception e) {
            log.debug(messages.get("ServiceVTile.Log.Error.OnStart", "virtual service", item.getVirtName()) + e.getMessage());
            result = messages.get("ServiceVTile.Error.ErrorReport.Item", "Virtual Service", item.getVirtName() + "<br>", StringUtils.isBlank(e.getMessage()) ? messages.get("ServiceVTile.Error.OnStart", "virtual service") : e.getMessage());
        }
        return result;
    }

    /**
     * Same pattern as startVirtSilent for stopping: null on success, otherwise a formatted error
     * item.
     */
    private String stopVirtSilent(ServiceVTileModelItem item) {
        String result = null;
        try {
            if (isLocalVirt(item)) {
                result = VirtRunnerRegistry.stopLocalVirt(item.getVirtName(), (WsdlProject) item.getProject());
            } else {
                result = VirtRunnerRegistry.stopRemoteVirt(item.getVirtName(), item.getLocation(), item.getDeploymentId());
            }
            if (!StringUtils.isBlank(result)) {
                throw new Exception(result);
            }
        } catch (Exception e) {
            log.debug(messages.get("ServiceVTile.Log.Error.OnStop", "virtual service", item.getVirtName()) + e.getMessage());
            result = (messages.get("ServiceVTile.Error.ErrorReport.Item", "Virtual Service", item.getVirtName() + "<br>", StringUtils.isBlank(e.getMessage()) ? messages.get("ServiceVTile.Error.OnStop", "virtual service") : e.getMessage()));
        }
        return result;
    }

    /**
     * Works on a snapshot taken under the list lock, so refresh cycles may change the table while
     * the background loop runs. Each non-sample, non-running row is started in turn, and its final
     * state is set from the result without waiting for the next poll; all errors are shown
     * together in one dialog.
     */
    private void startAllVirts() {
        List<String> errorList = new ArrayList<>();
        List<ServiceVTileModelItem> itemListSnapshot = new ArrayList<>();
        synchronized (serviceVTileModelItemList) {
            itemListSnapshot.addAll(serviceVTileModelItemList);
        }
        ThreadPools.getThreadPool().submit(() -> {
            for (ServiceVTileModelItem item : itemListSnapshot) {
                // Locks the row while reading its flags; other readers such as the search filters
                // lock rows the same way.
                synchronized (item) {
                    if (item.isFakeData()) {
                        continue;
                    } else if (item.getStatus() == VirtTileItemStatus.RUNNING) {
                        continue;
                    }
                }

                Platform.runLater(() -> item.setStatus(VirtTileItemStatus.WAITING_RUN));
                String result = startVirtSilent(item);
                if (!StringUtils.isBlank(result)) {
                    errorList.add(result);
                    Platform.runLater(() -> item.setStatus(VirtTileItemStatus.STOPPED));
                } else {
                    Platform.runLater(() -> item.setStatus(VirtTileItemStatus.RUNNING));
                }
            }
            showErrorReport(messages.get("ServiceVTile.Error.ErrorReport.OnStart", "virtual service"), errorList);
            Platform.runLater(this::sortByStatusIfNeeded);
        });
    }

    /**
     * Mirror of startAllVirts: stops each running, non-sample row in the snapshot one by one and
     * gathers errors into one dialog.
     */
    private void stopAllVirts() {
        List<String> errorList = new ArrayList<>();
        List<ServiceVTileModelItem> itemListSnapshot = new ArrayList<>();
        synchronized (serviceVTileModelItemList) {
            itemListSnapshot.addAll(serviceVTileModelItemList);
        }
        ThreadPools.getThreadPool().submit(() -> {
            for (ServiceVTileModelItem item : itemListSnapshot) {
                synchronized (item) {
                    if (item.isFakeData()) {
                        continue;
                    } else if (item.getStatus() != VirtTileItemStatus.RUNNING) {
                        continue;
                    }
                }

                Platform.runLater(() -> item.setStatus(VirtTileItemStatus.WAITING_STOP));
                String result = stopVirtSilent(item);
                if (!StringUtils.isBlank(result)) {
                    errorList.add(result);
                    Platform.runLater(() -> item.setStatus(VirtTileItemStatus.RUNNING));
                } else {
                    Platform.runLater(() -> item.setStatus(VirtTileItemStatus.STOPPED));
                }
            }
            showErrorReport(messages.get("ServiceVTile.Error.ErrorReport.OnStop", "virtual service"), errorList);
            Platform.runLater(this::sortByStatusIfNeeded);
        });
    }

    /**
     * Re-sorts only when the status column is part of the table's sort order; otherwise the row
     * order is left alone.
     */
    private void sortByStatusIfNeeded() {
        if (virtTable.getSortOrder().contains(virtStatusColumn)) {
            virtTable.sort();
        }
    }

    /**
     * Builds one HTML message from the title and numbered errors, for example two errors give
     * "title<br>1) e1<br>2) e2<br>". The text is built before the list is cleared, so clearing it
     * does not change the dialog; an empty list shows nothing.
     */
    private void showErrorReport(String title, List<String> errorsList) {
        if (errorsList.size() > 0) {
            StringBuilder message = new StringBuilder();
            message.append(title + "<br>");
            for (int i = 0; i < errorsList.size(); i++) {
                message.append((i + 1) + ") " + errorsList.get(i) + "<br>");
            }

            SwingUtilities.invokeLater(() -> UISupport.showErrorMessage(message.toString()));
            errorsList.clear();
        }
    }

    /**
     * Copies polled state into a row and marks it updated so the sweep in updateVirtInfoList keeps
     * it. Sample rows are only marked, never changed. A status change sets virtStatusHasChanged so
     * the final pass re-sorts by status.
     */
    private void updateVirtInfo(VirtSummaryInfo info, ServiceVTileModelItem virt) {
        if (!virt.isFakeData()) {
            VirtTileItemStatus newStatus = info.isRunning() ? VirtTileItemStatus.RUNNING : VirtTileItemStatus.STOPPED;
            if (newStatus != virt.getStatus()) {
                virtStatusHasChanged.set(true);
            }
            virt.setStatus(newStatus);
            String virtPort = info.getPort();
            // JMS virts and virts with port -1 or no port all show "--", which the port cell
            // renders read-only.
            if (virtPort == null || virtPort.equals(PORT_JMS) || virtPort.equals(PORT_NOT_SPECIFIED)) {
                virt.setPort(PORT_IS_ABSENT);
            } else {
                virt.setPort(virtPort);
            }
            virt.setRunTime(info.getRunningTime());
        }
        virt.setUpdated(true);
    }

    /**
     * Finds a row by project identity, virt name and deployment id (null-safe). For "localhost"
     * URLs the stored location is compared with the project name, otherwise with the URL, both
     * ignoring case. Returns null when nothing matches.
     */
    private ServiceVTileModelItem getVirtInfo(Project project, String virtName, String location, String deploymentId) {
        synchronized (serviceVTileModelItemList) {
            for (ServiceVTileModelItem info : serviceVTileModelItemList) {
                if (info.getProject() == project && StringUtils.equals(info.getVirtName(), virtName) && StringUtils.equals(info.getDeploymentId(), deploymentId))
                    if (location.equalsIgnoreCase("localhost")) {
                        if (info.getLocation().equalsIgnoreCase(project.getName())) {
                            return info;
                        }
                    } else {
                        if (info.getLocation().equalsIgnoreCase(location)) {
                            return info;
                        }
                    }
            }
            return null;
        }
    }

    /**
     * Returns the existing row or adds a new one. Local virts store the project name as location,
     * so later lookups and isLocalVirt recognise them. Called on the JavaFX thread from the posted
     * refresh updates.
     */
    private ServiceVTileModelItem getOrCreateVirtInfo(Project project, String virtName, String location, String deploymentId) {
        ServiceVTileModelItem modelItem = getVirtInfo(project, virtName, location, deploymentId);
        if (modelItem == null) {
            if (location.equalsIgnoreCase("localhost")) {
                modelItem = new ServiceVTileModelItem(project, virtName, project.getName(), deploymentId);
            } else {
                modelItem = new ServiceVTileModelItem(project, virtName, location, deploymentId);
            }
            synchronized (serviceVTileModelItemList) {
                serviceVTileModelItemList.add(modelItem);
            }
        }
        return modelItem;
    }

    /**
     * Local virts carry no deployment id, so the lookup matches rows whose id is null.
     */
    private ServiceVTileModelItem getOrCreateVirtInfo(Project project, String virtName, String location) {
        return getOrCreateVirtInfo(project, virtName, location, null);
    }

    /**
     * Project-configured and auto-discovered remote virts are only polled when a valid ServiceV
     * license is present.
     */
    private boolean isRemoteVirtDataAvailableByLicense() {
        return StaticLicenseFacade.isValidLicensePresent(LicensedModule.ServiceV);
    }

    /**
     * Clears the updated flag on every row except the one being edited, so a row with focus in its
     * port field survives the sweep even when the poll does not report it.
     */
    private void resetModelItemUpdate(List<ServiceVTileModelItem> modelItemList) {
        synchronized (editedModelItem) {
            modelItemList.forEach(modelItem -> {
                if (editedModelItem.get() == null || !editedModelItem.get().equals(modelItem)) {
                    modelItem.setUpdated(false);
                }
            });
        }
    }

    /**
     * The table's scroll bar node exists only after the skin is built, so the lookup can return
     * null early on. Opacity hides the bar without changing the layout.
     */
    private void setVerticalScrollVisible(Boolean visible) {
        Node scroll = virtTable.lookup(".scroll-bar:vertical");
        if (scroll != null)
            scroll.setOpacity(visible ? 1 : 0);
    }

    /**
     * Builds the sample rows on first use, then adds them to the table (marked updated so the
     * sweep keeps them) when sample data should show, or removes them otherwise. indexOf keeps
     * each sample row from being added twice.
     */
    private void updateOrAddFakeData() {
        if (fakeModelItemList.size() == 0) {
            prepareFakeData();
        }
        if (needShowSampleData()) {
            sampleDataText.setVisible(true);
            setVerticalScrollVisible(false);
            Platform.runLater(this::updateLeftToolBar);
            fakeModelItemList.forEach(item -> item.setUpdated(true));

            synchronized (serviceVTileModelItemList) {
                fakeModelItemList.forEach(item -> {
                    if (serviceVTileModelItemList.indexOf(item) < 0) {
                        serviceVTileModelItemList.add(item);
                    }
                });
            }

        } else {
            sampleDataText.setVisible(false);
            setVerticalScrollVisible(true);
            synchronized (serviceVTileModelItemList) {
                serviceVTileModelItemList.removeAll(fakeModelItemList);
            }
        }
    }

    @Override
    protected boolean hasNoData() {
        if (getRealVirtsCount() == 0) {
            return true;
        }
        return false;
    }

    private long getRealVirtsCount() {
        long result;
        synchronized (serviceVTileModelItemList) {
            result = serviceVTileModelItemList.stream().filter(item -> item != null && !item.isFakeData() && item.isUpdated()).count();
        }
        return result;
    }

    /**
     * One refresh cycle on the polling thread. It marks rows stale, reads local virts for every
     * project that has mock services, then licensed remote and auto-discovered virts, and posts
     * each row update to the JavaFX thread. A final posted pass runs after all of them, because
     * Platform.runLater runs runnables in the order they were posted. Synchronized, so overlapping
     * calls run one after the other.
     */
    private synchronized void updateVirtInfoList() {
        if (tileComponent == null) {
            return;
        }
        int oldVirtsCount;
        synchronized (editedModelItem) {
            synchronized (serviceVTileModelItemList) {
                // The size before this cycle's additions; the final pass compares against it to
                // decide whether new rows arrived.
                oldVirtsCount = serviceVTileModelItemList.size();
                resetModelItemUpdate(serviceVTileModelItemList);
            }
        }

        List<Project> projectsWithVirts = new ArrayList<>();
        workspace.getProjectList().stream().filter(project -> project.getAllMockServices().size() > 0).forEach(projectsWithVirts::add);
        //Add local virts (not marked as 'auto-discovered') for all projects that include them
        HashSet<String> urlsFromProjectList = new HashSet<>();
        projectsWithVirts.forEach(project -> {
            for (VirtServerConfig serverConfig : ((WsdlProject) project).getConfig().getVirtServerList()) {
                urlsFromProjectList.add(serverConfig.getUrl());
            }

            List<VirtSummaryInfo> localVirts = VirtRunnerRegistry.getLocalVirts((WsdlProject) project);
            if (localVirts != null) {
                for (VirtSummaryInfo local : localVirts) {
                    // Each local virt is applied on the JavaFX thread, where the row list backs
                    // the table; the lambda captures the current loop value.
                    Platform.runLater(() -> updateVirtInfo(local, getOrCreateVirtInfo(project, local.getVirtName(), local.getUrl())));
                }
            }
        });

        //Add virts (both local and remote) configured in every project
        if (isRemoteVirtDataAvailableByLicense()) {
            Map<Project, List<VirtSummaryInfo>> remoteVirts = VirtRunnerRegistry.getProjectRelatedRemoteVirts(projectsWithVirts);
            if (remoteVirts != null) {
                remoteVirts.keySet().forEach(project -> {
                    for (VirtSummaryInfo remote : remoteVirts.get(project)) {
                        Platform.runLater(() -> updateVirtInfo(remote, getOrCreateVirtInfo(project, remote.getVirtName(), remote.getUrl(), remote.getDeploymentId())));
                    }
                });
            }
        }

        //Add (auto-discovered) remote virts if they do not match any project-based virt by address
        if (isRemoteVirtDataAvailableByLicense()) {
            // Auto-discovered virts whose URL matches a configured virt server are dropped, since
            // the project pass above already covers those servers.
            List<VirtSummaryInfo> allRemoteVirts = VirtRunnerRegistry.getAutoDiscoveredRemoteVirts();
            if (allRemoteVirts != null) {
                //Remove duplicated data
                List<VirtSummaryInfo> duplicated = new ArrayList<>();
                for (VirtSummaryInfo remoteVirt : allRemoteVirts) {
                    if (urlsFromProjectList.contains(remoteVirt.getUrl())) {
                        duplicated.add(remoteVirt);
                    }
                }

                allRemoteVirts.removeAll(duplicated);

                for (VirtSummaryInfo remoteVirt : allRemoteVirts) {
                    // Auto-discovered virts belong to no project, so their rows have a null
                    // project and count as remote.
                    Platform.runLater(() -> updateVirtInfo(remoteVirt, getOrCreateVirtInfo(null, remoteVirt.getVirtName(), remoteVirt.getUrl(), remoteVirt.getDeploymentId())));
                }
            }
        }
        // Runs after every update posted above. It refreshes the tile, removes rows no update
        // touched, applies the search filter, and sorts unless a port is being edited.
        Platform.runLater(() -> {
            updateTile();
            List<ServiceVTileModelItem> tmpList = new ArrayList<>();
            synchronized (serviceVTileModelItemList) {
                for (ServiceVTileModelItem virtInfo : serviceVTileModelItemList) {
                    if (!virtInfo.isUpdated()) {
                        tmpList.add(virtInfo);
                    }
                }
            }

            boolean needSorting;
            synchronized (serviceVTileModelItemList) {
                // For example, with 3 rows before the cycle and 4 now, or with one stale row
                // removed, the table gets a full sort; otherwise it is re-sorted only when a
                // status changed.
                needSorting = serviceVTileModelItemList.size() > oldVirtsCount || tmpList.size() > 0;
                serviceVTileModelItemList.removeAll(tmpList);
            }
            // Filtering removes non-matching rows from the backing list; the next cycle re-creates
            // them through getOrCreateVirtInfo, and the larger size then triggers a sort.
            searchProvider.filterVirts(serviceVTileModelItemList);
            synchronized (editedModelItem) {
                // While a port field has focus the table is not sorted, so the edited row keeps
                // its place.
                if (editedModelItem.get() == null) {
                    if (needSorting || searchNeedsProcessing.get()) {
                        virtTable.sort();
                    } else if (virtStatusHasChanged.get()) {
                        sortByStatusIfNeeded();
                        virtStatusHasChanged.set(false);
                    }
                }
            }
            // Cleared after sorting, which also hides the search spinner.
            searchNeedsProcessing.set(false);
        });
    }

    /**
     * Does nothing until the component exists. Sample data is settled first, because the later
     * style pass reads needShowSampleData and hasNoData.
     */
    private void updateTile() {
        if (tileComponent != null) {
            updateOrAddFakeData();
            checkWatermarkVisibility();
            updateTileStyles();
            updateLeftToolBar();
        }
    }


    /**
     * Gives every port cell its own editor cell instance.
     */
    private Callback<TableColumn<ServiceVTileModelItem, String>, TableCell<ServiceVTileModelItem, String>> forTableColumnEx() {
        return column -> new PortEditorTableCell();
    }

    /**
     * Creates and attaches an empty settings element the first time it is read, so later callers
     * always get a settings object.
     */
    @Override
    public XmlObject getSettingsConfig() {
        DashboardTileConfig config = getConfig();
        XmlObject settings = (XmlObject) config.getSettings();
        if (settings == null) {
            settings = ServiceVTileSettingsConfig.Factory.newInstance();
            config.setSettings(settings);
        }
        return settings;
    }

    /**
     * Creates and attaches the search settings element on first access, so text and option changes
     * always have somewhere to be stored.
     */
    private SearchSettingsConfig getSearchSettings() {
        ServiceVTileSettingsConfig config = (ServiceVTileSettingsConfig) getSettingsConfig();

        SearchSettingsConfig searchSettings;
        if (config.isSetSearchSettings()) {
            searchSettings = config.getSearchSettings();
        } else {
            searchSettings = SearchSettingsConfig.Factory.newInstance();
            config.setSearchSettings(searchSettings);
        }

        return searchSettings;
    }

    private List<String> getColumnList() {
        return getColumnsConfig().getColumnList();
    }

    /**
     * Returns the stored table settings without creating them; updateTableSettings checks
     * isSetTableSettings before relying on this.
     */
    private ColumnListConfig getColumnsConfig() {
        ServiceVTileSettingsConfig config = (ServiceVTileSettingsConfig) getSettingsConfig();
        return config.getTableSettings();
    }

    /**
     * Removes every child element of the settings node, then writes a fresh column list from the
     * headers currently in the table, in table order.
     */
    private ServiceVTileSettingsConfig createDefaultConfig(TableView<ServiceVTileModelItem> table) {
        ServiceVTileSettingsConfig settingsConfig = (ServiceVTileSettingsConfig) getSettingsConfig();
        org.w3c.dom.Node settingNode = settingsConfig.getDomNode();
        while (settingNode.hasChildNodes()) {
            settingNode.removeChild(settingNode.getFirstChild());
        }

        ColumnListConfig columnListConfig = settingsConfig.addNewTableSettings();
        table.getColumns().stream().forEach(column -> columnListConfig.addColumn(column.getText()));
        return settingsConfig;
    }

    @Override
    protected void createProject() {
        // Runs the quick-create action for a virtual service from the tile's create prompt.
        performQuickStartAction(new QuickCreateVirtAction());
    }

    @Override
    protected ModuleType getModuleType() {
        return ModuleType.SERVICE_V;
    }

    @Override
    protected Optional<TileDescription> getAboutDescription() {
        return Optional.of(new TileDescription(ABOUT_TILE, HELP_URL));
    }

    @Override
    protected String getCreateTestText() {
        return messages.get("ServiceVTile.SampleData.CreateTest");
    }

    @Override
    public Optional<String> getSampleDataDialogLabelTextCreateModelItem() {
        return Optional.of(messages.get("ServiceVTile.SampleData.Dialog.Label.Create"));
    }

    /**
     * Holds the current search text and option and narrows the row list in place during each
     * refresh's final pass.
     */
    private class VirtSearchProvider {
        private String searchString = null;
        private SearchOption searchOption = SearchOption.All;

        VirtSearchProvider() {
        }

        /**
         * Does nothing when the text is blank and the option is All or Location. Otherwise it
         * replaces the list contents with the matches: Location matches locations only, Running
         * and Stopped filter by status, and All unions name, location and port matches.
         */
        public void filterVirts(List<ServiceVTileModelItem> virts) {

            if (!StringUtils.isNotBlank(searchString) && !searchOption.equals(SearchOption.Running) && !searchOption.equals(SearchOption.Stopped)) {
                return;
            }

            List<ServiceVTileModelItem> list;

            switch (searchOption) {
                case Location:
                    list = searchInLocations(virts);
                    break;
                case Running:
                    list = getAllRunning(virts);
                    break;
                case Stopped:
                    list = getAllStopped(virts);
                    break;
                default:
                    list = searchInAllCategories(virts);
                    break;
            }

            if (list != virts) {
                virts.clear();
                virts.addAll(list);
            }
        }

        private List<ServiceVTileModelItem> getAllRunning(List<ServiceVTileModelItem> virts) {
            return virts.stream().filter(virt -> {
                synchronized (virt) {
                    return virt.getStatus().equals(VirtTileItemStatus.RUNNING);
                }
            }).collect(Collectors.toList());
        }

        private List<ServiceVTileModelItem> getAllStopped(List<ServiceVTileModelItem> virts) {
            return virts.stream().filter(virt -> {
                synchronized (virt) {
                    return virt.getStatus().equals(VirtTileItemStatus.STOPPED);
                }
            }).collect(Collectors.toList());
        }

        /**
         * Union of the three searches with duplicates removed. Name matches come first, then
         * location matches not already found, then port matches; for example "80" finds any row
         * whose name, location or port contains "80".
         */
        private List<ServiceVTileModelItem> searchInAllCategories(List<ServiceVTileModelItem> virts) {
            return Stream.of(
                    searchInNames(virts),
                    searchInLocations(virts),
                    searchInPorts(virts))
                    .flatMap(List::stream)
                    .distinct()
                    .collect(Collectors.toList());
        }

        /**
         * Case-insensitive substring match; a null name does not match.
         */
        private List<ServiceVTileModelItem> searchInNames(List<ServiceVTileModelItem> virts) {
            return virts.stream().filter(virt -> {
                synchronized (virt) {
                    return StringUtils.containsIgnoreCase(virt.getVirtName(), searchString);
                }
            }).collect(Collectors.toList());
        }

        private List<ServiceVTileModelItem> searchInLocations(List<ServiceVTileModelItem> virts) {
            return virts.stream().filter(virt -> {
                synchronized (virt) {
                    return StringUtils.containsIgnoreCase(virt.getLocation(), searchString);
                }
            }).collect(Collectors.toList());
        }

        private List<ServiceVTileModelItem> searchInPorts(List<ServiceVTileModelItem> virts) {
            return virts.stream().filter(virt -> {
                synchronized (virt) {
                    return StringUtils.containsIgnoreCase(virt.getPort(), searchString);
                }
            }).collect(Collectors.toList());
        }

        public void setSearchOption(SearchOption searchOption) {
            this.searchOption = searchOption;
        }

        public void setSearchString(String searchString) {
            this.searchString = searchString;
        }
    }

    /**
     * The name field is both the display text and the value stored in the search settings, and the
     * restore step matches against it.
     */
    enum SearchOption {
        All("All"),
        Location("Location"),
        Running("Running"),
        Stopped("Stopped");

        String name;

        SearchOption(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }

    }

    /**
     * Editable port cell. Only stopped rows can be edited. A commit happens on Enter or when focus
     * leaves with changed text, and the new port is applied to the local mock service or the
     * remote server. The cell attaches listeners to its row and detaches them when it is emptied
     * or rebuilt.
     */
    private class PortEditorTableCell extends TableCell<ServiceVTileModelItem, String> {
        private final MessageSupport messages = MessageSupport.getMessages(PortEditorTableCell.class);
        private TextField textField;
        private ServiceVTileModelItem modelItem;
        private ChangeListener<Boolean> focusedPropertyListener;
        private PropertyChangeListener statusChangeListener;

        @Override
        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            // Empty cells detach their focus and status listeners, so a reused cell stops reacting
            // to its previous row.
            if (empty) {
                setGraphic(null);
                if (textField != null) {
                    textField.focusedProperty().removeListener(focusedPropertyListener);
                    focusedPropertyListener = null;
                    modelItem.removeStatusChangeListener(statusChangeListener);
                    statusChangeListener = null;
                    modelItem = null;
                    textField = null;
                }
            } else {
                // "--" marks a port that cannot be set, so a plain centred label is shown instead
                // of an editor.
                if (item.equals(PORT_IS_ABSENT)) {
                    VBox vbox = new VBox();
                    vbox.setAlignment(Pos.CENTER);
                    vbox.getChildren().add(new Label(item));
                    setGraphic(vbox);
                } else {
                    setGraphic(buildCell(item));
                }
            }
        }

        /**
         * Called on every non-empty update. Listeners from the earlier row are removed first, then
         * a new field is built for the row at this index.
         */
        private TextField buildCell(String textValue) {
            if (textField != null) {
                textField.focusedProperty().removeListener(focusedPropertyListener);
                modelItem.removeStatusChangeListener(statusChangeListener);
            }
            modelItem = getTableView().getItems().get(getIndex());
            textField = new TextField();
            textField.setId("virtPort");

            textField.setText(textValue);
            // Editing starts enabled only for stopped rows; the status listener below changes it
            // later.
            makeTextFieldEditable(textField, modelItem.getStatus() == VirtTileItemStatus.STOPPED);

            // Gaining focus records this row as edited, which keeps the refresh from dropping it
            // or re-sorting. Losing focus commits only when the text differs from the row's port,
            // then clears the mark.
            focusedPropertyListener = (observable, oldValue, newValue) -> {
                synchronized (editedModelItem) {
                    if (!newValue) {
                        if (!StringUtils.equals(textField.getText(), modelItem.getPort())) {
                            changeVirtPort(textField.getText());
                            virtTable.sort();
                        }
                        editedModelItem.set(null);
                    } else {
                        editedModelItem.set(modelItem);
                    }
                }
            };
            textField.focusedProperty().addListener(focusedPropertyListener
            );
            // Enter commits at once and then moves focus to the parent, which also runs the
            // focus-lost path above.
            textField.setOnAction(event -> {
                synchronized (editedModelItem) {
                    changeVirtPort(textField.getText());
                    virtTable.sort();
                    textField.getParent().requestFocus();
                    editedModelItem.set(null);
                }
            });
            // Keeps editability in step with the row: editable only once it reports STOPPED.
            statusChangeListener = event -> {
                if (event.getNewValue() == VirtTileItemStatus.STOPPED) {
                    makeTextFieldEditable(textField, true);
                } else {
                    makeTextFieldEditable(textField, false);
                }
            };
            modelItem.addStatusChangeListener(statusChangeListener);
            return textField;
        }

        /**
         * Resets the style classes each time so only one port style is present. "--" is always
         * read-only with the JMS tooltip; otherwise the flag picks editable or read-only with a
         * tooltip explaining why.
         */
        private void makeTextFieldEditable(TextField textField, boolean isEditable) {
            textField.getStyleClass().clear();
            textField.getStyleClass().add("text-cursor");
            if (textField.getText().equals(PORT_IS_ABSENT)) {
                textField.getStyleClass().add("virt-port-cell-disabled");
                textField.setEditable(false);
                textField.setTooltip(new Tooltip(messages.get("ServiceVTile.Dialog.PortCannotBeAppliedToJmsVirt", "virtual service")));
            } else if (isEditable) {
                textField.getStyleClass().add("virt-port-cell");
                textField.setEditable(true);
                textField.setTooltip(null);
            } else {
                textField.getStyleClass().add("virt-port-cell-disabled");
                textField.setEditable(false);
                textField.setTooltip(new Tooltip(messages.get("ServiceVTile.Dialog.NewPortCannotBeApplied", "virtual service")));
            }
        }

        /**
         * Rejects invalid ports and running rows and puts the row's port back into the field.
         * Otherwise it stores the port on the row and applies it to the local mock service when
         * the location equals the project name, else to the remote server.
         */
        private void changeVirtPort(String newValue) {
            if (!Validators.validPort(newValue)) {
                SwingUtilities.invokeLater(() -> UISupport.showInfoMessage(messages.get("ServiceVTile.Dialog.WrongPort")));
                restorePortValue(textField);
            } else if (modelItem.getStatus() == VirtTileItemStatus.RUNNING) {
                SwingUtilities.invokeLater(() -> UISupport.showInfoMessage(messages.get("ServiceVTile.Dialog.NewPortCannotBeApplied", "virtual service")));
                restorePortValue(textField);
            } else {
                modelItem.setPort(newValue);
                if (modelItem.getProject() != null && modelItem.getLocation().equals(modelItem.getProject().getName())) {
                    setPortForLocalVirt(modelItem.getProject(), modelItem.getVirtName(), newValue);
                } else {
                    setPortForRemoteVirt(modelItem.getLocation(), modelItem.getVirtName(), modelItem.getDeploymentId(), newValue);
                }
            }
        }

        /**
         * Puts the row's current port back into the field after a rejected edit.
         */
        private void restorePortValue(TextField textField) {
            if (textField != null) {
                textField.setText(modelItem.getPort());
            }
        }
    }
}
