package com.welvitro.ready.dashboard;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The tiles the dashboard offers.
 */
public interface DashboardTileRegistry {

    boolean isTestSuiteStatRepositoryEmpty();

    boolean isLoadUIRepositoryEmpty();

    boolean isSecurityScanRepositoryEmpty();

    boolean isTestCaseStatRepositoryEmpty();

    List<TemplateTile> getAvailableTiles();

    List<TemplateTile> getDefaultDynamicTiles();

    List<DashboardTile> getStaticTiles();

    default List<TemplateTile> getAvailableTilesForGroup(TemplateTile.DashboardTileGroup group) {
        return getAvailableTiles().stream()
                .filter(tile -> tile.getType().getTileGroup() == group)
                .collect(Collectors.toList());
    }
}
