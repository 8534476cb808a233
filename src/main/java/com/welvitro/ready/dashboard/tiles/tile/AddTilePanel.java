/*
 * Presents tiles that can be added to the dashboard as selectable options. These are an All Tiles
 * scroll pane stacking every module's group panel, one group panel per module, and a Recently
 * Removed scroll pane holding only groups with recent tiles. Each of the three views gets its own
 * freshly built set of TileGroupPanel instances, because a Swing component can have only one
 * parent. Switching options clears the selection in every set, and getSelectedTiles merges what
 * remains from all of them; release frees all three sets.
 */
package com.welvitro.ready.dashboard.tiles.tile;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.SBPanel;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardController;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.soapui.ui.view.SelectorPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class AddTilePanel extends SelectorPanel<JComponent> implements Releasable {
    private final static String ALL_TILES_NAME = "All Tiles";
    private final static String RECENTLY_REMOVED_NAME = "Recently Removed";

    private final DashboardController controller;
    /**
     * Options in display order: All Tiles, the four module panels, then Recently Removed; itemFor
     * and allItems both read this list.
     */
    private final List<JComponent> tabbedPanels;
    /**
     * Not final because it is assigned inside createAllTestsScrollPane, which the constructor
     * calls.
     */
    private List<TileGroupPanel> allTilesGroupPanels;
    private final List<TileGroupPanel> modulesGroupPanels;
    private final List<TileGroupPanel> recentlyRemovedGroupPanels;
    private CommonJScrollPane allTilesScrollPane;
    private CommonJScrollPane recentlyRemovedScrollPane;

    public AddTilePanel(final DashboardController controller) {
        this.controller = controller;

        modulesGroupPanels = createGroupPanels();
        tabbedPanels = new ArrayList<>();
        // Must exist before createRecentlyRemovedScrollPane runs, since that method fills it.
        recentlyRemovedGroupPanels = new ArrayList<>();

        tabbedPanels.add(createAllTestsScrollPane());
        tabbedPanels.addAll(modulesGroupPanels);
        tabbedPanels.add(createRecentlyRemovedScrollPane());

        setLayout(new MigLayout("", "0[fill,grow]0", "0[fill,grow]0"));

        // Group panels are filled after the scroll panes and group lists exist; the recently
        // removed set is filled with the recently removed flag set.
        fillCommonPanels();
        fillRecentlyRemovedPanel();

        doBuild();
        // Shows All Tiles first; the override also clears any selection.
        setCurrentOption(tabbedPanels.get(0));
    }

    private List<TileGroupPanel> createGroupPanels() {

        // Each module panel covers its own group plus common tiles, and the SoapUI panel also
        // covers secure tiles; each panel is also passed its own group separately. Every call
        // returns new panel instances.
        return Arrays.asList(
                new TileGroupPanel(ModuleType.SOAPUI_NG.getName(),
                        EnumSet.of(
                                TemplateTile.DashboardTileGroup.SOAPUI_TILE,
                                TemplateTile.DashboardTileGroup.SECURE_TILE,
                                TemplateTile.DashboardTileGroup.COMMON_TILE),
                        TemplateTile.DashboardTileGroup.SOAPUI_TILE,
                        controller),
                new TileGroupPanel(ModuleType.SECURE.getName(),
                        EnumSet.of(
                                TemplateTile.DashboardTileGroup.SECURE_TILE,
                                TemplateTile.DashboardTileGroup.COMMON_TILE),
                        TemplateTile.DashboardTileGroup.SECURE_TILE,
                        controller),
                new TileGroupPanel(ModuleType.LOADUI_NG.getName(),
                        EnumSet.of(
                                TemplateTile.DashboardTileGroup.LOADUI_TILE,
                                TemplateTile.DashboardTileGroup.COMMON_TILE),
                        TemplateTile.DashboardTileGroup.LOADUI_TILE,
                        controller),
                new TileGroupPanel(ModuleType.SERVICE_V.getName(),
                        EnumSet.of(
                                TemplateTile.DashboardTileGroup.SERVICEV_TILE,
                                TemplateTile.DashboardTileGroup.COMMON_TILE),
                        TemplateTile.DashboardTileGroup.SERVICEV_TILE,
                        controller)
        );
    }

    private JScrollPane createAllTestsScrollPane() {
        JPanel allTestsPanel = new SBPanel();

        allTestsPanel.setLayout(new BoxLayout(allTestsPanel, BoxLayout.Y_AXIS));

        allTilesGroupPanels = createGroupPanels();

        for (TileGroupPanel tileGroupPanel : allTilesGroupPanels) {
            allTestsPanel.add(tileGroupPanel);
        }

        allTilesScrollPane = new CommonJScrollPane(allTestsPanel);
        allTilesScrollPane.setBorder(BorderFactory.createEmptyBorder());
        allTilesScrollPane.setName(ALL_TILES_NAME);

        return allTilesScrollPane;
    }

    private JScrollPane createRecentlyRemovedScrollPane() {
        JPanel recentlyRemovedPanel = new SBPanel();

        recentlyRemovedPanel.setLayout(new BoxLayout(recentlyRemovedPanel, BoxLayout.Y_AXIS));

        List<TileGroupPanel> recentlyRemovedTilePanels = createGroupPanels();

        recentlyRemovedScrollPane = new CommonJScrollPane(recentlyRemovedPanel);
        recentlyRemovedScrollPane.setBorder(BorderFactory.createEmptyBorder());
        recentlyRemovedScrollPane.setName(RECENTLY_REMOVED_NAME);

        // only groups that have recently removed tiles are shown
        for (TileGroupPanel panel : recentlyRemovedTilePanels) {
            // Filtering happens while the pane is built. A group with no recent tiles is left out
            // of both the view and recentlyRemovedGroupPanels, so it gets no listener, selection
            // clearing or release.
            if (panel.getRecentTiles().size() > 0) {
                recentlyRemovedPanel.add(panel);
                recentlyRemovedGroupPanels.add(panel);
            }
        }

        // The Recently Removed option is still added when no group qualifies, leaving an empty
        // pane.
        return recentlyRemovedScrollPane;
    }

    public void setAddTileDialogListener(AddTileDialogListener addTileDialogListener) {
        // All three sets get the listener, so group panels in any view can report to the dialog.
        allTilesGroupPanels.forEach(groupPanel -> groupPanel.setUpdateButtonListener(addTileDialogListener));
        modulesGroupPanels.forEach(groupPanel -> groupPanel.setUpdateButtonListener(addTileDialogListener));
        recentlyRemovedGroupPanels.forEach(groupPanel -> groupPanel.setUpdateButtonListener(addTileDialogListener));
    }

    @Override
    protected void setCurrentOption(JComponent newOption) {
        super.setCurrentOption(newOption);

        // Clearing all three sets keeps selections made in a previously shown option out of
        // getSelectedTiles.
        clearSelectedTiles();
    }

    private void clearSelectedTiles() {
        allTilesGroupPanels.forEach(tileGroupPanel -> tileGroupPanel.clearSelectedTiles());
        modulesGroupPanels.forEach(tileGroupPanel -> tileGroupPanel.clearSelectedTiles());
        recentlyRemovedGroupPanels.forEach(tileGroupPanel -> tileGroupPanel.clearSelectedTiles());
    }

    private void fillCommonPanels() {
        modulesGroupPanels.forEach(tileGroupPane -> addTilesPane(tileGroupPane, false));
        allTilesGroupPanels.forEach(tileGroupPane -> addTilesPane(tileGroupPane, false));
    }

    private void fillRecentlyRemovedPanel() {
        recentlyRemovedGroupPanels.forEach(tileGroupPane -> addTilesPane(tileGroupPane, true));
    }

    private void addTilesPane(TileGroupPanel pane, boolean recentlyRemoved) {
        // The flag is passed straight to the panel, which fills itself according to it.
        pane.updatePane(recentlyRemoved);

        if (recentlyRemoved && pane.getComponentCount() == 0) {
            return;
        }

    }

    public List<DashboardTile> getSelectedTiles() {
        List<DashboardTile> selectedTiles = new ArrayList<>();

        // Merges all three sets in order with no de-duplication, so a tile selected in more than
        // one set appears more than once.
        allTilesGroupPanels.forEach(tileGroupPane -> selectedTiles.addAll(tileGroupPane.getSelectedTiles()));
        modulesGroupPanels.forEach(tileGroupPane -> selectedTiles.addAll(tileGroupPane.getSelectedTiles()));
        recentlyRemovedGroupPanels.forEach(tileGroupPane -> selectedTiles.addAll(tileGroupPane.getSelectedTiles()));


        return selectedTiles;
    }

    @Override
    protected void createNorthPanel(JPanel parentPanel) {
    }


    @Override
    protected void createSouthPanel(JPanel parentPanel) {
    }

    @Override
    protected void createCenterPanels(JPanel parentCardLayoutPanel) {
        // Card keys must match the names itemFor compares, so each module panel is keyed by
        // whatever its getName returns.
        parentCardLayoutPanel.add(allTilesScrollPane, ALL_TILES_NAME);
        for (TileGroupPanel tileGroupPanel : modulesGroupPanels) {
            String panelName = tileGroupPanel.getName();
            parentCardLayoutPanel.add(tileGroupPanel, panelName);
        }
        parentCardLayoutPanel.add(recentlyRemovedScrollPane, RECENTLY_REMOVED_NAME);
    }

    @Override
    protected JComponent itemFor(String selection) {

        for (JComponent panel : tabbedPanels) {
            // Returns null when no option carries the given name.
            if (selection.equals(panel.getName())) {
                return panel;
            }
        }

        return null;
    }

    @Override
    protected String textFor(JComponent item) {
        return item.getName();
    }

    @Override
    protected boolean licenceOk(JComponent item) {
        // Every option is allowed, so no trial callback is offered.
        return true;
    }

    @Override
    protected List allItems() {
        // Raw list of the six option components, in display order.
        return tabbedPanels;
    }

    @Override
    protected Runnable activateTrialCallback() {
        return null;
    }

    @Override
    protected void onOk(Object event) {

    }

    public void release() {
        // Releases every group panel in all three sets, including the ones not currently shown.
        allTilesGroupPanels.forEach(groupPanel -> groupPanel.release());
        modulesGroupPanels.forEach(groupPanel -> groupPanel.release());
        recentlyRemovedGroupPanels.forEach(groupPanel -> groupPanel.release());
    }
}
