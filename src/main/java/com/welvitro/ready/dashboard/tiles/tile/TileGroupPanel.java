/*
 * Shows one titled group in the add-tile dialog as a two-column grid of selectable cards. The
 * cards come either from the controller's available tile templates or from its recent tiles. The
 * constructor filters both lists once and numbers recent tiles that share a type, and updatePane
 * then chooses which list fills the grid. Cards call back into this panel when their selection
 * changes, and the panel reports to an AddTileDialogListener, which must be set before
 * approveWithSingleResult runs.
 */
package com.welvitro.ready.dashboard.tiles.tile;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.SBPanel;
import com.welvitro.ready.dashboard.DashboardController;
import com.welvitro.ready.dashboard.DashboardServices;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TileGroupPanel extends SBPanel implements Releasable {
    /**
     * Holds the cards of whichever list updatePane last chose; it is the only child whose contents
     * change after construction.
     */
    private final JPanel tileItemsPane = new SBPanel();
    /**
     * Groups whose templates appear in tileItems; recent tiles are filtered by the single
     * recentItemTypeFilter instead.
     */
    private final EnumSet<TemplateTile.DashboardTileGroup> tileTypes;
    private final List<TileItem> tileItems = new ArrayList<>();
    /**
     * Existing dashboard tiles offered for reuse; unlike tileItems, choosing one returns the tile
     * itself rather than a newly created one.
     */
    private final List<TileItem> recentTiles = new ArrayList<>();

    private final TemplateTile.DashboardTileGroup recentItemTypeFilter;

    private final DashboardController controller;
    private final String name;

    private AddTileDialogListener addTileDialogListener;

    public TileGroupPanel(String name, EnumSet<TemplateTile.DashboardTileGroup> tilesTypesForShow, TemplateTile.DashboardTileGroup recentItemTypeFilter, DashboardController controller) {
        // Places one component per row with 20-pixel side margins and 12-pixel gaps, so the title
        // sits above the grid.
        setLayout(new MigLayout("wrap", "20[fill,grow]20", "12[]12[]12"));

        this.controller = controller;
        this.name = name;
        this.tileTypes = tilesTypesForShow;
        this.recentItemTypeFilter = recentItemTypeFilter;

        JLabel headerLabel = LabelFactory.createTitle(name);
        add(headerLabel);

        // Zero rows lets the grid add rows as needed for two columns; for example, five cards fill
        // three rows with one empty cell.
        GridLayout gridLayout = new GridLayout(0, 2);
        gridLayout.setVgap(20);
        gridLayout.setHgap(20);
        tileItemsPane.setLayout(gridLayout);
        add(tileItemsPane);

        // In this class both lists are filled only here, so the grid shows the controller's tiles
        // as they were when the panel was built.
        fillItemList(tileItems, controller.getAvailableTileTypes());
        fillRecentItemList(recentTiles, controller.getRecentTiles());

        // Must run after fillRecentItemList, since it renumbers only the items already in
        // recentTiles.
        indexRecentTiles();
    }

    private void fillItemList(List<TileItem> itemList, List<TemplateTile> tileList) {
        if (tileList != null) {
            tileList.stream()
                    .filter(tile -> tileTypes.contains(tile.getType().getTileGroup()))
                    .filter(tile -> {
                        // Templates that rely on the dashboard database are dropped while
                        // dashboard services are disabled; all others pass.
                        if (tile.isUseDashboardDb()) {
                            return DashboardServices.isDashboardEnabled();
                        }
                        return true;
                    })
                    .forEach(tile -> itemList.add(new TileItem(tile, this)));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    private void fillRecentItemList(List<TileItem> itemList, List<DashboardTile> tileList) {
        if (tileList != null) {
            tileList.stream()
                    .filter(tile -> tile.getTileType().getTileGroup() == recentItemTypeFilter)
                    .filter(tile -> {
                        if (tile.canHandleHistoricData()) {
                            return DashboardServices.isDashboardEnabled();
                        }
                        return true;
                    })
                    .forEach(tile -> itemList.add(new TileItem(tile, this)));
        }
    }

    // Numbers the headers of recent tiles that share the same tile type
    private void indexRecentTiles() {
        if (recentTiles.isEmpty()) return;
        // Collects the distinct types first, then numbers each type's items in recentTiles order,
        // and a type with a single item keeps its plain name; for example, types A, B, A give A
        // (1), B, A (2).
        Set<TemplateTile.DynamicTileType> tileTypes = new HashSet<>();
        recentTiles.forEach(tileItem -> tileTypes.add(tileItem.getTile().getTileType()));
        tileTypes.forEach(tileType -> {
            List<TileItem> items = recentTiles.stream().filter(tileItem -> tileType.equals(tileItem.getTile().getTileType())).collect(Collectors.toList());
            if (items.size() > 1) {
                int index = 0;
                for (TileItem item : items) {
                    index++;
                    item.setIndex(index);
                }
            }
        });
    }

    /**
     * With recentlyRemoved true the grid shows the recent tiles, otherwise the available
     * templates. Selections in both lists are cleared first through setState, which redraws the
     * cards without notifying the add-button listener.
     */
    public void updatePane(boolean recentlyRemoved) {
        // Emptying the pane first keeps cards from the other list from staying in the grid.
        tileItemsPane.removeAll();
        resetSelection(recentTiles);
        resetSelection(tileItems);

        if (!recentlyRemoved) {
            for (TileItem item : tileItems) {
                tileItemsPane.add(item);
            }
        } else {
            for (TileItem item : recentTiles) {
                tileItemsPane.add(item);
            }
        }
        // revalidate is needed because children were added after layout, and repaint redraws the
        // panel.
        tileItemsPane.revalidate();
        repaint();
    }

    public List<TileItem> getRecentTiles() {
        return recentTiles;
    }

    public void setUpdateButtonListener(AddTileDialogListener addTileDialogListener) {
        this.addTileDialogListener = addTileDialogListener;
    }

    public void removeAddTileDialogListener() {
        if (addTileDialogListener != null) {
            addTileDialogListener = null;
        }
    }

    /**
     * The add button is enabled only while at least one card in either list is selected; because
     * this goes through getSelectedTiles, each call asks the controller to create a tile for every
     * selected template.
     */
    public void updateAddButtonState() {
        if (addTileDialogListener != null)
            addTileDialogListener.updateAddButtonState(getSelectedTiles().size() > 0);
    }

    /**
     * Selected templates yield fresh tiles from controller.createTile, while selected recent items
     * return their existing DashboardTile; template results come first in the list.
     */
    public List<DashboardTile> getSelectedTiles() {
        List<DashboardTile> selectedTiles = new ArrayList<>();
        tileItems.stream()
                .filter(tileItem -> tileItem.isSelected())
                .forEach(tileItem -> selectedTiles.add(controller.createTile(tileItem.getTileType())));
        recentTiles.stream()
                .filter(tileItem -> tileItem.isSelected())
                .forEach(tileItem -> selectedTiles.add(tileItem.getTile()));
        return selectedTiles;
    }

    private void resetSelection(List<TileItem> tileItems) {
        tileItems.forEach(tileItem -> tileItem.setState(false));
    }

    public void clearSelectedTiles() {
        // Uses setSelected, so each card also triggers updateAddButtonState.
        tileItems.forEach(tileItem -> tileItem.setSelected(false));
        recentTiles.forEach(recentTile -> recentTile.setSelected(false));
    }

    /**
     * Called on a double-click: every card is deselected, this one is marked selected through
     * setState without a listener update, and the dialog is told to finish.
     */
    public void approveWithSingleResult(TileItem tileItem) {
        clearSelectedTiles();
        tileItem.setState(true);
        this.addTileDialogListener.onDoneAction();
    }

    @Override
    public void release() {
        // Drops the dialog listener, then has every card in both lists release its mouse listener.
        removeAddTileDialogListener();
        tileItems.forEach(tileItem -> tileItem.release());
        recentTiles.forEach(tileItem -> tileItem.release());
    }

}
