package com.welvitro.ready.dashboard;

import javafx.scene.Node;

/**
 * What a tile may ask of the dashboard that shows it.
 */
public interface DashboardGui {

    /**
     * Shows the node over the tiles until the user closes it.
     */
    void showInOverlay(Node node, String title, Node settingsContent, String ownerTileType);

    void removeTile(String tileId);
}
