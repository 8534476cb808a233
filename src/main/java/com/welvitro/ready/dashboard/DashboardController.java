package com.welvitro.ready.dashboard;

import com.eviware.soapui.config.DashboardTileConfig;
import com.google.inject.Inject;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.action.SoapUIActionMapping;
import com.eviware.soapui.support.action.swing.SwingActionDelegate;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.dashboard.tiles.DashboardTileBase;
import com.welvitro.ready.dashboard.tiles.DefaultDashboardTileRegistry;
import com.welvitro.ready.db.init.liquibase.DashboardSchemaChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the tiles the user placed on the dashboard, in their order and with their settings, in the
 * program settings, and offers the workspaces to switch to.
 */
public class DashboardController {
    static final String TILES_SETTING = DashboardController.class.getSimpleName() + "@tiles";
    static final String CUSTOMIZED_SETTING = DashboardController.class.getSimpleName() + "@customized";
    private static final String NEW_WORKSPACE_ACTION_ID = "NewWorkspaceAction";
    private static final Logger logger = LoggerFactory.getLogger(DashboardController.class);

    private final DefaultDashboardTileRegistry registry;
    private final List<DashboardTile> addedTiles = new ArrayList<>();
    private final List<DashboardTile> recentTiles = new ArrayList<>();
    private final ObservableList<SwingActionDelegate> workspaceActionList = FXCollections.observableArrayList();
    private SwingActionDelegate selectWorkspaceAction;

    @Inject
    public DashboardController(DefaultDashboardTileRegistry registry, DashboardSchemaChecker schemaChecker) {
        this.registry = registry;
        // The data tiles query the dashboard tables as they are made, so the schema check that
        // starts on another thread at start (and creates the tables) is waited for first.
        schemaChecker.isCompatibleWithSchema();
        // The tiles are JavaFX nodes, so the toolkit starts before they are made.
        new JFXPanel();
        loadTiles();
        updateWorkspaceActionList();
    }

    private void loadTiles() {
        String saved = ApplicationEnvironment.getSettings().getString(TILES_SETTING, null);
        if (saved == null) {
            registry.getDefaultDynamicTiles().forEach(template -> listen(addedTiles, createTile(template.getType())));
            return;
        }
        try {
            for (XmlObject tileXml : XmlObject.Factory.parse(saved).selectChildren("", "tiles")[0].selectChildren("", "tile")) {
                DashboardTileConfig config = DashboardTileConfig.Factory.newInstance();
                config.set(tileXml);
                listen(addedTiles, registry.createNewTile(config));
            }
        } catch (XmlException e) {
            logger.error("Failed to read the dashboard tiles", e);
        }
    }

    private void listen(List<DashboardTile> tiles, DashboardTile tile) {
        if (tile == null) {
            return;
        }
        if (tile instanceof DashboardTileBase) {
            ((DashboardTileBase) tile).addDashboardTileListener(changed -> saveTiles());
        }
        tiles.add(tile);
    }

    private void saveTiles() {
        StringBuilder xml = new StringBuilder("<tiles>");
        XmlOptions asTile = new XmlOptions().setSaveSyntheticDocumentElement(new QName("tile"));
        for (DashboardTile tile : addedTiles) {
            if (tile instanceof DashboardTileBase) {
                xml.append(((DashboardTileBase) tile).getConfig().xmlText(asTile));
            }
        }
        ApplicationEnvironment.getSettings().setString(TILES_SETTING, xml.append("</tiles>").toString());
        ApplicationEnvironment.saveSettings();
    }

    private void tilesCustomized() {
        ApplicationEnvironment.getSettings().setBoolean(CUSTOMIZED_SETTING, true);
        saveTiles();
    }

    public Workspace getWorkspace() {
        return ApplicationEnvironment.getWorkspace();
    }

    /**
     * The current workspace, then the action that creates a new one.
     */
    public void updateWorkspaceActionList() {
        Workspace workspace = getWorkspace();
        selectWorkspaceAction = new SwingActionDelegate<>(new SoapUIActionMapping("SelectWorkspace", workspace.getName(),
                workspace.getPath(), null, null, workspace.getPath()), null, workspace);
        workspaceActionList.setAll(selectWorkspaceAction, SwingActionDelegate.createDelegate(NEW_WORKSPACE_ACTION_ID, workspace, null));
    }

    public ObservableList<SwingActionDelegate> getWorkspaceActionList() {
        return workspaceActionList;
    }

    public SwingActionDelegate getSelectWorkspaceAction() {
        return selectWorkspaceAction;
    }

    public List<DashboardTile> getAddedTiles() {
        return Collections.unmodifiableList(addedTiles);
    }

    public List<DashboardTile> getStaticTiles() {
        return registry.getStaticTiles();
    }

    /**
     * Tiles removed in this session, newest first, so they can be added again with their settings.
     */
    public List<DashboardTile> getRecentTiles() {
        return Collections.unmodifiableList(recentTiles);
    }

    public List<TemplateTile> getAvailableTileTypes() {
        return registry.getAvailableTiles();
    }

    public List<TemplateTile> getAvailableTileTypesFromGroup(TemplateTile.DashboardTileGroup group) {
        return registry.getAvailableTilesForGroup(group);
    }

    public DashboardTile createTile(TemplateTile.DynamicTileType type) {
        return registry.createNewTile(type);
    }

    public void addTile(DashboardTile tile) {
        recentTiles.remove(tile);
        listen(addedTiles, tile);
        tilesCustomized();
    }

    public void removeTile(DashboardTile tile, boolean keepAsRecent) {
        if (addedTiles.remove(tile) && keepAsRecent) {
            recentTiles.add(0, tile);
        }
        tilesCustomized();
    }

    public void moveTile(int fromIndex, int toIndex) {
        addedTiles.add(toIndex, addedTiles.remove(fromIndex));
        tilesCustomized();
    }

    /**
     * True while the user has not yet changed the tiles, so new modules bring their tiles in.
     */
    public boolean isAtUserJourneyStage() {
        return !ApplicationEnvironment.getSettings().getBoolean(CUSTOMIZED_SETTING, false);
    }
}
