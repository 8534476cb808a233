/*
 * Drives a dashboard tile that charts recent test suite run results, keeping its project, date
 * mode and status filters in a TestStatusTileSettingsConfig stored in the tile config. The
 * settings getters create any missing config part on first access and store it. Event bus handlers
 * refresh the tile on license changes and on test suites being added or removed. Each chart node
 * opens a detail overlay for its suite and records an analytics action. The overlay is registered
 * on the event bus while the tile is loaded and gets the current mode and filter again whenever
 * the config is reapplied.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.config.DashboardDateFilterConfig;
import com.eviware.soapui.config.DashboardTestResultFilterConfig;
import com.eviware.soapui.config.DashboardTileConfig;
import com.eviware.soapui.config.TestStatusTileSettingsConfig;
import com.eviware.soapui.model.notification.TestSuiteAddOrRemoveMessage;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.db.repository.TestSuiteStatRepository;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.util.LicenseUtil;

import jakarta.validation.constraints.NotNull;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

import net.engio.mbassy.listener.Handler;

import org.apache.xmlbeans.XmlObject;

public class TestSuiteStatTile extends TestSuiteStatBase implements TileConstants {
    private static final MessageSupport messages = MessageSupport.getMessages(TestSuiteStatTile.class);

    public static final String TILE_NAME = "Test Suite Status";
    private static final TemplateTile.DynamicTileType TILE_TYPE = TemplateTile.DynamicTileType.TEST_SUITE_STATUS;
    /**
     * Created in the constructor. It is registered with the event bus in onLoad and unregistered
     * in onUnload.
     */
    private volatile TestSuiteStatOverlay overlay;

    /**
     * Stays null until the first showOverlay call, and until then updateDataFromConfig leaves the
     * overlay alone.
     */
    private FilterObject overlayFilter;

    public TestSuiteStatTile(TestSuiteStatRepository testSuiteStatRepository) {
        super(testSuiteStatRepository, TILE_TYPE, TILE_NAME, null);

        overlay = new TestSuiteStatOverlay(testSuiteStatRepository);
    }

    @Handler
    public void onLicenseUpdate(LicenseMessage message) {
        // License messages for any other module are ignored.
        if (LicenseUtil.nameMatchesModule(message.getLicensedModuleName(), LicensedModule.SoapUIPro)) {
            updateOnLicenceChange();
        }
    }

    @Handler
    public void onTestSuiteCountUpdate(TestSuiteAddOrRemoveMessage message) {
        // The toolbar refresh is handed to the JavaFX application thread, because scene nodes must
        // be changed there.
        Platform.runLater(this::updateLeftToolBar);
    }

    @Override
    public XmlObject getSettingsConfig() {
        // Settings are created on first access and stored in the tile config, so later calls
        // return the same object that the casts below depend on.
        DashboardTileConfig config = getConfig();
        XmlObject settings = config.getSettings();
        if (settings == null) {
            settings = TestStatusTileSettingsConfig.Factory.newInstance();
            config.setSettings(settings);
        }
        return settings;
    }

    @Override
    protected DashboardDateFilterConfig getModeConfig() {
        // A missing mode section is created and attached, so callers never get null.
        DashboardDateFilterConfig modeConfig = ((TestStatusTileSettingsConfig)getSettingsConfig()).getMode();
        if (modeConfig == null) {
            modeConfig = DashboardDateFilterConfig.Factory.newInstance();
            ((TestStatusTileSettingsConfig)getSettingsConfig()).setMode(modeConfig);
        }
        return modeConfig;
    }

    private DashboardTestResultFilterConfig getFilterConfig() {
        // Same lazy pattern as getModeConfig, for the status filter section.
        DashboardTestResultFilterConfig filterConfig = ((TestStatusTileSettingsConfig)getSettingsConfig()).getFilter();
        if (filterConfig == null) {
            filterConfig = DashboardTestResultFilterConfig.Factory.newInstance();
            ((TestStatusTileSettingsConfig)getSettingsConfig()).setFilter(filterConfig);
        }
        return filterConfig;
    }

    @Override
    protected void setSettingsFilter(@NotNull String type, boolean value){
        DashboardTestResultFilterConfig filterConfig = getFilterConfig();
        // A type that matches none of FAILED, PASSED or UNKNOWN changes no flag, but the config is
        // still updated below.
        if (type.equals(FAILED)) {
            filterConfig.setFailed(value);
        }
        if (type.equals(PASSED)) {
            filterConfig.setPassed(value);
        }
        if (type.equals(UNKNOWN)) {
            filterConfig.setUnknown(value);
        }
        updateTileConfig();
    }

    @Override
    protected void setSettingsProject(String projectId) {
        ((TestStatusTileSettingsConfig)getSettingsConfig()).setProject(projectId);
        updateTileConfig();
    }

    @Override
    protected Node createComponent() {
        BorderPane mainPane = new BorderPane();
        createWatermarkOfTile();
        // Inserted at index 0, so anything createWatermarkOfTile already added stays later in the
        // child list and is painted above the chart.
        watermarkAreaOfTile.getChildren().add(0, buildChartPane());
        mainPane.setCenter(watermarkAreaOfTile);
        mainPane.setTop(buildToolbar(projectComboHandler));
        return mainPane;
    }

    @Override
    protected Node buildChartPane() {
        // The base call builds chart and chartScroll, which the height and scroll rules below then
        // configure.
        super.buildChartPane();
        DashboardGuiElements.configureTileChartHeight(chart, chartScroll);
        DashboardGuiElements.configureHorizontalScrollAppearRules(chartScroll);
        BorderPane chartPane = new BorderPane();
        createWatermarkOfChart(null);
        watermarkAreaOfChart.getChildren().add(0, chartScroll);
        chartPane.setCenter(watermarkAreaOfChart);
        chartPane.setBottom(buildResultFiltersPane(typeFiltersHandler));
        return chartPane;
    }

    @Override
    public void updateDataFromConfig() {
        // Checkboxes are synced before the mode is applied, so the data load that follows sees the
        // current status filter.
        updateDataFiltersFromConfig();
        TestStatusTileSettingsConfig settingsConfig = (TestStatusTileSettingsConfig) getSettingsConfig();
        String projectId = null;
        // With no stored project, projectId stays null.
        if (settingsConfig.isSetProject()) {
            projectId = settingsConfig.getProject();
        }
        DashboardDateFilterConfig modeConfig = getModeConfig();
        // When this holds, the range is forced to last week and the method returns early, so the
        // overlay is not refreshed.
        if (shouldSetRangeToLastWeek()) {
            setLastWeekMenuItem(projectId, null);
            return;
        }

        // Mode precedence is yesterday, last week, last month, custom, then today when no mode is
        // set.
        if (modeConfig.isSetYesterday()) {
            setYesterdayMenuItem(projectId, null);
        } else if (modeConfig.isSetLastWeek()) {
            setLastWeekMenuItem();
        } else if (modeConfig.isSetLastMonth()) {
            setLastMonthMenuItem();
        } else if (modeConfig.isSetCustom()) {
            DashboardDateFilterConfig.Custom customConfig = modeConfig.getCustom();
            Date start = customConfig.getStart().getTime();
            Date end = customConfig.getEnd().getTime();
            setCustomMenuItem(start, end, projectId, null);
        } else {
            setTodayMenuItem(projectId, null);
        }

        // Only an overlay that has been shown before gets the new mode, and it is given the filter
        // it was last opened with.
        if (overlay != null && overlayFilter != null) {
            overlay.setOverlayParam(mode,overlayFilter);
        }
    }

    private void updateDataFiltersFromConfig() {
        DashboardTestResultFilterConfig filterConfig = getFilterConfig();
        // Missing flags are written back as true, so a new tile shows failed, passed and unknown
        // results until the user turns some off.
        boolean defaultValue = true;
        if (!filterConfig.isSetFailed()) {
            filterConfig.setFailed(defaultValue);
        }
        if (!filterConfig.isSetPassed()) {
            filterConfig.setPassed(defaultValue);
        }
        if (!filterConfig.isSetUnknown()) {
            filterConfig.setUnknown(defaultValue);
        }
        boolean showFailed = filterConfig.getFailed();
        boolean showPassed = filterConfig.getPassed();
        boolean showUnknown = filterConfig.getUnknown();

        failed.setSelected(showFailed);
        passed.setSelected(showPassed);
        unknown.setSelected(showUnknown);
    }

    @Override
    protected void showOverlay(FilterObject filterObject) {
        // The filter is kept so that later config reloads can reapply it to the overlay.
        overlayFilter = filterObject;
        super.showOverlay(filterObject);
        overlay.setOverlayParam(mode,overlayFilter);
        // When the overlay has no settings content, null is passed in its place.
        dashboard.showInOverlay(overlay.getMainPane(), overlay.getName(),
                overlay.getSettingsContent().isPresent() ? overlay.getSettingsContent().get() : null,
                getTileType().toString());
    }

    @Override
    public void onLoad(DashboardGui dashboard) throws Exception {
        super.onLoad(dashboard);
        EventBus.getEventBus().register(overlay);
    }

    @Override
    public void onUnload() throws Exception {
        super.onUnload();
        EventBus.getEventBus().unregister(overlay);
    }

    @Override
    public Optional<Node> getPeriodChooser() {
        return Optional.of(getPeriodMenu());
    }

    private void setOpenOverlayAction(TestSuiteRecentRunData data) {
        // A clone is used so that each suite's click target carries its own testSuiteId and
        // projectId without changing the tile's shared filterObject.
        FilterObject clone = filterObject.clone();
        clone.testSuiteId = data.getTestSuiteId();
        clone.projectId = data.getProjectId();
        data.getNodeList().stream()
                .filter(node -> node != null)
                .forEach(node -> {
                    // The analytics Runnable is built now but only sent when setupClick runs it.
                    setupClick(node, clone, sendAnalytics(data, node));
                    node.setCursor(Cursor.CLOSED_HAND);
                });
    }

    private Runnable sendAnalytics(TestSuiteRecentRunData data, Node node) {
        String clickedNodeType;
        // Nodes are matched by identity, and any node that is neither the passed node nor the
        // failed node is reported as UNKNOWN.
        if (node == data.getPassedData().getNode()) {
            clickedNodeType = TestSuiteStatBase.PASSED;
        } else
        if (node == data.getFailedData().getNode()) {
            clickedNodeType = TestSuiteStatBase.FAILED;
        } else {
            clickedNodeType = TestSuiteStatBase.UNKNOWN;
        }
        return () -> Analytics.trackAction(ReadyApiActions.CLICK_TILE_NODE,
                TILE_TYPE_ANALYTICS, getTileType().toString(),
                NODE_TYPE_ANALYTICS, clickedNodeType,
                PROJECT_ANALYTICS, data.getProjectId(),
                TEST_SUITE_ANALYTICS, data.getTestSuiteId(),
                TEST_CASE_COUNT_ANALYTICS, String.valueOf(data.getTestCasesCount()));
    }

    @Override
    protected void addDataToChart(TestSuiteRecentRunData data) {
        super.addDataToChart(data);
        // Click handlers are attached after the base has added the data to the chart.
        setOpenOverlayAction(data);
    }

    @Override
    protected Project getProjectWithTest() {
        // Projects are scanned in workspace list order, and the first one with at least one test
        // suite wins. If none has a suite, the result is null.
        List<? extends Project> projects = ApplicationEnvironment.getWorkspace().getProjectList();
        Optional<? extends Project> project = projects.stream()
                .filter(projectItem -> projectItem.getTestSuiteCount() > 0).findFirst();
        if (project.isPresent()) {
            return project.get();
        }
        return null;
    }

    @Override
    protected Optional<String> getOverlayName() {
        // The overlay may have no name, which gives an empty Optional.
        return Optional.ofNullable(overlay.getName());
    }

    @Override
    protected Optional<TileDescription> getAboutDescription() {
        return Optional.of(new TileDescription(ABOUT_TILE, "/dashboard/test-status.html"));
    }
}
