/*
 * Lays out a vertical list of clickable web link labels for a dashboard tile. Subclasses supply
 * the links and the analytics action recorded on click. A single GridPane is kept and rebuilt on
 * each getComponent call.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.welvitro.ready.dashboard.DashboardTile;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public abstract class WebLinksTile implements DashboardTile {
    private final List<WebLink> links;

    /**
     * This one pane is reused across getComponent calls, which is why its children are cleared
     * before each rebuild.
     */
    private GridPane container = new GridPane();

    protected WebLinksTile(List<WebLink> links) {
        this.links = links;
    }

    /**
     * Each subclass chooses which action is tracked when one of its links is clicked.
     */
    abstract ReadyApiActions getActionToTrack();

    @Override
    public Node getComponent() {
        // Clearing first keeps repeated calls from stacking duplicate labels.
        container.getChildren().clear();
        for (int i = 0; i < links.size(); i++) {
            WebLink link = links.get(i);
            Label linkLabel = DashboardGuiElements.createJfxWebLinkLabel(link.getText(), link.getUrl(),
                    getActionToTrack());
            setNodeConstraint(linkLabel);
            container.setPrefWidth(300);

            // Adding to column 0 places each label below the previous one, so the rows follow list
            // order.
            container.addColumn(0,linkLabel);
        }
        // The preferred width is set even when the list is empty.
        container.setPrefWidth(300);

        return container;
    }

    /**
     * The label is allowed to grow and fill its grid cell in both directions.
     */
    private void setNodeConstraint(Region region) {
        region.setMaxWidth(300);
        region.setMaxWidth(Double.MAX_VALUE);
        GridPane.setFillWidth(region, true);
        GridPane.setFillHeight(region, true);
        GridPane.setHgrow(region, Priority.ALWAYS);
        GridPane.setVgrow(region, Priority.ALWAYS);

    }

    /**
     * An immutable pair of the display text and the target URL.
     */
    public static class WebLink {
        private final String text;
        private final String url;

        public WebLink(String name, String address) {
            this.text = name;
            this.url = address;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}
