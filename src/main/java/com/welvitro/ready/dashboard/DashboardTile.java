package com.welvitro.ready.dashboard;

import com.eviware.soapui.config.DashboardTileConfig;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;

import javax.swing.ImageIcon;

/**
 * A tile of the dashboard. Static tiles only give a name and a view; the tiles that users add also
 * have a type, a saved config and a life cycle on the dashboard.
 */
public interface DashboardTile {

    String getName();

    Node getComponent();

    default String getId() {
        return getName();
    }

    default ImageIcon getImage() {
        return null;
    }

    default Optional<Image> getIcon() {
        return Optional.empty();
    }

    /**
     * Null for the static tiles.
     */
    default TemplateTile.DynamicTileType getTileType() {
        return null;
    }

    default Optional<Node> getSettingsContent() {
        return Optional.empty();
    }

    default Optional<Node> getPeriodChooser() {
        return Optional.empty();
    }

    default Optional<HBox> getTileLeftToolBar() {
        return Optional.empty();
    }

    default void setConfig(DashboardTileConfig config) {
    }

    default void onLoad(DashboardGui dashboard) throws Exception {
    }

    default void onUnload() throws Exception {
    }

    default void updateDataFromConfig() {
    }

    /**
     * True for the tiles that show runs stored in the dashboard database.
     */
    default boolean canHandleHistoricData() {
        TemplateTile.DynamicTileType type = getTileType();
        return type != null && type.getTileGroup() != TemplateTile.DashboardTileGroup.COMMON_TILE
                && type.getTileGroup() != TemplateTile.DashboardTileGroup.SERVICEV_TILE;
    }
}
