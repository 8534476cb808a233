/*
 * Lets the user reorder the tiles of a TilePane inside a ScrollPane by dragging them with the
 * mouse. A press on a tile records it, and once the pointer moves more than a few pixels the tile
 * is lifted: a placeholder takes its slot and the tile follows the pointer. A repeating timer
 * scrolls the pane while the pointer is near the top or bottom edge. Hovering deep inside another
 * tile animates the placeholder into that slot, and release drops the tile where the placeholder
 * is and reports the index change to the controller. The mouse handlers coordinate through the
 * shared fields dragStarted, animationStarted and dragJustEnded.
 */
package com.welvitro.ready.dashboard.tiles;

import com.welvitro.ready.dashboard.DashboardController;

import java.util.Optional;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.ParallelTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.TilePane;
import javafx.util.Duration;

public class DashboardDragAndDropSupport {
    /**
     * Height in pixels of the band at the top and at the bottom of the viewport in which the
     * pointer triggers auto-scroll.
     */
    private static final double SCROLL_AREA_WIDTH = 100;
    /**
     * Period of the auto-scroll timer in milliseconds, not a distance.
     */
    private static final double SCROLL_SPEED = 100;
    /**
     * How far, in pixels, the pointer must be inside each edge of a tile before that tile counts
     * as a swap target.
     */
    private static final double DRAG_AND_DROP_ENTERED_DELTA = 30;
    /**
     * Pointer movement, in pixels on either axis, needed after a press before a drag begins.
     */
    private static final double DRAG_AND_DROP_OFFSET_DELTA = 5;
    private static final int ANIMATION_DURATION = 200;

    private TilePane dynamicTilesPane;
    private DashboardController controller;

    /**
     * Pointer Y in the scroll pane's local coordinates, written by the drag handler and read by
     * the scroll timer.
     */
    private double mouseY;

    /**
     * Every 100 ms, scrolls by how deep the pointer is inside an edge band. With a 600 px viewport
     * and mouseY 550, pxDelta = 100 - 50 = 50; with a 2000 px tile pane that adds 0.025 to vvalue,
     * clamped to [vmin, vmax]. mouseY 20 gives -80, scrolling up. If the viewport is under 200 px,
     * both bands overlap and the top check wins because it runs second.
     */
    private Timeline scrollTimer = new Timeline(new KeyFrame(Duration.millis(SCROLL_SPEED), new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            final double scrollFrameHeight = scroller.getViewportBounds().getHeight();
            final double tilePanelHeight = dynamicTilesPane.getHeight();
            double pxDelta = 0.0;
            if (mouseY > scrollFrameHeight - SCROLL_AREA_WIDTH) {
                pxDelta = SCROLL_AREA_WIDTH - (scrollFrameHeight - mouseY);
            }
            if (mouseY < SCROLL_AREA_WIDTH) {
                pxDelta = mouseY - SCROLL_AREA_WIDTH;
            }
            final double delta = pxDelta / tilePanelHeight;
            double newValue = Math.max(scroller.getVmin(), Math.min(scroller.getVmax(), scroller.getVvalue() + delta));
            scroller.setVvalue(newValue);
        }
    }));
    private ScrollPane scroller;

    /**
     * Scene position of the last press or click on a tile, or null when the press was not on a
     * tile; the drag and release handlers do nothing while it is null.
     */
    private Point2D mouseClickPosition;
    private Node draggedTile;
    /**
     * Index before the drag, compared on release with the final index to decide whether the
     * controller is told about a move.
     */
    private int draggedTileOriginalIndex;
    /**
     * Translation the tile had when pressed, updated once the tile is lifted; the pointer offset
     * is added to it.
     */
    private double translateX;
    private double translateY;
    /**
     * Scroll position in pixels when the drag began, so that verticalOffset measures only the
     * scrolling done during the drag.
     */
    private double baseVerticalOffset;
    private double verticalOffset;
    private double offsetX;
    private double offsetY;

    /**
     * The dummy tile is an empty blank rectangle, which length and width are the same as the dragged tile.
     * When this tile is shown the space for the dragged tile is replaced.
     */
    private Node dummyTile;
    /**
     * True while a swap animation runs, so only one swap starts at a time.
     */
    private boolean animationStarted = false;
    private boolean dragStarted = false;
    /**
     * Set on a release that ended a drag, so that the click event which follows it is swallowed.
     */
    private boolean dragJustEnded = false;
    /**
     * Last swap animation, kept so a release can finish it early.
     */
    private ParallelTransition swapTransition;

    DashboardDragAndDropSupport(TilePane dynamicTiles, DashboardController dashboardController, ScrollPane scrollPane) {
        this.dynamicTilesPane = dynamicTiles;
        this.controller = dashboardController;
        this.scroller = scrollPane;
        scrollTimer.setCycleCount(Timeline.INDEFINITE);

        dynamicTiles.setOnMouseDragged(event -> {
            if (mouseClickPosition != null && !event.isConsumed()) {
                offsetX = event.getSceneX() - mouseClickPosition.getX();
                offsetY = event.getSceneY() - mouseClickPosition.getY();

                if (!dragStarted) {
                    // enable drag and drop after DRAG_AND_DROP_OFFSET_DELTA offset of moving.
                    // Otherwise regular onMouseClicked will be blocked.
                    if (Math.abs(offsetX) > DRAG_AND_DROP_OFFSET_DELTA || Math.abs(offsetY) > DRAG_AND_DROP_OFFSET_DELTA) {
                        dragStarted = true;
                        replaceDraggedTileWithDummyTile();
                        dynamicTiles.getScene().getRoot().setCursor(Cursor.CLOSED_HAND);
                        // Both lines read the same vvalue, so verticalOffset starts at zero; the
                        // scroll listener updates it later.
                        baseVerticalOffset = getScrollVOffset(scrollPane.getVvalue());
                        verticalOffset = getScrollVOffset(scrollPane.getVvalue()) - baseVerticalOffset;
                    } else {
                        return;
                    }
                }

                if (draggedTile != null) {
                    draggedTile.setTranslateX(translateX + offsetX);
                    draggedTile.setTranslateY(translateY + offsetY + verticalOffset);
                }

                // Playing an already running timeline has no effect, so calling this on every drag
                // event is harmless.
                scrollTimer.play();
                mouseY = scrollPane.sceneToLocal(0, event.getSceneY()).getY();

                // Any tile other than the dragged tile and the placeholder whose inner area holds
                // the pointer is a target; without excluding the placeholder it would try to swap
                // with itself.
                Optional<Node> target = dynamicTiles.getChildren().stream().filter(
                        tile -> isDragEntered(tile, event.getSceneX(), event.getSceneY()) && tile != draggedTile && tile != dummyTile
                ).findAny();
                if (target.isPresent() && !animationStarted) {
                    animateSwap(dummyTile, target.get());
                }
            }
        });

        dynamicTiles.setOnMouseReleased(event -> {
            scrollTimer.stop();
            if (mouseClickPosition != null && !event.isConsumed() && dragStarted) {
                // A running swap is stopped and its finish handler is run by hand so the children
                // are reordered and translations reset before the placeholder is replaced; the
                // handler ignores its event, so null is passed.
                if (swapTransition != null && swapTransition.getStatus() == Animation.Status.RUNNING) {
                    EventHandler<ActionEvent> onSwapFinished = swapTransition.getOnFinished();
                    swapTransition.stop();
                    onSwapFinished.handle(null);
                }
                replaceDummyTileWithTargetTile();
                // Both this index and the original index are taken while the placeholder is
                // absent, so they count the same children.
                int targetIndex = dynamicTiles.getChildren().indexOf(draggedTile);
                if (draggedTileOriginalIndex != targetIndex) {
                    controller.moveTile(draggedTileOriginalIndex, targetIndex);
                }
                draggedTile = null;
                animationStarted = false;
                dragStarted = false;
                dragJustEnded = true;
                dynamicTiles.getScene().getRoot().setCursor(Cursor.DEFAULT);
            }
        });

        dynamicTiles.setOnMousePressed(event -> {
            // A press during a drag is consumed so that no new drag bookkeeping starts.
            if (dragStarted) {
                event.consume();
                return;
            }
            dragJustEnded = false;

            Point2D position = new Point2D(event.getSceneX(), event.getSceneY());
            if (!event.isSecondaryButtonDown() && isTileClicked(position) && !event.isConsumed()) {
                mouseClickPosition = position;
                // The get() cannot fail because isTileClicked just checked the same position.
                draggedTile = getTile(position).get();
                draggedTileOriginalIndex = dynamicTiles.getChildren().indexOf(draggedTile);
                translateX = draggedTile.getTranslateX();
                translateY = draggedTile.getTranslateY();
            } else {
                mouseClickPosition = null;
            }
        });

        dynamicTiles.setOnMouseClicked(event -> {
            if (dragStarted || dragJustEnded) {
                dragJustEnded = false;
                event.consume();
                return;
            }
            // save the position for further processing by the drag handlers.
            Point2D position = new Point2D(event.getSceneX(), event.getSceneY());
            if (isTileClicked(position) && !event.isConsumed()) {
                mouseClickPosition = position;
            } else {
                mouseClickPosition = null;
            }
        });

        // Keeps the lifted tile under the pointer while the content scrolls, by converting the new
        // vvalue to pixels and adding the change since the drag began.
        scrollPane.vvalueProperty().addListener((observable, oldValue, newValue) -> {

            if (dragStarted && draggedTile != null) {
                verticalOffset = getScrollVOffset(newValue.doubleValue()) - baseVerticalOffset;
                draggedTile.setTranslateY(translateY + offsetY + verticalOffset);
            }
        });
    }

    private boolean isTileClicked(Point2D clickPosition) {
        return getTile(clickPosition).isPresent();
    }

    /**
     * Finds a child whose shape contains the scene point, after converting that point to the
     * child's local coordinates.
     */
    private Optional<Node> getTile(Point2D clickPosition) {
        return dynamicTilesPane.getChildren().stream().filter(
                tyle -> tyle.contains(tyle.sceneToLocal(clickPosition))
        ).findAny();
    }


    /**
     * Builds a 200 ms animation that translates sourcePane from its own layout position onto
     * targetPane's. Each branch yields targetX - sourceX (or the Y difference), and the offset is
     * 0 when they are equal: source at x 0 and target at x 300 gives toX 300.
     */
    private TranslateTransition getTransition(Node sourcePane, Node targetPane) {
        double sourceX = sourcePane.getLayoutX();
        double sourceY = sourcePane.getLayoutY();
        double targetX = targetPane.getLayoutX();
        double targetY = targetPane.getLayoutY();

        double sourceXOffset = 0, sourceYOffset = 0;

        if (sourceX < targetX) {
            sourceXOffset = targetX - sourceX;
        } else if (sourceX > targetX) {
            sourceXOffset = (sourceX - targetX) * -1;
        }

        if (sourceY < targetY) {
            sourceYOffset = targetY - sourceY;
        } else if (sourceY > targetY) {
            sourceYOffset = (sourceY - targetY) * -1;
        }

        TranslateTransition sourceTransition = new TranslateTransition(Duration.millis(ANIMATION_DURATION), sourcePane);
        sourceTransition.setToX(sourceXOffset);
        sourceTransition.setToY(sourceYOffset);
        return sourceTransition;
    }

    /**
     * sourcePane slides to the target slot while each tile between them shifts one slot toward the
     * source. For source 1 and target 3, tile 2 moves to slot 1 and tile 3 to slot 2; for source 3
     * and target 1, tile 1 moves to 2 and tile 2 to 3. The indices come from a snapshot taken
     * before the animation starts.
     */
    public void animateSwap(Node sourcePane, Node targetPane) {
        animationStarted = true;
        ObservableList<Node> workingCollection = FXCollections.observableArrayList(dynamicTilesPane.getChildren());

        int sourceIndex = workingCollection.indexOf(sourcePane);
        int targetIndex = workingCollection.indexOf(targetPane);

        ParallelTransition parallelTransition = new ParallelTransition();

        parallelTransition.getChildren().add(getTransition(sourcePane, targetPane));

        if (sourceIndex < targetIndex) {
            for (int i = sourceIndex + 1; i <= targetIndex; i++) {
                parallelTransition.getChildren().add(getTransition(workingCollection.get(i), workingCollection.get(i - 1)));
            }
        } else if (targetIndex < sourceIndex) {
            for (int i = targetIndex; i < sourceIndex; i++) {
                parallelTransition.getChildren().add(getTransition(workingCollection.get(i), workingCollection.get(i + 1)));
            }
        }

        // Translations are cleared before the real reorder so the tiles do not jump once the
        // layout puts them at their new positions.
        parallelTransition.setOnFinished(e -> {
            for (int index = Math.min(targetIndex, sourceIndex); index <= Math.max(targetIndex, sourceIndex); index++) {
                Node node = workingCollection.get(index);
                node.setTranslateX(0);
                node.setTranslateY(0);
            }
            moveTile(sourceIndex, targetIndex);
            animationStarted = false;
        });

        swapTransition = parallelTransition;
        parallelTransition.play();
    }

    /**
     * Removes the child at sourceIndex and inserts it at targetIndex in a copy, then writes the
     * copy back with one setAll. [A,D,B,C] with source 1 and target 3 becomes [A,B,C,D].
     */
    private void moveTile(int sourceIndex, int targetIndex) {
        ObservableList<Node> observableTiles = FXCollections.observableArrayList(dynamicTilesPane.getChildren());
        observableTiles.add(targetIndex, observableTiles.remove(sourceIndex));
        dynamicTilesPane.getChildren().setAll(observableTiles);
    }

    /**
     * Puts the placeholder into the dragged tile's slot and appends the dragged tile as the last
     * child. The placeholder is created once and reused, and nothing happens if it is already in
     * the pane.
     */
    private void replaceDraggedTileWithDummyTile() {
        if (dummyTile == null) {
            dummyTile = createDummyTile();
        } else if (dynamicTilesPane.getChildren().indexOf(dummyTile) != -1) {
            // the dummy tile is exists in the pane
            return;
        }

        double positionX = draggedTile.getLayoutX() + draggedTile.getTranslateX();
        double positionY = draggedTile.getLayoutY() + draggedTile.getTranslateY();

        ObservableList<Node> workingCollection = dynamicTilesPane.getChildren();

        int targetTileIndex = workingCollection.indexOf(draggedTile);
        workingCollection.remove(draggedTile);
        workingCollection.add(targetTileIndex, dummyTile);
        workingCollection.add(draggedTile);
        // The forced layout moves the appended tile. The translation below makes up for that so
        // the tile stays where it was on screen: a tile at layoutX 200 that is laid out at 600
        // gets translateX 0 + (200 - 600) = -400.
        dynamicTilesPane.layout();

        // parameters for dragged tile should be the same after the layout.
        translateX = draggedTile.getTranslateX() + (positionX - (draggedTile.getLayoutX() + draggedTile.getTranslateX()));
        translateY = draggedTile.getTranslateY() + (positionY - (draggedTile.getLayoutY() + draggedTile.getTranslateY()));
        draggedTile.setTranslateX(translateX);
        draggedTile.setTranslateY(translateY);
    }

    /**
     * Puts the dragged tile back at the placeholder's index, drops the placeholder, and clears the
     * tile's translation so the layout alone positions it.
     */
    private void replaceDummyTileWithTargetTile() {
        if (dummyTile == null || dynamicTilesPane.getChildren().indexOf(dummyTile) == -1) {
            // the dummy tile is not exists in the pane - nothing to do
            return;
        }

        ObservableList<Node> workingCollection = FXCollections.observableArrayList(dynamicTilesPane.getChildren());

        int dummyTileIndex = workingCollection.indexOf(dummyTile);
        workingCollection.remove(dummyTile);
        workingCollection.remove(draggedTile);
        workingCollection.add(dummyTileIndex, draggedTile);
        dynamicTilesPane.getChildren().setAll(workingCollection);
        dynamicTilesPane.layout();

        draggedTile.setTranslateX(0);
        draggedTile.setTranslateY(0);
    }

    private Node createDummyTile() {
        BorderPane borderPane = new BorderPane();
        // Only the dashboard-dummy-tile style class is left, so stylesheets alone decide how the
        // placeholder looks.
        borderPane.getStyleClass().clear();
        borderPane.getStyleClass().add("dashboard-dummy-tile");
        return borderPane;
    }

    /**
     * True only if the point is more than 30 px inside the tile on all four sides. For a 200x150
     * tile, local (40,100) qualifies (40, 100, 160 and 50 are all above 30), while (20,100) does
     * not. A point that cannot be converted gives false.
     */
    private boolean isDragEntered(Node tile, double x, double y) {
        Point2D point = tile.sceneToLocal(x, y);

        if (point == null) {
            return false;
        }

        Bounds bounds = tile.getBoundsInLocal();
        if (point.getX() > DRAG_AND_DROP_ENTERED_DELTA && point.getY() > DRAG_AND_DROP_ENTERED_DELTA &&
                bounds.getMaxX() - point.getX() > DRAG_AND_DROP_ENTERED_DELTA && bounds.getMaxY() - point.getY() > DRAG_AND_DROP_ENTERED_DELTA) {
            return true;
        }

        return false;
    }

    /**
     * Converts a vvalue into a pixel offset: the scrollable extent (content height minus viewport
     * height, never below 0) times the position within [vmin, vmax]. Content 2000, viewport 600
     * and vvalue 0.5 on 0..1 give 700.
     */
    private double getScrollVOffset(double vvalue) {
        return Math.max(0, dynamicTilesPane.getLayoutBounds().getHeight() - scroller.getViewportBounds().getHeight()) *
                (vvalue - scroller.getVmin()) / (scroller.getVmax() - scroller.getVmin());
    }
}
