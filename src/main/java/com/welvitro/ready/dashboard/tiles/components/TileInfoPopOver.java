/*
 * Shows an unanimated pop-over, which cannot be detached, explaining a dashboard tile. It has a
 * header with a title and close button, then the tile name in bold before its description, then a
 * help link. The constructor copies the description and help URL from the given tile description
 * and then builds the content pane; each of the three build steps fills one region of that shared
 * BorderPane. The pop-over hides on the close button, on the Escape key, or on a click on the help
 * link. showInCenterOfParent centres the pop-over's nominal size over the owner node on screen.
 */
package com.welvitro.ready.dashboard.tiles.components;

import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.dashboard.tiles.DashboardGuiElements;
import com.welvitro.ready.dashboard.tiles.DashboardTileBase;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.controlsfx.control.PopOver;

public class TileInfoPopOver extends PopOver {

    private static final MessageSupport messages = MessageSupport.getMessages(TileInfoPopOver.class);

    /**
     * These sizes set the content's preferred size and are also used to centre the pop-over over
     * its owner.
     */
    public static final int POPUP_WIDTH = 365;
    public static final int POPUP_HEIGHT = 155;

    public static final String CLOSE_ICON_PATH = "/close.svg";

    public static final String POPUP_NAME = TileInfoPopOver.messages.get("TileInfoPopOver.AboutTile.Popup.Name");

    private DashboardTile tile;
    private String description;
    private String helpUrl;
    private Button closeButton;
    private BorderPane contentPane;

    public TileInfoPopOver(DashboardTile tile, DashboardTileBase.TileDescription tileDescription) {
        super();
        this.tile = tile;
        this.description = tileDescription.getDescription();
        this.helpUrl = tileDescription.getHelpUrl();
        // An opaque white background is set inline on the root in addition to the style class.
        getRoot().setStyle("-fx-background-color: rgba(255, 255, 255, 1);");
        getStyleClass().add("about-tile-popup");
        setContentNode(buildContentPane());
        // With no arrow the pop-over is a plain box; auto-fix lets JavaFX move it back onto the
        // screen if it would extend past an edge.
        setArrowSize(0);
        setAutoFix(true);
        setDetachable(false);
        setAnimated(false);
    }

    private BorderPane buildContentPane() {
        // Must be assigned before the build methods run, since each of them sets one region of
        // this pane.
        contentPane = new BorderPane();
        contentPane.getStyleClass().add("about-tile-pane");
        contentPane.setPrefWidth(POPUP_WIDTH);
        contentPane.setPrefHeight(POPUP_HEIGHT);
        buildTitle();
        buildInfo();
        buildHelpLink();
        // Only key presses that reach the content pane are seen here, so Escape closes the
        // pop-over while focus is inside it.
        contentPane.setOnKeyPressed(event -> {
            if(event.getCode().equals(KeyCode.ESCAPE)) {
                hide();
            }
        });
        return contentPane;
    }

    private void buildTitle() {
        BorderPane title = new BorderPane();
        title.getStyleClass().add("about-tile-title");
        Label infoLabel = new Label(POPUP_NAME);
        title.setLeft(infoLabel);
        BorderPane.setAlignment(infoLabel, Pos.CENTER_LEFT);
        this.closeButton = DashboardGuiElements.createImageButton(CLOSE_ICON_PATH);
        // Clearing the style classes drops any that the factory set, leaving only the clickable
        // style.
        closeButton.getStyleClass().clear();
        closeButton.getStyleClass().add("clickable-object");
        closeButton.setOnAction((actionEvent) -> hide());
        title.setRight(closeButton);
        BorderPane.setAlignment(closeButton, Pos.CENTER_RIGHT);
        contentPane.setTop(title);
    }

    private void buildInfo() {
        TextFlow textFlow = new TextFlow();
        textFlow.getStyleClass().add("about-tile-description");
        // The trailing space separates the bold name from the description inside the same text
        // flow.
        Text name = new Text(tile.getName() + " ");
        name.getStyleClass().addAll("text", "bold-text");
        name.setFill(Paint.valueOf("#686868"));
        Text description = new Text(this.description);
        description.getStyleClass().add("text");
        description.setFill(Paint.valueOf("#686868"));
        textFlow.getChildren().addAll(name, description);
        contentPane.setCenter(textFlow);
    }

    private void buildHelpLink() {
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_LEFT);
        Label link = DashboardGuiElements.createJfxHelpLinkLabel(String.format(messages.get("TileInfoPopOver.AboutTile.HelpLink"), tile.getName()),
                helpUrl, null);
        // The handler hides the pop-over when the link is clicked, alongside whatever the link
        // label's own click handling does.
        link.addEventHandler(MouseEvent.MOUSE_CLICKED, (mouseEvent -> hide()));
        hBox.getChildren().add(link);
        contentPane.setBottom(hBox);
    }

    /**
     * Centres the fixed popup size on the owner's screen bounds, e.g. owner at x=100 with width
     * 565 gives 100 + (565 - 365) / 2 = 200; height 355 puts y at minY + 100. If the owner is
     * larger than the popup the offset is negative, and the popup starts left of or above the
     * owner.
     */
    private Point2D calculatePosition(Node parent) {
        Bounds parentBounds = parent.localToScreen(parent.getBoundsInLocal());
        return new Point2D(
                parentBounds.getMinX() + (parentBounds.getWidth() - POPUP_WIDTH) / 2.0,
                parentBounds.getMinY() + (parentBounds.getHeight() - POPUP_HEIGHT) / 2.0
        );
    }

    /**
     * The owner must be in a showing window, since localToScreen returns null otherwise and the
     * position cannot be computed.
     */
    public void showInCenterOfParent(Node owner) {
        Point2D position = calculatePosition(owner);
        show(owner, position.getX(), position.getY());
    }

}
