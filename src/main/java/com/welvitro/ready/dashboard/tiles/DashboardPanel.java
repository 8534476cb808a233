/*
 * Embeds a JavaFX dashboard in a Swing panel: a scrollable grid of removable tiles in the centre,
 * a collapsible right column of fixed tiles, a toolbar with a workspace chooser and an add-tile
 * button, and a fading overlay layer stacked above everything. Tiles come from the controller and
 * pass through addTileToLayout, which wraps each one with createTileWrapper, records it in
 * tileById and tileWrapperById, and re-runs calculateTileSizes. Event-bus handlers and UI
 * callbacks always hop to the JavaFX thread with Platform.runLater, while dialogs and workspace
 * actions go to the Swing thread with SwingUtilities.invokeLater. buildDashboard must run before
 * any overlay or handler work, because it creates the tiles pane, the combo box, the glass pane
 * and the transitions.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.RecentItemsTracker;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.SBPanel;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.SwingActionDelegate;
import com.eviware.soapui.support.svg.SVGColorReplacementEntry;
import com.eviware.soapui.ui.Reloadable;
import com.eviware.soapui.ui.common.ThemeUtils;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.WorkspaceUpdateMessage;
import com.welvitro.ready.dashboard.DashboardController;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.dashboard.DashboardMode;
import com.welvitro.ready.dashboard.DashboardServices;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.dashboard.DashboardTilesChangedMessage;
import com.welvitro.ready.dashboard.DashboardTilesUpdateMessage;
import com.welvitro.ready.dashboard.JavaFXUtils;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.components.DashboardWelcomeScreen;
import com.welvitro.ready.dashboard.tiles.components.WorkspaceComboBox;
import com.welvitro.ready.dashboard.tiles.servicev.ServiceVTile;
import com.welvitro.ready.dashboard.tiles.tile.AddTileDialog;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class DashboardPanel extends SBPanel implements DashboardGui {

    private static final MessageSupport MESSAGES = MessageSupport.getMessages(DashboardPanel.class);
    private static final Logger logger = LoggerFactory.getLogger(DashboardPanel.class);

    /**
     * Filled with the tile id by getTileTitleCssSelector; for a tile with id "7" it yields
     * "tile-header7", which becomes the title label's node id on removable tiles.
     */
    public static final String TILE_TITLE_NODE_ID_FORMAT = "tile-header%s";
    public static final String CLOSE_ICON_PATH = "/close.svg";
    public static final String REMOVE_TILE_ICON_PATH = "/delete.svg";
    /**
     * Also bounds the inner widths of the right column: the static tiles container gets 300 - 38 =
     * 262 and each static tile's left header area gets 300 - 80 = 220.
     */
    public static final double RIGHT_PANEL_WIDTH = 300;
    private static final Color SCENE_BACKGROUND = Color.rgb(232, 232, 232);

    /**
     * These four bounds feed calculateTileSizes: the minimum width sets how many columns fit, and
     * the maximum width and both heights clamp the computed tile size.
     */
    private static final double MAX_TILE_WIDTH = 700;
    private static final double MIN_TILE_WIDTH = 475;
    private static final double MAX_TILE_HEIGHT = 450;
    private static final double MIN_TILE_HEIGHT = 280;
    private static final double MAX_WELCOME_SCREEN_WIDTH = 1300;
    private static final double MAX_WELCOME_SCREEN_HEIGHT = 700;
    private static final int ADD_TILE_DIALOG_HEIGHT = 600;
    private static final int ADD_TILE_DIALOG_WIDTH = 710;
    private static final String ADD_NEW_TILE_DIALOG_NAME = "Add New Tile";
    /**
     * The collapse and expand icon pairs are picked in buildStaticTilesPane by
     * ThemeUtils.isLightTheme, with one image for the normal state and one for hover.
     */
    private static final String COLLAPSE_LIGHT = "/dashboard_collapse_icon_default_lighttheme.svg";
    public static final String COLLAPSE_DARK = "/dashboard_collapse_icon_default.svg";
    public static final String COLLAPSE_HOVER_LIGHT = "/dashboard_collapse_icon_hover_lighttheme.svg";
    public static final String COLLAPSE_HOVER_DARK = "/dashboard_collapse_icon_hover.svg";
    private static final String EXPAND_LIGHT = "/dashboard_expand_icon_default_lighttheme.svg";
    public static final String EXPAND_DARK = "/dashboard_expand_icon_default.svg";
    public static final String EXPAND_HOVER_LIGHT = "/dashboard_expand_icon_hover_lighttheme.svg";
    public static final String EXPAND_HOVER_DARK = "/dashboard_expand_icon_hover.svg";

    /**
     * Style class added to a tile wrapper while it holds focus and removed when focus leaves,
     * giving keyboard users a visible selection.
     */
    public static final String DASHBOARD_TILE_FOCUS_BORDER = "dashboard-tile-focus-border";
    /**
     * Used both as the accessible text and as the tooltip of each tile's remove button.
     */
    public static final String REMOVES_TILES = "Remove tiles";

    /**
     * Holds the toolbar on top, the tile scroller in the centre, and on the right either the
     * static tiles pane or the collapsed strip, swapped by the collapse and expand buttons.
     */
    private final BorderPane root = new BorderPane();
    /**
     * Scene root: root sits at the bottom, and showInOverlay pushes the glass pane and then the
     * overlay wrapper on top of it.
     */
    private final StackPane stack = new StackPane();
    private final JFXPanel jfxContainer = JavaFXUtils.createStyledContainer();
    private final DashboardController controller;
    private BorderPane staticTilesPane;
    private Pane staticTilesContainer;
    private DashboardDragAndDropSupport dragAndDropSupport;
    private FixedTilePane dynamicTilesPane;
    /**
     * Non-null exactly while an overlay is shown or still fading out; the Escape filter and
     * removeOverlay's finish handler both depend on it.
     */
    private Node currentOverlay = null;
    private DashboardWelcomeScreen welcomeScreen;
    /**
     * Shown in place of staticTilesPane when the right column is collapsed; it only holds the
     * expand button added in buildStaticTilesPane.
     */
    private VBox collapsedRightPane = new VBox();
    private ComboBox<SwingActionDelegate> workspaceComboBox;
    private FlowPane glassPane;
    private FadeTransition closeOverlayTransition;
    private ParallelTransition openOverlayTransition;
    private ScrollPane scroller;
    private ScrollPane rightPanelScroller;
    /**
     * Both maps are keyed by tile id, filled together in addTileToLayout, emptied per tile in
     * removeTile and wholesale in tilesChanged; static tiles never enter them.
     */
    private Map<String, DashboardTile> tileById = new HashMap<>();
    private Map<String, Node> tileWrapperById = new HashMap<>();
    /**
     * Keys are tile display names, matched against the title label text in createTileWrapper to
     * decide whether a tile gets a description line at its bottom.
     */
    private Map<String, String> briefDescriptionTextMap = new HashMap<>();
    private final LicenseStateManager licenseStateManager;
    /**
     * Index in dynamicTilesPane's children of the tile that last gained focus;
     * swipeTilesOnKeyEvent uses it as the source of a swap.
     */
    private int selectedIndex = 0;

    /**
     * Sets up the Swing side at once but defers building the JavaFX nodes to the FX thread; the
     * scene is attached only after buildDashboard finishes.
     */
    public DashboardPanel(DashboardController dashboardController, LicenseStateManager licenseStateManager) {
        super(new BorderLayout());
        this.controller = dashboardController;
        this.licenseStateManager = licenseStateManager;

        add(jfxContainer, BorderLayout.CENTER);

        stack.getChildren().add(root);
        Scene scene = new Scene(stack, SCENE_BACKGROUND);
        // Must be filled before any tile wrapper is created, and wrappers are only built inside
        // the deferred buildDashboard call below.
        initBriefDescriptionMap();
        // An event filter runs before nodes inside the scene see the key, so Escape closes an open
        // overlay even when a focused control would otherwise consume it; with no overlay the key
        // is left alone.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
            if (e.getCode() == KeyCode.ESCAPE && currentOverlay != null) {
                removeOverlay();
            }
        });
        DashboardGuiElements.setDashboardStylesheets(scene);

        // Building on the JavaFX thread is required for node creation; the window only exists
        // after setScene, which is why the showing listener is added afterwards.
        Platform.runLater(() -> {
            buildDashboard();
            jfxContainer.setScene(scene);
            // When the hosting window is shown, every ServiceV tile starts polling its data, and
            // when it is hidden they stop, so hidden dashboards do not keep updating.
            scene.getWindow().showingProperty().addListener((observable, oldValue, newValue) -> tileById.values().stream()
                    .filter(ServiceVTile.class::isInstance)
                    .forEach(dashboardTile -> {
                        if (newValue) {
                            ((ServiceVTile) dashboardTile).startUpdatingVirtInfo();
                        } else {
                            ((ServiceVTile) dashboardTile).stopUpdatingVirtInfo();
                        }
                    }));
        });

        // Platform.runLater runs tasks in submission order, so FX work queued by any handler after
        // this point runs after buildDashboard has created the nodes it touches.
        EventBus.getEventBus().register(this);
        checkLocaleSupport();
    }

    /**
     * Only these six tile names get a brief description; any other title finds no entry and its
     * tile has no bottom label.
     */
    private void initBriefDescriptionMap() {
        briefDescriptionTextMap.put(MESSAGES.get("SecureTile.Title"), MESSAGES.get("SecurityScanStatusTile.brief.description"));
        briefDescriptionTextMap.put(MESSAGES.get("CreateNewTestTile.Name"), MESSAGES.get("NewTestTile.brief.description"));
        briefDescriptionTextMap.put(MESSAGES.get("TestSuiteStatusTile.Name"), MESSAGES.get("TestSuiteStatusTile.brief.description"));
        briefDescriptionTextMap.put(MESSAGES.get("TestCaseStatusTile.Name"), MESSAGES.get("TestCaseStatusTile.brief.description"));
        briefDescriptionTextMap.put(MESSAGES.get("LoadUIRecentRunsTile.Name"), MESSAGES.get("LoadTestResultsTile.brief.description"));
        briefDescriptionTextMap.put(MESSAGES.get("ServiceVTile.Name"), MESSAGES.get("VirtualAPITile.brief.description"));
    }

    /**
     * With a tile id of "7", passing true gives "#7"-style selector "#tile-header7" for CSS
     * lookups, and false gives the bare id "tile-header7" used in setId.
     */
    public static String getTileTitleCssSelector(DashboardTile dashboardTile, boolean withHashSymbol) {
        return withHashSymbol ? "#" + String.format(TILE_TITLE_NODE_ID_FORMAT, dashboardTile.getId())
                : String.format(TILE_TITLE_NODE_ID_FORMAT, dashboardTile.getId());
    }

    /**
     * Close fades the overlay from fully opaque to transparent in 400 ms; open fades it from 0.8
     * to 1 over one second inside a parallel transition so more animations can join it. Called at
     * the end of buildDashboard, so both fields are null before that.
     */
    private void configureTransitions() {
        closeOverlayTransition = new FadeTransition(Duration.millis(400));
        closeOverlayTransition.setFromValue(1);
        closeOverlayTransition.setToValue(0);
        FadeTransition tileAppear = new FadeTransition(Duration.millis(1000));
        tileAppear.setFromValue(0.8);
        tileAppear.setToValue(1);
        openOverlayTransition = new ParallelTransition();
        openOverlayTransition.getChildren().add(tileAppear);
    }

    @Override
    public void showInOverlay(Node node, String title, Node settingsContent, String ownerTileType) {
        // A second request while the opening fade is still running is dropped, so two overlays are
        // never started on top of each other.
        if (openOverlayTransition.getStatus().equals(Animation.Status.RUNNING)) {
            return;
        }
        // The glass pane is pushed first so it lies between the dashboard and the overlay,
        // covering the tiles underneath.
        stack.getChildren().add(glassPane);
        BorderPane wrapper = new BorderPane(node);

        node.setId("overlayComponent");
        wrapper.setId("overlay");
        BorderPane header = new BorderPane();
        header.setId("overlayHeader");
        Label titleLabel = new Label(title);
        // With null settings content the title gets no settings button.
        if (settingsContent != null) {
            DashboardGuiElements.addSettingsButton(titleLabel, DashboardGuiElements.createPopup(settingsContent));
        }
        header.setLeft(titleLabel);
        header.getStyleClass().addAll("dashboard-tile-header", "dashboard-tile-border");
        Button removeTileButton = DashboardGuiElements.createImageButton(CLOSE_ICON_PATH);
        removeTileButton.setBackground(Background.EMPTY);
        removeTileButton.setOnAction(event -> removeOverlay());
        removeTileButton.getStyleClass().add("clickable-object");
        header.setRight(removeTileButton);

        wrapper.setTop(header);
        wrapper.getStyleClass().add("dashboard-tile");
        wrapper.getStyleClass().add("overlay");
        // Limits the overlay to 80 % of the current stack height, for example 720 px when the
        // stack is 900 px tall.
        wrapper.setMaxHeight(stack.getHeight() * 0.8);
        // Stored before the node is shown so the Escape filter and the close button can find it.
        currentOverlay = wrapper;
        stack.getChildren().add(currentOverlay);
        openOverlayTransition.setNode(currentOverlay);
        openOverlayTransition.play();
        Analytics.trackAction(ReadyApiActions.OPEN_OVERLAY, "TileType", ownerTileType, "Workspace",
                controller.getWorkspace().getCid());
    }

    /**
     * The id must belong to a tile laid out through addTileToLayout; otherwise both lookups return
     * null and those nulls are passed to the overload.
     */
    @Override
    public void removeTile(String tileId) {
        removeTile(getTileById(tileId), getTileWrapperById(tileId));
    }

    /**
     * A close request during a running fade-out is ignored. The glass pane is removed immediately,
     * while the overlay node stays until its fade finishes.
     */
    private void removeOverlay() {
        if (closeOverlayTransition.getStatus().equals(Animation.Status.RUNNING)) {
            return;
        }
        stack.getChildren().remove(glassPane);
        // The overlay is captured locally because showInOverlay may replace currentOverlay before
        // the fade ends.
        Node closingOverlay = currentOverlay;
        closeOverlayTransition.setNode(closingOverlay);
        closeOverlayTransition.setOnFinished(event -> {
            stack.requestFocus();
            // currentOverlay is cleared only if no newer overlay was opened during the fade; a
            // newer one stays current, while the faded node itself is always removed.
            if (currentOverlay == closingOverlay) {
                checkAndShowCreateNewDialog();
                currentOverlay = null;
            }
            stack.getChildren().remove(closingOverlay);
        });

        closeOverlayTransition.play();
    }

    /**
     * Runs on the Swing thread (called from addNewTiles) and returns the dialog's result once
     * showDialog returns; the caller treats a null result as nothing chosen.
     */
    private List<DashboardTile> showAddTileDialog() {
        AddTileDialog addTileDialog = new AddTileDialog(controller, ADD_NEW_TILE_DIALOG_NAME,
                new Dimension(ADD_TILE_DIALOG_WIDTH, ADD_TILE_DIALOG_HEIGHT));
        UISupport.showDialog(addTileDialog);
        return addTileDialog.getResult();
    }

    /**
     * When the overlay being closed is the welcome screen, the first-launch create-new dialog is
     * opened on the Swing thread.
     */
    private void checkAndShowCreateNewDialog() {
        if (welcomeScreen != null && currentOverlay.equals(welcomeScreen)) {
            SwingUtilities.invokeLater(() -> {
                welcomeScreen.showCreateNewDialogForFirstLaunch();
            });

        }
    }

    /**
     * A LinkedHashMap keeps insertion order so the context menu shows items in the order they are
     * put here; each handler defers its work to the JavaFX thread.
     */
    private Map<String, EventHandler<? super MouseEvent>> getDashboardContextMenuItems() {
        Map<String, EventHandler<? super MouseEvent>> items = new LinkedHashMap<>();
        items.put(MESSAGES.get("DashboardPanel.DashboardContextMenu.Item.AddNewTile.Name"),
                event -> Platform.runLater(this::addNewTiles));
        return items;
    }

    /**
     * Turns each menu entry into a link label with its click handler, stacked vertically in a
     * popup-styled box.
     */
    private Pane createDashboardContextMenu() {
        VBox box = new VBox();
        box.getStyleClass().add("context-popup");
        getDashboardContextMenuItems().entrySet()
                .forEach(menuItem -> {
                    Label label = DashboardGuiElements.createBlueLabelLink(menuItem.getKey(), menuItem.getValue());
                    box.getChildren().add(label);
                });
        return box;
    }

    private void buildDashboard() {
        // Both gaps are 16 px; calculateTileSizes reads the horizontal gap when splitting the
        // width into columns.
        dynamicTilesPane = new FixedTilePane(16, 16);
        dynamicTilesPane.setPrefColumns(2);
        dynamicTilesPane.setPrefHeight(0);
        dynamicTilesPane.getStyleClass().add("dynamic-tiles-pane");
        // Tile sizes are recomputed whenever either the tiles pane or the scroller changes width.
        dynamicTilesPane.widthProperty().addListener(observable -> calculateTileSizes());
        scroller = new ScrollPane(dynamicTilesPane);
        scroller.getStyleClass().add("dashboard-panel-scroll");

        scroller.widthProperty().addListener(observable -> calculateTileSizes());
        // A right click on empty space, not over a tile, opens the dashboard context menu at the
        // pointer; clicks on tiles are left to the tiles' own handlers.
        scroller.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.SECONDARY
                    && !DashboardGuiElements.isClickOverTile(dynamicTilesPane.getChildren(), e)) {
                PopOver popup = DashboardGuiElements.createPopup(createDashboardContextMenu());
                popup.show(scroller, e.getScreenX(), e.getScreenY());
            }
        });

        dragAndDropSupport = new DashboardDragAndDropSupport(dynamicTilesPane, controller, scroller);

        FlowPane toolbar = new FlowPane(16, 8);
        toolbar.getStyleClass().add("toolbar");
        toolbar.setPadding(new Insets(8));
        // Existing tiles are laid out here, before the toolbar and static pane are built, and each
        // one triggers a size recalculation.
        layOutAddedTiles();

        scroller.setFitToWidth(true);
        root.setCenter(scroller);
        buildStaticTilesPane();
        Label dashboardLabel = new Label("Workspace");
        dashboardLabel.getStyleClass().add("dashboard-tile-header");
        toolbar.getChildren().add(dashboardLabel);
        workspaceComboBox = new WorkspaceComboBox(controller.getWorkspaceActionList());
        workspaceComboBox.getStyleClass().add("clickable-object");
        // Starts on the controller's select-workspace action.
        workspaceComboBox.getSelectionModel().select(controller.getSelectWorkspaceAction());
        // The combo works as a menu: choosing any other action runs it on the Swing thread, and
        // the selection is then reset to the controller's select-workspace action on a later FX
        // pass, so the box does not stay on the chosen entry.
        workspaceComboBox.setOnAction(event -> {
            SwingActionDelegate selected = workspaceComboBox
                .getSelectionModel()
                .getSelectedItem();
            if( selected != null )
            {
                if( selected != controller.getSelectWorkspaceAction()) {
                    SwingUtilities.invokeLater(() -> selected.actionPerformed(null));
                }
                Platform.runLater(() -> workspaceComboBox.setValue(controller.getSelectWorkspaceAction()));
            }
        });
        toolbar.getChildren().add(workspaceComboBox);

        Button addButton = new Button(MESSAGES.get("DashboardPanel.Button.AddNewTile.Caption"));
        addButton.getStyleClass().addAll(new String[]{"dramatic-button", "clickable-object"});
        addButton.setOnAction(event -> addNewTiles());
        toolbar.getChildren().add(addButton);

        // A red warning label is shown only when the dashboard mode reports data collection
        // disabled.
        if(DashboardServices.getDashboardMode().equals(DashboardMode.DATA_COLLECTION_DISABLED)) {
            Label dataCollectionDisabled = new Label(MESSAGES.get("DashboardPanel.DataCollectionOff"));
            dataCollectionDisabled.getStyleClass().addAll(new String[]{"red-text", "text-16px"});
            toolbar.getChildren().add(dataCollectionDisabled);
        }

        CheckBox defaultCheckbox = DashboardGuiElements.createSVGImageCheckBox(MESSAGES.get("DashboardPanel.CheckBox.Label"));
        // The checkbox reflects the stored starter-page setting, defaulting to unchecked when it
        // is absent.
        defaultCheckbox.setSelected(ApplicationEnvironment.getSettings().getBoolean(UISettings.SHOW_DASHBOARD_STARTER_PAGE_ON_LAUNCH, false));
        defaultCheckbox.setPadding(new Insets(22, 22, 22, 22));
        defaultCheckbox.setOnAction(event -> setUseThisPageAsDefault(defaultCheckbox.isSelected()));

        HBox checkboxContainer = new HBox();
        checkboxContainer.getStyleClass().add("toolbar");
        checkboxContainer.getChildren().add(defaultCheckbox);

        BorderPane borderPane = new BorderPane();
        borderPane.setCenter(toolbar);
        borderPane.setRight(checkboxContainer);
        root.setTop(borderPane);

        glassPane = new FlowPane();
        glassPane.getStyleClass().add("glass-pane");
        configureTransitions();
        // Each build resets this setting to false.
        ApplicationEnvironment.getSettings().setBoolean(UISettings.SET_RANGE_TO_LAST_WEEK, false);
    }

    /**
     * Checking the box makes the dashboard the launch page and switches the other starter page
     * off; unchecking only clears the dashboard flag. Either way the other starter pages are
     * reloaded so they reflect the change.
     */
    private void setUseThisPageAsDefault(boolean checked) {
        ApplicationEnvironment.getSettings().setBoolean(UISettings.SHOW_DASHBOARD_STARTER_PAGE_ON_LAUNCH, checked);
        if (checked) {
            ApplicationEnvironment.getSettings().setBoolean(UISettings.SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH, false);
        }
        reloadOtherStarterPages();
    }

    private void reloadOtherStarterPages() {
        ClassicModuleGui.getStarterPagePanels().forEach(Reloadable::reload);
    }

    /**
     * Worked example: viewport 1000 px with a visible scroll bar and 3 tiles gives floor(1000 /
     * 475) = 2 columns and a width of floor((1000 - 16 * 3) / 2) = 476, below the 700 cap; rows
     * are ceil(3 / 2.0) = 2, since columnCount is a double.
     */
    private void calculateTileSizes() {
        // Forces a layout pass so the viewport bounds read below are current after a resize.
        scroller.layout();
        int tileCount = dynamicTilesPane.getChildren().size();
        double paneWidth = scroller.getViewportBounds().getWidth();
        double scrollBarWidth = 0;
        ScrollBar scrollBar = null;
        if (DashboardGuiElements.lookupScrollBar(scroller, Orientation.VERTICAL).isPresent()) {
            scrollBar = DashboardGuiElements.lookupScrollBar(scroller, Orientation.VERTICAL).get();
        }
        if (scrollBar != null) {
            scrollBarWidth = scrollBar.getWidth();
            // When the bar is hidden its width is subtracted, so the column math leaves room for
            // it.
            if (!scrollBar.isVisible()) {
                paneWidth = scroller.getViewportBounds().getWidth() - scrollBarWidth;
            }
        }
        // Column count is the number of minimum-width tiles that fit, limited to the tile count
        // and raised to at least 1.
        double columnCount = Math.floor(paneWidth / MIN_TILE_WIDTH);
        if (columnCount > tileCount) {
            columnCount = tileCount;
        }
        if (columnCount < 1) {
            columnCount = 1;
        }
        // The gap is counted columnCount + 1 times, covering the spaces between columns and both
        // outer edges.
        final double tileSize = Math.floor(
                (paneWidth - dynamicTilesPane.getHgap() * (columnCount + 1)) / columnCount);
        dynamicTilesPane.prefTileWidthProperty().setValue(tileSize < MAX_TILE_WIDTH ? tileSize : MAX_TILE_WIDTH);
        double rowCount = Math.ceil(tileCount / columnCount);
        double delta = scrollBarWidth / rowCount;
        // Height is about 0.63 of the tile width, rounded down to a multiple of delta when delta is
        // positive, and clamped to 280..450. Example: scroll bar 12 px over 2 rows gives delta 6,
        // and 476 * 0.63 = 299.88 becomes 49 * 6 = 294.
        double tileHeight = dynamicTilesPane.getTileWidth() * 0.63;
        if (delta > 0) {
            tileHeight = delta * Math.floor(tileHeight / delta);
        }
        // The height is clamped to 280..450 regardless of width, so very wide or narrow tiles keep
        // a bounded height.
        dynamicTilesPane.setPrefTileHeight(Math.max(Math.min(tileHeight, MAX_TILE_HEIGHT), MIN_TILE_HEIGHT));
        dynamicTilesPane.requestLayout();
        scroller.requestLayout();
    }
    
    /**
     * Tiles whose component is null are skipped and never enter the maps or the grid.
     */
    private void layOutAddedTiles() {
        for (DashboardTile dashboardTile : controller.getAddedTiles()) {
            if (dashboardTile.getComponent() != null) {
                addTileToLayout(dashboardTile);
            }
        }
    }

    /**
     * The dialog is shown on the Swing thread; the chosen tiles are added back on the JavaFX
     * thread in dialog order, each recorded as an analytics action with its type and workspace.
     */
    private void addNewTiles() {
        SwingUtilities.invokeLater(() -> {
            List<DashboardTile> selectedTiles = showAddTileDialog();
            if (selectedTiles != null) {
                Platform.runLater(() -> selectedTiles.forEach(dashboardTile -> {
                    addTile(dashboardTile);
                    Analytics.trackAction(ReadyApiActions.ADD_TILE, "TileType", dashboardTile.getTileType().toString(), "Workspace",
                            controller.getWorkspace().getCid());
                }));
            }
        });
    }

    /**
     * The controller is updated first, then the node is laid out.
     */
    private void addTile(DashboardTile dashboardTile) {
        controller.addTile(dashboardTile);
        addTileToLayout(dashboardTile);
    }

    /**
     * onLoad receives this panel as its DashboardGui before the wrapper is built. Any exception is
     * logged and swallowed; map entries already put stay there and the tile is not placed in the
     * grid.
     */
    private void addTileToLayout(DashboardTile dashboardTile) {
        try {
            dashboardTile.onLoad(this);
            Node tileWrapper = createTileWrapper(dashboardTile, true, false);
            tileWrapperById.put(dashboardTile.getId(), tileWrapper);
            tileById.put(dashboardTile.getId(), dashboardTile);
            tileWrapper.setFocusTraversable(true);
            // On focus gain the tile's index becomes selectedIndex and the focus border is added;
            // on loss the focus border is removed and the plain border class is added.
            tileWrapper.focusedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    selectedIndex = dynamicTilesPane.getChildren().indexOf(tileWrapper);
                    tileWrapper.getStyleClass().add(DASHBOARD_TILE_FOCUS_BORDER);
                    tileWrapper.requestFocus();
                } else {
                    tileWrapper.getStyleClass().remove(DASHBOARD_TILE_FOCUS_BORDER);
                    tileWrapper.getStyleClass().add("dashboard-tile-border");
                }
            });
            // Arrow keys pressed on a focused tile move that tile through the grid.
            tileWrapper.setOnKeyPressed(event -> swipeTilesOnKeyEvent(event, tileWrapper));
            dynamicTilesPane.getChildren().add(tileWrapper);
            // Data is loaded only after the wrapper is in the grid, and then the grid is resized
            // for the new tile count.
            dashboardTile.updateDataFromConfig();
            calculateTileSizes();
        } catch (Exception e) {
            logger.error("Error while adding tile to Dashboard", e);
        }
    }

    /**
     * Worked example with 5 tiles in 2 columns and focus on index 3 (row 1, column 1): LEFT
     * targets 2, UP targets 1, RIGHT does nothing because the tile is in the last column, and DOWN
     * does nothing because 5 is not below 5. Other keys leave target at -1.
     */
    private void swipeTilesOnKeyEvent(KeyEvent event, Node tileWrapper) {
        // The lookup uses the scene's focus owner, so when focus is on a control inside a tile
        // rather than on the wrapper the index is -1 and the key is ignored.
        int focusedTileIndex = dynamicTilesPane.getChildren().indexOf(tileWrapper.getScene()
                .getFocusOwner());
        if (focusedTileIndex < 0) {
            return;
        }
        int totalTileSize = dynamicTilesPane.getChildren().size();
        int columnCount = getActualColumnCount();
        int row = focusedTileIndex / columnCount;
        int col = focusedTileIndex % columnCount;
        int target = -1;
        switch (event.getCode()) {
            case LEFT:
                if (col > 0) {
                    target = focusedTileIndex - 1;
                }
                break;
            case UP:
                if (row > 0) {
                    target = focusedTileIndex - columnCount;
                }
                break;
            case RIGHT:
                if (col < columnCount - 1 && (focusedTileIndex + 1 < totalTileSize)) {
                    target = focusedTileIndex + 1;
                }
                break;
            case DOWN:
                if (focusedTileIndex + columnCount < totalTileSize) {
                    target = focusedTileIndex + columnCount;
                }
                break;
        }

        // The tile itself moves: the selected tile swaps places with the target, then focus
        // follows it to the new index.
        if (target >= 0) {
            swapTiles(selectedIndex, target);
            moveFocus(target);
        }
    }

    /* Number of tiles that fit in one row of the dynamic tiles pane, at least one. */
    private int getActualColumnCount() {
        // Divides the pane width by one tile width plus the gap, for example 1000 / (476 + 16) =
        // 2.03, giving 2.
        if (dynamicTilesPane.getChildren().isEmpty()) return 1;
        Node firstTile = dynamicTilesPane.getChildren().get(0);
        double tileWidth = firstTile.getBoundsInParent().getWidth();
        double hGap = dynamicTilesPane.getHgap();
        double availableWidth = dynamicTilesPane.getWidth();
        return Math.max(1, (int) (availableWidth / (tileWidth + hGap)));
    }

    /**
     * Focus is moved to the pane first so it does not stay on the wrapper being removed; the tile
     * then leaves the grid, both maps and the controller, and the remaining tiles are resized.
     */
    public void removeTile(DashboardTile dashboardTile, Node wrapper) {
        dynamicTilesPane.requestFocus();
        dynamicTilesPane.getChildren().remove(wrapper);
        tileById.remove(dashboardTile.getId());
        tileWrapperById.remove(dashboardTile.getId());
        controller.removeTile(dashboardTile, true);
        calculateTileSizes();
        Analytics.trackAction(ReadyApiActions.REMOVE_TILE, "TileType", dashboardTile.getTileType().toString(), "Workspace",
                controller.getWorkspace().getCid());
    }

    /**
     * The collapse button swaps the right region to the collapsed strip, whose expand button swaps
     * staticTilesPane back, so only one of the two is shown at a time.
     */
    private void buildStaticTilesPane() {
        boolean isLightTheme = ThemeUtils.isLightTheme();
        staticTilesPane = new BorderPane();
        staticTilesPane.getStyleClass().add("right-panel");
        staticTilesPane.setPadding(new Insets(8, 4, 8, 8));
        staticTilesPane.setMaxWidth(RIGHT_PANEL_WIDTH);

        AnchorPane wrapper = new AnchorPane();

        Label staticTilesPaneLabel = new Label(MESSAGES.get("DashboardPanel.RightPanel.Title"));
        staticTilesPaneLabel.getStyleClass().add("static-panel-header");
        staticTilesPaneLabel.setBackground(Background.EMPTY);
        staticTilesPaneLabel.setPadding(new Insets(4, 0, 0, 0));
        // Label and collapse button are anchored 10 px from the left and right edges of the header
        // strip.
        AnchorPane.setLeftAnchor(staticTilesPaneLabel, 10d);
        wrapper.getChildren().add(staticTilesPaneLabel);

        Button collapseButton = DashboardGuiElements.createSVGImageButton(
                isLightTheme ? DashboardGuiElements.createImageByPath(COLLAPSE_LIGHT) : DashboardGuiElements.createImageByPath(COLLAPSE_DARK),
                isLightTheme ? DashboardGuiElements.createImageByPath(COLLAPSE_HOVER_LIGHT) : DashboardGuiElements.createImageByPath(COLLAPSE_HOVER_DARK));
        collapseButton.getStyleClass().add("clickable-object");
        collapseButton.setOnAction(event -> {
            root.setRight(collapsedRightPane);
        });
        AnchorPane.setRightAnchor(collapseButton, 10d);
        wrapper.getChildren().add(collapseButton);

        staticTilesPane.setTop(wrapper);
        staticTilesContainer = new VBox(16);

        staticTilesContainer.setPadding(new Insets(8));
        staticTilesContainer.setMaxWidth(RIGHT_PANEL_WIDTH - 38);
        // Static tiles are added in controller order, skipping any without a component; they are
        // never removable.
        for (DashboardTile dashboardTile : controller.getStaticTiles()) {
            Node component = dashboardTile.getComponent();
            if (component != null) {
                addStaticTile(dashboardTile);
            }
        }
        Button unselected = DashboardGuiElements.createSVGImageButton(
                isLightTheme ? DashboardGuiElements.createImageByPath(EXPAND_LIGHT) : DashboardGuiElements.createImageByPath(EXPAND_DARK),
                isLightTheme ? DashboardGuiElements.createImageByPath(EXPAND_HOVER_LIGHT) : DashboardGuiElements.createImageByPath(EXPAND_HOVER_DARK));
        rightPanelScroller = new ScrollPane(staticTilesContainer);

        rightPanelScroller.getStyleClass().add("right-panel-scroller");
        rightPanelScroller.setPrefWidth(RIGHT_PANEL_WIDTH);
        // Only vertical scrolling is allowed in the narrow column.
        rightPanelScroller.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        unselected.getStyleClass().add("clickable-object");
        unselected.setOnAction(event -> {
            root.setRight(staticTilesPane);
        });
        collapsedRightPane.getStyleClass().add("collapsed-right-panel");
        collapsedRightPane.getChildren().add(unselected);

        staticTilesPane.setCenter(rightPanelScroller);
        root.setRight(staticTilesPane);
    }

    /**
     * Static tiles get no remove button and use the static header styling.
     */
    private void addStaticTile(DashboardTile tile) {
        Node staticTile = createTileWrapper(tile, false, true);
        staticTilesContainer.getChildren().add(staticTile);
    }

    /**
     * Acts only while the controller reports the user-journey stage; the tile additions run on the
     * JavaFX thread.
     */
    @Handler
    public void licenseUpdated(LicenseUpdatedMessage licenseUpdatedMessage) {
        if (controller.isAtUserJourneyStage()) {
            Platform.runLater(() -> addTilesForActivatedModule(licenseUpdatedMessage.getLicensedModuleName()));
        }
    }

    /**
     * Matches the licensed module name: "SoapUING" and "SoapUIPro" both check the SoapUIPro
     * license, and the bundle adds all four tile groups. Each case adds tiles only when that
     * license is valid, and any other name does nothing.
     */
    private void addTilesForActivatedModule(String moduleName) {
        switch (moduleName) {
            case "SoapUING":
            case "SoapUIPro":
                if (licenseStateManager.getForModule(LicensedModule.SoapUIPro).isLicenseValid()) {
                    addTilesFromTileGroup(TemplateTile.DashboardTileGroup.SOAPUI_TILE);
                    addTilesFromTileGroup(TemplateTile.DashboardTileGroup.SECURE_TILE);
                    break;
                }
                break;
            case "LoadUI":
                if (licenseStateManager.getForModule(LicensedModule.LoadUI).isLicenseValid()) {
                    addTilesFromTileGroup(TemplateTile.DashboardTileGroup.LOADUI_TILE);
                    break;
                }
                break;
            case "ServiceV":
                if (licenseStateManager.getForModule(LicensedModule.ServiceV).isLicenseValid()) {
                    addTilesFromTileGroup(TemplateTile.DashboardTileGroup.SERVICEV_TILE);
                    break;
                }
                break;
            case "ReadyAPIBundle":
                if (licenseStateManager.getForModule(LicensedModule.ReadyAPIBundle).isLicenseValid()) {
                    addTilesFromTileGroup(TemplateTile.DashboardTileGroup.SOAPUI_TILE);
                    addTilesFromTileGroup(TemplateTile.DashboardTileGroup.SECURE_TILE);
                    addTilesFromTileGroup(TemplateTile.DashboardTileGroup.LOADUI_TILE);
                    addTilesFromTileGroup(TemplateTile.DashboardTileGroup.SERVICEV_TILE);
                    break;
                }
                break;
            default:
        }
    }

    /**
     * For each available tile type in the group, types already on the dashboard are skipped, and
     * so are types that use the dashboard database while the dashboard is disabled; the return
     * only skips that one type.
     */
    private void addTilesFromTileGroup(TemplateTile.DashboardTileGroup tileGroup) {
        controller.getAvailableTileTypesFromGroup(tileGroup)
                .stream()
                .forEach(tile -> {
                    if (!findTileTypeInAlreadyAddedTiles(tile.getType())) {
                        if (!DashboardServices.isDashboardEnabled() && tile.isUseDashboardDb()) {
                            return;
                        }
                        addTile(controller.createTile(tile.getType()));
                    }
                });
    }

    /**
     * True when any added tile has this type, compared with ==.
     */
    private boolean findTileTypeInAlreadyAddedTiles(TemplateTile.DynamicTileType tileType) {
        return controller.getAddedTiles()
                .stream()
                .map(DashboardTile::getTileType)
                .filter(type -> type == tileType)
                .findFirst()
                .isPresent();
    }

    /**
     * closeable adds the period chooser and remove button on the header's right and sets the
     * title's node id; staticTile selects the static styling and an anchored left area instead of
     * a centred HBox. The returned pane is the node stored in tileWrapperById and the one
     * removeTile takes out of the grid.
     */
    private Node createTileWrapper(DashboardTile dashboardTile, boolean closeable, boolean staticTile) {
        BorderPane tilePane = new BorderPane();
        BorderPane header = new BorderPane();
        header.setId("tileHeaderPane");
        Label title = new Label(dashboardTile.getName());
        if (staticTile) {
            tilePane.getStyleClass().add("dashboard-static-tile-panel");
            header.getStyleClass().add("dashboard-static-tile-header");
            title.getStyleClass().add("dashboard-static-tile-title-text");
        } else {
            header.getStyleClass().add("dashboard-tile-header");
            title.getStyleClass().add("alternative-text-color");
        }


        if (closeable) {
            HBox wrapper = new HBox();
            wrapper.setId("rightWrapper");
            wrapper.setAlignment(Pos.CENTER);

            dashboardTile.getPeriodChooser().ifPresent(node -> wrapper.getChildren().add(node));
            Button removeTileButton =
                    DashboardGuiElements.createSVGImageButton(DashboardGuiElements.createImageByPath(REMOVE_TILE_ICON_PATH,
                                    new SVGColorReplacementEntry(
                                            GlobalColors.BLACK_EARTH,
                                            GlobalStyles.Icons.DEFAULT)
                            ),
                            DashboardGuiElements.createImageByPath(REMOVE_TILE_ICON_PATH,
                                    new SVGColorReplacementEntry(
                                            GlobalColors.BLACK_EARTH,
                                            GlobalStyles.Icons.HOVER)
                            ));
            removeTileButton.setId("removeTileButton");
            removeTileButton.getStyleClass().addAll("clickable-object", "remove-button");
            removeTileButton.setPrefHeight(24);
            removeTileButton.setPrefWidth(24);
            removeTileButton.setBackground(Background.EMPTY);
            // Removes this tile pane, the same node returned below and kept in tileWrapperById.
            removeTileButton.setOnAction(event -> removeTile(dashboardTile, tilePane));
            removeTileButton.setFocusTraversable(true);
            removeTileButton.setAccessibleText(REMOVES_TILES);
            Tooltip tooltip = new Tooltip(REMOVES_TILES);
            removeTileButton.setTooltip(tooltip);
            wrapper.setSpacing(8);
            wrapper.getChildren().add(removeTileButton);
            header.setRight(wrapper);
            BorderPane.setAlignment(wrapper, Pos.CENTER_RIGHT);
            // Uses the id without "#", for example "tile-header7".
            title.setId(getTileTitleCssSelector(dashboardTile, false));
        }

        AnchorPane leftWrapperAnchorPane = null;
        HBox leftWrapperHBox = null;

        if (staticTile) {
            leftWrapperAnchorPane = new AnchorPane();
            leftWrapperAnchorPane.setPrefWidth(RIGHT_PANEL_WIDTH - 80);
            AnchorPane.setLeftAnchor(title, 0d);
        } else {
            leftWrapperHBox = new HBox();
            leftWrapperHBox.setAlignment(Pos.CENTER);
        }
        // Exactly one of the two containers was created above, so this is the one that matches the
        // tile kind.
        Pane node = (staticTile) ? leftWrapperAnchorPane : leftWrapperHBox;
        node.setId("leftWrapper");
        node.getChildren().add(title);
        dashboardTile.getTileLeftToolBar().ifPresent(toolbar -> node.getChildren().add(toolbar));
        header.setLeft(node);
        BorderPane.setAlignment(title, Pos.CENTER_LEFT);
        tilePane.setTop(header);
        Node tileComponent = dashboardTile.getComponent();
        tileComponent.setId("tileComponent");
        tilePane.setCenter(tileComponent);
        tilePane.getStyleClass().add("dashboard-tile");

        // Static tiles get their own settings button anchored 20 px past the right edge of the
        // left area; other tiles get the button beside the title. Either way, a context-menu
        // request anywhere on the tile opens the same settings popup.
        dashboardTile.getSettingsContent().ifPresent(content -> {
            PopOver popup;
            if (staticTile) {
                popup = DashboardGuiElements.createPopup(content, "square-popup-setting-content");
                Button settingsButton = DashboardGuiElements.getSettingsButton(popup);
                AnchorPane.setRightAnchor(settingsButton, -20d);
                node.getChildren().add(settingsButton);
            } else {
                popup = DashboardGuiElements.createPopup(content);
                DashboardGuiElements.addSettingsButton(title, popup);
            }
            tilePane.setOnContextMenuRequested(event -> {
                popup.show(tilePane, event.getScreenX(), event.getScreenY());
            });
        });

        dashboardTile.getIcon().ifPresent(icon -> {
            ImageView imageView = new ImageView(icon);
            HBox iconWrapper = new HBox();
            iconWrapper.setAlignment(Pos.CENTER);
            iconWrapper.setPadding(new Insets(0, 10, 0, 0));
            iconWrapper.getChildren().add(imageView);
            // Inserted at index 0 so the icon appears before the title.
            node.getChildren().add(0, iconWrapper);
        });

        // The lookup uses the displayed name, so only tiles named as in initBriefDescriptionMap
        // get a description.
        String description = briefDescriptionTextMap.get(title.getText());
        if (description != null) {
            Label label = new Label(description);
            label.setWrapText(true);
            label.getStyleClass().add("dashboard-description-text");
            label.setTextAlignment(TextAlignment.LEFT);
            tilePane.setBottom(label);
        }

        return tilePane;
    }

    /**
     * Rebuilds the grid from the controller: ServiceV tiles that the controller no longer lists
     * stop polling before the maps are cleared, then all added tiles are laid out again from
     * scratch.
     */
    @Handler
    public void tilesChanged(DashboardTilesChangedMessage changeNotification) {
        Platform.runLater(() -> {
            dynamicTilesPane.getChildren().clear();
            tileById.values().stream()
                    .filter(tile -> tile instanceof ServiceVTile && !controller.getAddedTiles().contains(tile))
                    .forEach(tile -> ((ServiceVTile) tile).stopUpdatingVirtInfo());
            tileById.clear();
            tileWrapperById.clear();
            layOutAddedTiles();
        });

    }

    /**
     * Compares the changed property name with the part of NAME_PROPERTY after its first '@', or
     * with the whole constant when there is none.
     */
    @Handler
    public void workspacePropertyChanged(WorkspaceUpdateMessage changeNotification) {
        String name = ModelItem.NAME_PROPERTY;
        int firstIndex = name.indexOf('@');
        if (StringUtils.equals(changeNotification.getPropertyName(), name.substring(firstIndex + 1))) {
            Platform.runLater(() -> {
                SwingActionDelegate selectWorkspaceAction = controller.getSelectWorkspaceAction();
                SingleSelectionModel<SwingActionDelegate> selectionModel = workspaceComboBox.getSelectionModel();
                selectionModel.select(selectWorkspaceAction);
                // A fresh button cell is taken from the cell factory so the displayed workspace
                // name is redrawn after a rename.
                workspaceComboBox.setButtonCell(workspaceComboBox.getCellFactory().call(null));
                workspaceComboBox.getButtonCell()
                        .getListView()
                        .refresh();
            });

        }

    }

    /**
     * The items are cleared, the controller rebuilds its action list, and the new list and current
     * selection are installed on the combo.
     */
    @Handler
    public void recentWorkspaceItemsCleared(RecentItemsTracker.ClearRecentWorkspaceItemsNotification notification) {
        Platform.runLater(() -> {
            workspaceComboBox.getItems().clear();
            controller.updateWorkspaceActionList();
            workspaceComboBox.setItems(controller.getWorkspaceActionList());
            workspaceComboBox.getSelectionModel().select(controller.getSelectWorkspaceAction());
        });

    }

    
    /**
     * Both lookups return null for ids not laid out in the grid.
     */
    private DashboardTile getTileById(String id) {
        return tileById.get(id);
    }

    private Node getTileWrapperById(String id) {
        return tileWrapperById.get(id);
    }

    /**
     * Only logs a warning when the default format locale has no exact match among the JVM's
     * available locales; nothing else changes.
     */
    private void checkLocaleSupport() {
        boolean supported = false;
        Locale[] supportedLocales = Locale.getAvailableLocales();
        Locale userLocale = Locale.getDefault(Locale.Category.FORMAT);
        for (Locale locale : supportedLocales) {
            if (userLocale.equals(locale)) {
                supported = true;
                break;
            }
        }
        if (!supported) {
            logger.warn(MESSAGES.get("DashboardPanel.Check.Locale.Support"));
        }
    }

    /**
     * Refreshes only tiles in tileById, so static tiles are not updated.
     */
    private void refreshTilesData() {
        Platform.runLater(() -> tileById.values().forEach(tile -> tile.updateDataFromConfig()));
    }

    @Handler
    public void tileUpdate(DashboardTilesUpdateMessage updateNotification) {
        refreshTilesData();
    }
    // Swap the positions of two panes based on their indices
    private void swapTiles(int sourceIndex, int targetIndex) {

        // The swap is done on a copy and written back with setAll, because swapping in the live
        // children list would briefly put one node in the same parent twice, which JavaFX rejects.
        // Both indices must be within the children list.
        ObservableList<Node> workingCollection = FXCollections.observableArrayList(dynamicTilesPane.getChildren());

        Node temp = workingCollection.get(sourceIndex);
        workingCollection.set(sourceIndex, workingCollection.get(targetIndex));
        workingCollection.set(targetIndex, temp);

        dynamicTilesPane.getChildren().setAll(workingCollection);
    }

    /**
     * selectedIndex is set before requesting focus; the focus listener then records the same index
     * again.
     */
    private void moveFocus(int index) {
        Node tile = dynamicTilesPane.getChildren().get(index);
        selectedIndex = index;
        tile.requestFocus();
    }
}
