/*
 * Choices for filtering listed tiles by module or recent removal.
 */
package com.welvitro.ready.dashboard.tiles.tile;

public enum TileFilter {
    ALL_TILES,
    SOAPUI_TILES,
    LOADUI_TILES,
    SECURE_TILES,
    SERVICEV_TILES,
    RECENTLY_REMOVED_TILES
}
