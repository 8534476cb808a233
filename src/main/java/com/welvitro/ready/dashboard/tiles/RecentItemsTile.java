/*
 * Shows the workspace's most recently opened enabled projects, at most five, as clickable links
 * with tooltips. getComponent and the two message handlers all go through refreshRecentItems. On
 * the JavaFX thread, that method works out the recent project IDs and stops early if they match
 * the current items. Otherwise it resolves the IDs against every item under the workspace, moves
 * the shared name listener onto the new items and rebuilds the grid. A rename rebuilds the rows
 * without re-sorting, and onUnload detaches the listener from the current items.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.ProjectAccessedMessage;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.dashboard.DashboardTilesUpdateMessage;
import com.welvitro.ready.dashboard.JavaFXUtils;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;

public class RecentItemsTile implements DashboardTile {

    private static final MessageSupport messages = MessageSupport.getMessages(RecentItemsTile.class);
    private static final String ID = "7bf792f8d6db4d45bb12f8504d24a08d";
    private static final int RECENT_LIST_SIZE = 5;
    private Workspace workspace;
    private List<ModelItem> recentItems;
    private GridPane container = new GridPane();
    /**
     * A single listener instance is kept so that removePropertyChangeListener gets the same object
     * that addPropertyChangeListener registered.
     */
    private final PropertyChangeListener nameChangeListener;

    public RecentItemsTile(Workspace workspace) {
        this.workspace = workspace;
        // Only name changes matter, because the rows show names; the rebuild goes through the FX
        // thread because it edits the grid.
        this.nameChangeListener = evt -> {
            if (evt.getPropertyName().equals(ModelItem.NAME_PROPERTY)) {
                JavaFXUtils.ensureRunInFXThread(this::refreshItemList);
            }
        };
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return messages.get("RecentItemsTile.Name");
    }

    public String getDescription() {
        return messages.get("RecentItemsTile.Description");
    }

    @Override
    public ImageIcon getImage() {
        return null;
    }

    @Override
    public Node getComponent() {
        // Returns the same container every time; the refresh fills or updates it rather than
        // building a new node.
        refreshRecentItems();
        return container;
    }

    private void refreshRecentItems() {
        JavaFXUtils.ensureRunInFXThread(new Runnable() {
            @Override
            public void run() {
                List<String> recentProjects = getRecentProjects();
                // The current items are compared as an ordered ID list, so a change in membership
                // or order triggers a rebuild. On the first call recentItems is null, so the list
                // is always built.
                if (recentItems != null && recentProjects.equals(recentItems.stream().map(ModelItem::getId).collect(Collectors.toList()))) {
                    return;
                }
                List<ModelItem> items = new ArrayList<>();
                // Every descendant of the workspace is indexed by ID. IDs not found there are
                // dropped, and the rest keep their recency order.
                Map<String, ModelItem> modelItemsInWorkspace = getChildrenRecursively(workspace);
                for (String modelItemId : recentProjects) {
                    if (modelItemsInWorkspace.containsKey(modelItemId)) {
                        items.add(modelItemsInWorkspace.get(modelItemId));
                    }
                }
                // Listeners come off the old items before the field is replaced, so items that
                // left the list no longer trigger rebuilds.
                removeNameChangeListener();
                recentItems = items;
                addNameChangeListener();
                refreshItemList();
            }
        });
    }

    private void addNameChangeListener() {
        if (recentItems != null) {
            recentItems.forEach(item -> item.addPropertyChangeListener(nameChangeListener));
        }
    }

    private void removeNameChangeListener() {
        if (recentItems != null) {
            recentItems.forEach(item -> item.removePropertyChangeListener(nameChangeListener));
        }
    }

    /**
     * Rebuilds every row from scratch; addColumn on column 0 appends each link below the previous
     * one.
     */
    private void refreshItemList() {
        container.getChildren().clear();
        for (ModelItem item : recentItems) {
            Node recentItemLink = DashboardGuiElements.createJfxApplicationLinkLabel(item.getName(), mouseEvent -> {
                if (mouseEvent.getButton() == MouseButton.PRIMARY) {
                    // The mouse handler runs on the FX thread, so selecting and showing the item
                    // is handed to the Swing event thread.
                    SwingUtilities.invokeLater(() -> {
                        UISupport.selectAndShow(item);
                        Analytics.trackAction(ReadyApiActions.OPEN_RECENT_PROJECT, "Project", item.getId());
                    });
                }
            }, "text-color-for-new-right-panel", "text-14px");
            setLabelConstraint((Label) recentItemLink);
            container.addColumn(0, recentItemLink);

            // A description wins if it is non-blank; otherwise a project gets the default text
            // with its name and path, and any other item gets an empty tooltip.
            Tooltip tooltip = new Tooltip();
            if (StringUtils.isNotBlank(item.getDescription())) {
                tooltip.setText(item.getDescription());
            } else if (item instanceof Project) {
                tooltip.setText(messages.get("RecentItemsTile.Project.DefaultTooltip",
                        item.getName(), ((Project) item).getPath()));
            }
            Tooltip.install(recentItemLink, tooltip);
            // Anchors the tooltip at the link's bottom-left corner in screen coordinates, so it
            // opens just below the link.
            tooltip.setOnShowing(event -> {
                Bounds layoutBounds = recentItemLink.getLayoutBounds();
                Point2D sampleLinkPoint = recentItemLink.localToScreen(layoutBounds.getMinX(), layoutBounds.getMaxY());
                tooltip.setAnchorX(sampleLinkPoint.getX());
                tooltip.setAnchorY(sampleLinkPoint.getY());
            });
        }
    }

    /**
     * Unbounded max sizes plus ALWAYS grow let the label fill its cell and stretch with the grid.
     */
    private void setLabelConstraint(Label label) {
        label.setMaxWidth(Double.MAX_VALUE);
        label.setMaxHeight(Double.MAX_VALUE);
        GridPane.setFillWidth(label, true);
        GridPane.setFillHeight(label, true);
        GridPane.setHgrow(label, Priority.ALWAYS);
        GridPane.setVgrow(label, Priority.ALWAYS);
    }

    /**
     * Drops disabled projects, sorts by last-opened time with the newest first and never-opened
     * ones last, then keeps the first five IDs. Example: A opened after B, and C never opened,
     * gives A, B, C.
     */
    private List<String> getRecentProjects() {
        List<Project> loadedProjects = new ArrayList<>();
        workspace.getProjectList()
                .stream().filter(project -> !project.isDisabled())
                .forEach(project -> loadedProjects.add(project));

        Collections.sort(loadedProjects, (o1, o2) -> {
            if (o1.getLastOpened() == null) {
                return o2.getLastOpened() == null ? 0 : 1;
            }
            if (o2.getLastOpened() == null) {
                return -1;
            }
            // Negating compareTo reverses the natural order, so later times come first.
            return -o1.getLastOpened().compareTo(o2.getLastOpened());
        });

        return loadedProjects.stream().map(ModelItem::getId).limit(RECENT_LIST_SIZE).collect(Collectors.toList());
    }

    /**
     * Walks depth-first, adding each child before its own descendants; a repeated ID keeps the
     * item put last.
     */
    private Map<String, ModelItem> getChildrenRecursively(ModelItem modelItem) {
        HashMap<String, ModelItem> items = new HashMap<>();
        for (ModelItem item : modelItem.getChildren()) {
            items.put(item.getId(), item);
            items.putAll(getChildrenRecursively(item));
        }
        return items;
    }

    /**
     * Each update message re-runs the refresh, which only rebuilds when the recent list has
     * changed.
     */
    @Handler
    public void tileUpdate(DashboardTilesUpdateMessage updateNotification) {
        refreshRecentItems();
    }

    @Handler
    public void handleProjectAccessedMessage(ProjectAccessedMessage message) {
        refreshRecentItems();
    }

    /**
     * Detaches the name listener so the items no longer call back into this tile.
     */
    public void onUnload() throws Exception {
        removeNameChangeListener();
    }
}
