/*
 * Dashboard tile that charts security scan results, with project and scan combo boxes above the
 * chart and failed, passed and standby checkboxes below it. Clicking a chart node records an
 * analytics action and narrows a copy of the current filter to that node, and showOverlay opens a
 * SecureTileOverlay with the filter it is given. Tile state lives in a SecureTileSettingsConfig
 * stored as the tile config's settings and created on first access. updateDataFromConfig reads
 * mode, project, scan and result flags back from it in that order, then refreshes the overlay. The
 * overlay is registered on the event bus in onLoad and unregistered in onUnload.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.config.DashboardDateFilterConfig;
import com.eviware.soapui.config.DashboardTileConfig;
import com.eviware.soapui.config.SecureTileResultFilterConfig;
import com.eviware.soapui.config.SecureTileSettingsConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.notification.SecureTestAddOrRemoveMessage;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItemList;
import com.welvitro.ready.db.repository.SecurityScanResultRepository;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.ui.action.LicenseManagerAction;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.actions.file.QuickCreateSecureTestAction;

import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

import org.apache.xmlbeans.XmlObject;

public class SecureTile extends AbstractSecureTile {

    private final static MessageSupport messages = MessageSupport.getMessages(SecureTile.class);
    public static final String TILE_NAME = messages.get("SecureTile.Title");
    private static final TemplateTile.DynamicTileType TILE_TYPE = TemplateTile.DynamicTileType.SECURE_TILE;

    /**
     * Assigned only after the superclass constructor returns, so updateDataFromConfig checks it
     * for null before delegating to it.
     */
    private volatile SecureTileOverlay overlay;

    @SuppressWarnings("WeakerAccess")
    public SecureTile(Workspace workspace,
                      SecurityScanResultRepository securityScanResultRepository) {

        super(workspace, securityScanResultRepository, TILE_TYPE, TILE_NAME, null);

        // The overlay gets the same workspace and repository, so the detail table reads the same
        // scan results as the chart.
        this.overlay = new SecureTileOverlay(workspace, securityScanResultRepository);

        // Only messages for this same module trigger a refresh in onLoad's companion handler
        // onLicenseUpdate.
        this.licenseManagerService = getLicenseManagerService(LicensedModule.SoapUIPro);
    }

    @Override
    protected void initChart() {
        super.initChart();
        // Applied after the base chart exists because both calls work on chart and scrollOfChart,
        // which super.initChart sets up.
        DashboardGuiElements.configureHorizontalScrollAppearRules(scrollOfChart);
        DashboardGuiElements.configureTileChartHeight(chart, scrollOfChart);
    }

    @Handler
    public void onLicenseUpdate(LicenseMessage message) {
        // License messages for other modules are ignored, so only a change to this tile's module
        // refreshes it.
        if (LicenseUtil.nameMatchesModule(message.getLicensedModuleName(), LicensedModule.SoapUIPro)) {
            updateOnLicenceChange();
        }
    }

    @Handler
    public void onSecureTestCountUpdate(SecureTestAddOrRemoveMessage message) {
        // The handler may run off the JavaFX thread, and the toolbar is part of the scene graph,
        // so the update is queued onto the FX application thread.
        Platform.runLater(this::updateLeftToolBar);
    }

    @Override
    protected XYChart getChart() {
        return chart;
    }

    @Override
    protected DashboardDateFilterConfig getModeConfig() {
        // Mode is created on demand, so callers never receive null; the new element is written
        // into the persisted settings.
        DashboardDateFilterConfig modeConfig = ((SecureTileSettingsConfig) getSettingsConfig()).getMode();
        if (modeConfig == null) {
            modeConfig = ((SecureTileSettingsConfig) getSettingsConfig()).addNewMode();
        }
        return modeConfig;
    }

    @Override
    public XmlObject getSettingsConfig() {
        DashboardTileConfig config = getConfig();
        XmlObject settings = config.getSettings();
        // Creating and storing the settings on first access lets every later cast to
        // SecureTileSettingsConfig write straight into the tile's saved config.
        if (settings == null) {
            settings = SecureTileSettingsConfig.Factory.newInstance();
            config.setSettings(settings);
        }
        return settings;
    }

    @Override
    protected void setupBehavior(Node node, String scan, String projectId, String requestId, String nodeType) {
        // Cloning keeps the shared filterObject unchanged; each node gets its own narrowed copy,
        // e.g. a node for scan "X" in project "p" carries scanName "X" and projectId "p" plus the
        // tile's other filter values.
        FilterObject clone = filterObject.clone();
        clone.scanName = scan;
        clone.projectId = projectId;
        clone.requestId = requestId;

        // The callback only records the click; a null projectId is reported as ALL_PROJECTS.
        Runnable showOverlayCallback = () -> {
            Analytics.trackAction(ReadyApiActions.CLICK_TILE_NODE,
                    "TileType", getTileType().toString(),
                    "ClickedNodeType", nodeType,
                    "Project", projectId != null ? projectId : ALL_PROJECTS,
                    "Scan", scan
            );
        };

        setupClick(node, clone, showOverlayCallback);
        node.setCursor(TileConstants.CURSOR_ON_CLICKABLE_CHART_ELEMENT);
    }

    /**
     * Puts the three result checkboxes in one centred row with 8 px bottom padding, placed under
     * the chart by createComponent.
     */
    protected Pane buildResultFiltersPane() {
        HBox checkWrapper = new HBox();
        checkWrapper.setPadding(new Insets(0, 0, 8, 0));
        checkWrapper.setAlignment(Pos.CENTER);
        checkWrapper.setSpacing(8);
        checkWrapper.getChildren().addAll(showFailed, showPassed, showStandby);
        return checkWrapper;
    }

    @Override
    protected Node createComponent() {

        // Runs first because the chart built here is placed in the layout below.
        initChart();

        BorderPane component = new BorderPane();

        component.setTop(buildToolbar());

        createWatermarkOfTile();

        BorderPane chartWithCheckboxes = new BorderPane();
        chartWithCheckboxes.setCenter(watermarkAreaOfChart);
        chartWithCheckboxes.setBottom(buildResultFiltersPane());

        // Inserted at index 0 so the chart is painted beneath any children already in the
        // watermark area, since a Pane draws its children in list order.
        watermarkAreaOfTile.getChildren().add(0, chartWithCheckboxes);

        component.setCenter(watermarkAreaOfTile);

        // Called after the watermark area exists, so switchSampleData can choose between the
        // empty-state view and the chart.
        updateView();

        return component;
    }

    @Override
    protected void showOverlay(FilterObject filterObject) {
        super.showOverlay(filterObject);
        // Passes the filter down so the overlay's table and chart are narrowed to the clicked node
        // before the pane is shown.
        if(overlay instanceof AbstractSecureTile) {
            ((AbstractSecureTile) overlay).setFilter(filterObject);
        }
        // The overlay's settings content is optional; when absent, null is passed to the
        // dashboard.
        dashboard.showInOverlay(overlay.getMainPane(), overlay.getName(),
                overlay.getSettingsContent().isPresent() ? overlay.getSettingsContent().get() : null,
                getTileType().toString());
    }

    private Pane buildToolbar() {
        HBox pane = new HBox(8, projectCombo, scanCombo);

        pane.getStyleClass().add("test-suite-stat-toolbar");
        return pane;
    }

    @Override
    public void updateDataFromConfig() {
        // Each step reads one part of the saved settings; a project or scan that is no longer
        // listed is reset to the all-items value and saved.
        updateDataFromModeConfig();
        updateDataFromProjectConfig();
        updateDataFromScanConfig();
        updateDataFiltersFromConfig();
        if (overlay != null) {
            overlay.updateDataFromConfig();
        }
    }

    private void updateDataFiltersFromConfig() {

        // getFilter creates the filter element when it is missing, so this never sees null.
        SecureTileResultFilterConfig filter = getFilter();

        // A flag that was never saved defaults to true and is written back, so a new tile shows
        // failed, passed and standby results.
        if(!filter.isSetFailed()){
            filter.setFailed(true);
        }

        if(!filter.isSetPassed()){
            filter.setPassed(true);
        }

        if(!filter.isSetStandby()){
            filter.setStandby(true);
        }

        // Checkboxes mirror the stored flags; setSettingsFilter does the reverse when the user
        // changes them.
        showFailed.setSelected(filter.getFailed());
        showPassed.setSelected(filter.getPassed());
        showStandby.setSelected(filter.getStandby());
        updateView();
    }

    private void updateDataFromScanConfig() {
        SecureTileSettingsConfig config = (SecureTileSettingsConfig) getSettingsConfig();
        // Without a saved scan, scanName keeps whatever value it already had.
        if(config.isSetScan()) {
            scanName = config.getScan();
        }
        // A saved scan that no longer appears in the scan list is not selected; the stored setting
        // is reset to ALL_SCANS and saved instead.
        if(scanFilter.getItems().contains(scanName)) {
            scanFilter.getSelectionModel().select(scanName);
            filterByScan(scanName);
        }
        else {
            setSettingsScan(ALL_SCANS);
        }
    }

    private void updateDataFromProjectConfig() {
        SecureTileSettingsConfig settingsConfig = (SecureTileSettingsConfig) getSettingsConfig();

        String projectId = null;
        if (settingsConfig.isSetProject()) {
            projectId = settingsConfig.getProject();
        }
        // Looks up the saved project id in the combo items; an index of -1 means it is not listed,
        // and the stored project falls back to ALL_PROJECTS.
        ComboBoxItemList projectItems = new ComboBoxItemList(projectFilter.getItems());
        int projectIndex = projectItems.indexOf(projectId);
        if (projectIndex > -1) {
            projectFilter.getSelectionModel().select(projectIndex);
            this.projectId = projectId;
            filterByProject(projectId);
        } else {
            setSettingsProject(ALL_PROJECTS);
        }
    }

    @Override
    protected void setSettingsProject(String projectId) {
        ((SecureTileSettingsConfig) getSettingsConfig()).setProject(projectId);
        // Persists the changed settings after each edit.
        updateTileConfig();
    }

    @Override
    protected void setSettingsScan(String name) {
        ((SecureTileSettingsConfig) getSettingsConfig()).setScan(name);
        updateTileConfig();
    }

    protected SecureTileResultFilterConfig getFilter() {
        SecureTileSettingsConfig config = (SecureTileSettingsConfig) getSettingsConfig();
        SecureTileResultFilterConfig filter;
        // Creates and stores an empty filter element on first use so callers can set flags on it
        // directly.
        if (config.isSetFilter()) {
            filter = config.getFilter();
        } else {
            filter = SecureTileResultFilterConfig.Factory.newInstance();
            config.setFilter(filter);
        }
        return filter;
    }

    @Override
    protected void setSettingsFilter() {
        // Copies the three checkbox states into the config, then persists them; the inverse of
        // updateDataFiltersFromConfig.
        SecureTileResultFilterConfig filter = this.getFilter();
        filter.setPassed(showPassed.isSelected());
        filter.setFailed(showFailed.isSelected());
        filter.setStandby(showStandby.isSelected());
        updateTileConfig();
    }

    /**
     * Show new empty state view if needed or normal tile view if not
     */
    protected void switchSampleData() {
        // watermarkAreaOfTile exists only after createComponent, while updateView can run earlier,
        // so the switch is skipped until then.
        if (watermarkAreaOfTile != null) {
            setSampleDataVisible(needShowSampleData());
        }
    }

    @Override
    protected void updateView() {
        super.updateView();
        switchSampleData();
    }

    @Override
    protected void createProject() {
        // Used by the empty-state view to create a secure test.
        performQuickStartAction(new QuickCreateSecureTestAction());
    }

    @Override
    protected ModuleType getModuleType() {
        return ModuleType.SOAPUI_NG;
    }

    @Override
    protected ModelItem getItemToShow(Project project) {
        // For a WsdlProject the security tests node is shown instead of the default item from the
        // superclass.
        if (project instanceof WsdlProject) {
            return ((WsdlProject) project).getSecurityTestsModelItem();
        } else {
            return super.getItemToShow(project);
        }
    }

    @Override
    protected Project getProjectWithTest() {
        // Returns the first project, in workspace list order, that has at least one security test,
        // or null when none has.
        List<? extends Project> projects = ApplicationEnvironment.getWorkspace().getProjectList();
        Optional<? extends Project> project = projects.stream()
                .filter(this::isProjectWithSecurityTests)
                .findFirst();
        if (project.isPresent()) {
            return project.get();
        } else {
            return null;
        }
    }

    /**
     * Stops at the first test case with a positive security test count; a project with no suites
     * or test cases yields false.
     */
    private boolean isProjectWithSecurityTests(Project project) {
        List<? extends TestSuite> testSuites = project.getTestSuiteList();
        for (TestSuite testSuite : testSuites) {
            for (TestCase testCase : testSuite.getTestCaseList()) {
                if (testCase.getSecurityTestCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected String getRunTestText() {
        return OPEN_SOAPUI_LABEL;
    }

    @Override
    protected String getCreateTestText() {
        return messages.get("SecureTile.SampleData.CreateTest");
    }

    @Override
    protected Optional<String> getOverlayName() {
        // ofNullable allows for an overlay with no name.
        return Optional.ofNullable(overlay.getName());
    }

    @Override
    protected Axis getYAxis() {
        return vertical;
    }

    @Override
    protected Optional<DashboardTileBase.TileDescription> getAboutDescription() {
        return Optional.of(new DashboardTileBase.TileDescription(ABOUT_TILE, "/dashboard/security-scan-status.html"));
    }

    @Override
    public void onLoad(DashboardGui dashboard) throws Exception {
        super.onLoad(dashboard);

        // Registering here means the overlay receives bus messages only while the tile is loaded;
        // onUnload removes it again.
        EventBus.getEventBus().register(overlay);
    }

    @Override
    public void onUnload() throws Exception {
        super.onUnload();

        EventBus.getEventBus().unregister(overlay);
    }

    @Override
    public void activateLicenseAction() {
        // The license manager action is run on the Swing event thread, separate from the JavaFX
        // thread the dashboard uses.
        SwingUtilities.invokeLater(() -> {
            LicenseManagerAction licenseManagerAction = (LicenseManagerAction)
                    Registries.getActionRegistry().getAction("LicenseManagerAction");
            licenseManagerAction.perform(null, LicensedModule.SoapUIPro);
        });
    }

}
