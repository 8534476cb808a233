/*
 * Supplies the dashboard's tile catalog and builds tile instances, both from a saved config and
 * from a tile type. The constructor fills three fixed lists: fixed static tiles, the template
 * tiles the user may add, and a default dynamic set collected group by group. Tiles are built
 * through a switch on the tile type, which hands each tile the repository or workspace it needs.
 * The remaining methods answer whether the repositories behind the data tiles hold any records.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.config.DashboardTileConfig;
import com.eviware.soapui.model.workspace.Workspace;
import com.google.inject.Inject;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.dashboard.DashboardTileRegistry;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.loadui.LoadUIHistoryTile;
import com.welvitro.ready.dashboard.tiles.servicev.ServiceVTile;
import com.welvitro.ready.db.DashboardRepositoryRegistry;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDashboardTileRegistry implements DashboardTileRegistry {
    private static final Logger logger = LoggerFactory.getLogger(DefaultDashboardTileRegistry.class);
    public static final String DEFAULT_TILE_IMAGE_PATH = "/default_tile_image.png";
    public static final String NEW_TEST_TILE_IMAGE_PATH = "/tile-new-test.png";
    public static final String TEST_SUITE_STATUS_TILE_IMAGE_PATH = "/tile-test-suite-status.png";
    public static final String LOADUI_HISTORY_TILE_IMAGE_PATH = "/tile-load-test-results.png";
    public static final String SECURE_TILE_IMAGE_PATH = "/tile-security-scan-status.png";
    public static final String SERVICEV_TILE_IMAGE_PATH = "/tile-virtual-apis.png";
    public static final String TEST_CASE_STATUS_TILE_IMAGE_PATH = "/tile-test-case-status.png";
    private final List<DashboardTile> staticTiles;
    private final List<TemplateTile> availableDynamicTiles;
    private final List<TemplateTile> defaultDynamicTiles;
    /**
     * Read from the application environment when the instance is created, before the constructor
     * body runs, so the static and workspace-based tiles get whatever it held at that moment,
     * possibly null.
     */
    private Workspace workspace = ApplicationEnvironment.getWorkspace();
    private DashboardRepositoryRegistry dashboardRepositoryRegistry;

    @Inject
    public DefaultDashboardTileRegistry(DashboardRepositoryRegistry dashboardRepositoryRegistry) {
        this.dashboardRepositoryRegistry = dashboardRepositoryRegistry;
        // Arrays.asList gives a fixed-size list: the getters hand out this list itself, and
        // callers can replace elements but get UnsupportedOperationException on add or remove.
        staticTiles = Arrays.asList(
                new RecentItemsTile(workspace),
                new SampleProjectsTile(),
                new HelpfulLinksTile(),
                new LetsChatTile()
        );

        availableDynamicTiles = Arrays.asList(
                new TemplateTile(CreateNewTestTile.TILE_NAME, TemplateTile.DynamicTileType.NEW_TEST, NEW_TEST_TILE_IMAGE_PATH, false),
                new TemplateTile("Test Suite Status", TemplateTile.DynamicTileType.TEST_SUITE_STATUS, TEST_SUITE_STATUS_TILE_IMAGE_PATH, true),
                new TemplateTile(LoadUIHistoryTile.TILE_NAME, TemplateTile.DynamicTileType.LOADUI_HISTORY_TILE, LOADUI_HISTORY_TILE_IMAGE_PATH, true),
                new TemplateTile(SecureTile.TILE_NAME, TemplateTile.DynamicTileType.SECURE_TILE, SECURE_TILE_IMAGE_PATH, true),
                new TemplateTile(ServiceVTile.TILE_NAME, TemplateTile.DynamicTileType.SERVICEV, SERVICEV_TILE_IMAGE_PATH, false),
                new TemplateTile("Test Case Status", TemplateTile.DynamicTileType.TEST_CASE_STATUS_TILE, TEST_CASE_STATUS_TILE_IMAGE_PATH, true)
        );

        // The groups are appended in this order: common, SoapUI, Secure, LoadUI, ServiceV. Being a
        // plain ArrayList, a tile returned for more than one group appears more than once.
        defaultDynamicTiles = new ArrayList<>();
        defaultDynamicTiles.addAll(getAvailableTilesForGroup(TemplateTile.DashboardTileGroup.COMMON_TILE));
        defaultDynamicTiles.addAll(getAvailableTilesForGroup(TemplateTile.DashboardTileGroup.SOAPUI_TILE));
        defaultDynamicTiles.addAll(getAvailableTilesForGroup(TemplateTile.DashboardTileGroup.SECURE_TILE));
        defaultDynamicTiles.addAll(getAvailableTilesForGroup(TemplateTile.DashboardTileGroup.LOADUI_TILE));
        defaultDynamicTiles.addAll(getAvailableTilesForGroup(TemplateTile.DashboardTileGroup.SERVICEV_TILE));
    }

    @Override
    public boolean isTestSuiteStatRepositoryEmpty() {
        return dashboardRepositoryRegistry.getTestSuiteStatRepository().isEmpty();
    }

    @Override
    public boolean isLoadUIRepositoryEmpty() {
        if (workspace != null) {
            // Empty means the query for projects with runs in the current workspace, with its
            // other two arguments null, returned null or an empty collection.
            return CollectionUtils.isEmpty(dashboardRepositoryRegistry.getLoadUITestRunResultsRepository().findProjectsWithRuns(workspace.getIdentity(), null, null));
        }
        // Workspace may be null
        return true;
    }

    @Override
    public boolean isSecurityScanRepositoryEmpty() {
        return dashboardRepositoryRegistry.getSecurityScanResultRepository().isEmpty();
    }

    @Override
    public boolean isTestCaseStatRepositoryEmpty() {
        return dashboardRepositoryRegistry.getTestCaseStatRepository().isEmpty();
    }

    @Override
    public List<TemplateTile> getAvailableTiles() {
        return availableDynamicTiles;
    }

    @Override
    public List<TemplateTile> getDefaultDynamicTiles() {
        return defaultDynamicTiles;
    }

    @Override
    public List<DashboardTile> getStaticTiles() {
        return staticTiles;
    }

    /**
     * Rebuilds a tile from its stored config by turning the type string into a DynamicTileType and
     * using the type-based factory below.
     */
    public DashboardTile createNewTile(@NotNull DashboardTileConfig config) {
        DashboardTile tile = null;
        try {
            // The stored type string must exactly match a DynamicTileType constant name. Any
            // failure here but a fatal VM error, such as an unknown name, a null type or an error
            // while building the tile, is logged and makes this method return null.
            final TemplateTile.DynamicTileType tileType = Enum.valueOf(TemplateTile.DynamicTileType.class, config.getTileType());
            tile = createNewTile(tileType);
            if (tile != null) {
                // The stored config is attached only when it carries a non-blank tile id, and a
                // copy from config.copy() is set instead of the caller's object; otherwise the
                // tile keeps the config its constructor gave it.
                if (StringUtils.isNotBlank(config.getTileId())) {
                    tile.setConfig((DashboardTileConfig) config.copy());
                }
            }
        } catch (Throwable e) {
            // VirtualMachineError, such as running out of memory, is passed on rather than
            // swallowed with the other failures.
            if (e instanceof VirtualMachineError) {
                throw (VirtualMachineError) e;
            }
            logger.warn("Could not create dashboard tile from saved config", e);
        }
        return tile;
    }

    /**
     * Each of the six listed types gets a new tile, with its repository fetched from the registry
     * on every call. A constant not listed returns null, and a null tileType makes the switch
     * throw NullPointerException, which the config-based overload catches.
     */
    public DashboardTile createNewTile(TemplateTile.DynamicTileType tileType) {
        switch (tileType){
            case NEW_TEST:
                return new CreateNewTestTile();
            case SERVICEV:
                return new ServiceVTile(workspace);
            case TEST_SUITE_STATUS:
                return new TestSuiteStatTile(dashboardRepositoryRegistry.getTestSuiteStatRepository());
            case SECURE_TILE:
                return new SecureTile(workspace, dashboardRepositoryRegistry.getSecurityScanResultRepository());
            case LOADUI_HISTORY_TILE:
                return new LoadUIHistoryTile(dashboardRepositoryRegistry.getLoadUITestRunResultsRepository());
            case TEST_CASE_STATUS_TILE:
                return new TestCaseStatusTile(dashboardRepositoryRegistry.getTestCaseStatRepository());
            default:
        }
        return null;
    }

}
