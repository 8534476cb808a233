package com.welvitro.ready.dashboard;

/**
 * Told when a tile's settings change, so they can be saved.
 */
public interface DashboardTileListener {

    void updateTileConfig(DashboardTile tile);
}
