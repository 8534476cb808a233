/*
 * Shows ControlsFX PopOver tooltips beside chart nodes on hover, either for a single node or for a
 * list of series nodes treated as one stacked bar. On hover the popover is first shown at the
 * node, and then placed at a screen point on the right edge's middle. It flips to the left edge,
 * with the arrow and GridPane padding switched, when its width would cross the right edge of the
 * screen's visual bounds. Hiding waits on a 200 ms PauseTransition so the pointer can travel from
 * bar to popover, and entering the single-node popover's content cancels it. The static
 * lastTooltip is shared across all setups, so opening one popover hides the one shown before.
 */
package com.welvitro.ready.dashboard.tiles;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javafx.animation.PauseTransition;
import javafx.beans.NamedArg;
import javafx.collections.ObservableList;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Screen;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;

public class DashboardChartTooltipHelper {

    public enum TooltipPosition {
        LEFT,
        RIGHT
    }

    private static final int TIME_DURATION = 200;

    /**
     * This holds the most recently shown or recorded popover, which is hidden before another is
     * opened.
     */
    private static PopOver lastTooltip;

    /**
     * The 5 px gap goes on the side facing the node. RIGHT puts it on the left inset, and LEFT or
     * null puts it on the right inset.
     */
    public static Insets getTooltipPadding(TooltipPosition position) {
        if (position != null && position == TooltipPosition.RIGHT) {
            return new Insets(0, 0, 0, 5);
        } else {
            return new Insets(0, 5, 0, 0);
        }
    }

    /**
     * The stylesheet is resolved with Class.getResource, so a name without a leading slash is
     * relative to this class's package. The LEFT_CENTER arrow matches the default right-side
     * placement.
     */
    public static PopOver prepareTooltip(Pane content, String style, String rootStyleResource) {

        PopOver popOver = new PopOver(content);
        popOver.getStyleClass().add(style);
        popOver.getRoot().getStylesheets().add(DashboardChartTooltipHelper.class.getResource(rootStyleResource).toExternalForm());
        popOver.setDetachable(false);
        popOver.setArrowLocation(PopOver.ArrowLocation.LEFT_CENTER);

        return popOver;
    }

    /**
     * This returns the screen point at the middle of the node's right edge for RIGHT, or its left
     * edge otherwise. For a 30x100 node that is local (30,50) or (0,50).
     */
    private static Point2D calcHotPointPosition(Node node, TooltipPosition position) {
        if (position == TooltipPosition.RIGHT) {
            return node.localToScreen(node.getLayoutBounds().getWidth(), node.getLayoutBounds().getHeight() / 2);
        } else {
            return node.localToScreen(0, node.getLayoutBounds().getHeight() / 2);
        }
    }

    /**
     * This works like calcHotPointPosition, but the whole stacked bar's size is measured from this
     * node's origin instead of the node's own bounds.
     */
    private static Point2D calcHotPointPositionForStackedBar(Node node, TooltipPosition position, Dimension2D stackedBarDimension) {
        if (position == TooltipPosition.RIGHT) {
            return node.localToScreen(stackedBarDimension.getWidth(), stackedBarDimension.getHeight() / 2);
        } else {
            return node.localToScreen(0, stackedBarDimension.getHeight() / 2);
        }
    }


    private static void checkLayout(PopOver tooltip, TooltipPosition position) {
        if (tooltip.getContentNode() instanceof GridPane) {
            ((GridPane) tooltip.getContentNode()).setPadding(getTooltipPadding(position));
        }
    }

    /**
     * When exactly one screen holds the point, right placement is valid only if point.x + width
     * stays inside that screen's visual bounds. For example, x 1800 plus width 200 exceeds a
     * 1920-wide screen and fails. No screen gives false, and several screens give true.
     */
    private static boolean isRightOrientationValid(Point2D point, double width) {
        boolean result = true;
        ObservableList<Screen> screens = Screen.getScreensForRectangle(point.getX(), point.getY(), 0, 0);
        if (screens.size() == 1) {
            Screen screen = Screen.getScreensForRectangle(point.getX(), point.getY(), 0, 0).get(0);
            result = screen.getVisualBounds().contains(point.getX() + width, point.getY(), 0, 0);
        } else if (screens.size() == 0) {
            result = false;
        }
        return result;
    }

    /**
     * setupHover uses this overload for a single node. The arrow and padding are reset to the
     * right side first, because an earlier hover may have left them flipped.
     */
    private static Point2D getPointAndCorrectLayoutForStackedBar(PopOver tooltip, Node node) {
        TooltipPosition position = TooltipPosition.RIGHT;
        tooltip.setArrowLocation(PopOver.ArrowLocation.LEFT_CENTER);
        checkLayout(tooltip, position);
        Point2D point = calcHotPointPosition(node, position);

        // tooltip.getWidth() is read after the caller's first show(node), and a failed right-side
        // check switches the arrow, padding and point to the left side.
        if (!isRightOrientationValid(point, tooltip.getWidth())) {
            position = TooltipPosition.LEFT;
            tooltip.setArrowLocation(PopOver.ArrowLocation.RIGHT_CENTER);
            checkLayout(tooltip, position);
            point = calcHotPointPosition(node, position);
        }

        return point;
    }

    private static Point2D getPointAndCorrectLayoutForStackedBar(PopOver tooltip, Node node, Dimension2D stackedBarDimension) {
        TooltipPosition position = TooltipPosition.RIGHT;
        tooltip.setArrowLocation(PopOver.ArrowLocation.LEFT_CENTER);
        checkLayout(tooltip, position);
        Point2D point = calcHotPointPositionForStackedBar(node, position, stackedBarDimension);

        if (!isRightOrientationValid(point, tooltip.getWidth())) {
            position = TooltipPosition.LEFT;
            tooltip.setArrowLocation(PopOver.ArrowLocation.RIGHT_CENTER);
            checkLayout(tooltip, position);
            point = calcHotPointPositionForStackedBar(node, position, stackedBarDimension);
        }

        return point;
    }

    /**
     * The node's and the content node's mouse handlers are replaced rather than added to. So
     * calling this again for the same popover content rebinds those handlers to the new delay.
     */
    public static void setupHover(Node item, PopOver tooltip) {
        PauseTransition hideDelay = new PauseTransition(Duration.millis(TIME_DURATION));

        // Leaving the popover content starts the delayed hide; the finish handler is set on each
        // exit.
        tooltip.getContentNode().setOnMouseExited(event -> {
            hideDelay.setOnFinished((e -> {
                tooltip.hide();
            }));
            hideDelay.play();
        });

        tooltip.getContentNode().setOnMouseEntered(event -> hideDelay.stop());

        // Moving over the item cancels any pending hide. The popover is positioned only while it
        // is not already showing, so it doesn't jump on every mouse move.
        item.setOnMouseMoved(event -> {
            hideDelay.stop();
            Node node = (Node) event.getSource();
            if (node.getLayoutBounds().contains(event.getX(), event.getY()) && !tooltip.isShowing()) {
                hideLastTooltip();
                // The first show at the node comes before the width check. The second show moves
                // the popover to the chosen screen point.
                tooltip.show(node);
                Point2D point = getPointAndCorrectLayoutForStackedBar(tooltip, node);
                tooltip.show(node, point.getX(), point.getY());
                lastTooltip = tooltip;
            }
        });

        item.setOnMouseExited(event -> {
            Node node = (Node) event.getSource();
            // The exit point is tested in the source node's local coordinates. If it still lies
            // inside, nothing is hidden, and a popover that isn't showing is just recorded as
            // lastTooltip after hiding the previous one.
            if (!node.getLayoutBounds().contains(event.getX(), event.getY())) {
                hideDelay.setOnFinished((e -> {
                    tooltip.hide();
                }));
                hideDelay.play();
            } else {
                if (!tooltip.isShowing()) {
                    hideLastTooltip();
                    lastTooltip = tooltip;
                }
            }
        });
    }

    /**
     * Every non-null node in the list shares one popover and is treated as a part of one bar; null
     * entries get no handler.
     */
    public static void setupHoverForStackedBar(List<Node> seriesNodes, PopOver tooltip) {

        for (Node item : seriesNodes) {
            if(item == null) {
                continue;
            }

            item.setOnMouseMoved(event -> {
                // The bar's size and reference node are recomputed on each move, so they follow
                // later layout changes.
                Dimension2D stackedBarDimension = calculateStackedBarSize(seriesNodes);
               Node node = (Node) event.getSource();
               Node refNode = getRefNode(seriesNodes);

               if (isCursorOnStackedBar(seriesNodes, event) && !tooltip.isShowing()) {
                   hideLastTooltip();
                   tooltip.show(node);
                   if(refNode != null) {
                       // The point is measured from the last non-null node, using the summed
                       // height and widest width of all StackPane segments.
                       Point2D point = getPointAndCorrectLayoutForStackedBar(tooltip, refNode, stackedBarDimension);
                       tooltip.show(node, point.getX(), point.getY());
                   }
                   lastTooltip = tooltip;
               }
            });

            // A new delay is made per item, but setOnMouseExited on the shared content node is
            // reassigned on every pass. Only the handler and delay from the last non-null node are
            // kept.
            PauseTransition hideDelay = new PauseTransition(Duration.millis(TIME_DURATION));

            tooltip.getContentNode().setOnMouseExited(event -> {
                // The popover is hidden after the delay only when the pointer is outside the bar's
                // combined box and outside every segment other than the event source.
                if (isCursorLeftStackedBar(seriesNodes, event)) {
                    hideDelay.setOnFinished((e -> {
                        tooltip.hide();
                    }));
                    hideDelay.play();
                } else {
                    if (!tooltip.isShowing()) {
                        hideLastTooltip();
                        lastTooltip = tooltip;
                    }
                }
            });
       }
    }

    /**
     * This scans from the end and returns the last non-null node, or null when all are null; for
     * [a, b, null] it returns b.
     */
    private static Node getRefNode(List<Node> nodes) {
        for(int i = nodes.size() - 1; i >= 0; i--) {
            if(nodes.get(i) != null){
                return nodes.get(i);
            }
        }
        return null;
    }

    /**
     * Only StackPane entries count: their heights are summed and the widest width is kept.
     * Segments of 20x40 and 18x60 give 20x100.
     */
    private static Dimension2D calculateStackedBarSize(List<Node> series) {
        double stackedBarHeight = 0.0;
        double stackedBarWidth = 0.0;

        for (Node node : series) {
            if(node == null || !(node instanceof StackPane)){
                continue;
            }

            stackedBarHeight += node.getBoundsInLocal().getHeight();
            if(stackedBarWidth < node.getBoundsInLocal().getWidth()){
                stackedBarWidth = node.getBoundsInLocal().getWidth();
            }
        }
        return new Dimension2D(stackedBarWidth, stackedBarHeight);
    }

    private static void hideLastTooltip() {
        if (lastTooltip != null) {
            lastTooltip.hide();
        }
    }

    /**
     * This is true as soon as any non-null node's screen bounds contain the pointer's screen
     * position.
     */
    private static boolean isCursorOnStackedBar(List<Node> series, MouseEvent event) {
        for (Node item : series) {
            if (item != null && getScreenBounds(item).contains(event.getScreenX(), event.getScreenY())) {
                return true;
            }

        }

        return false;
    }

    private static boolean isCursorLeftStackedBar(List<Node> series, MouseEvent event) {
        Bounds boundingBox = makeDummyBoundingBoxFromSeries(series);
        if (boundingBox != null && boundingBox.contains(event.getScreenX(), event.getScreenY())) {
            return false;
        } else {
            for (Node item : series) {
                if (item != null && getScreenBounds(item).contains(event.getScreenX(), event.getScreenY()) && !event.getSource().equals(item)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Local bounds are mapped to screen coordinates so they compare directly with MouseEvent
     * screen positions.
     */
    private static Bounds getScreenBounds(Node item) {
        Bounds bounds =  item.getBoundsInLocal();
        return item.localToScreen(bounds);
    }

    /**
     * The box starts at the smallest screen minX and minY over the non-null nodes, with the widest
     * width and the summed heights. Segments at (100,200) 20x40 and (100,240) 20x60 give
     * (100,200,20,100). An empty or all-null list yields null, the latter through the caught
     * NoSuchElementException from max().
     */
    private static Bounds makeDummyBoundingBoxFromSeries(List<Node> series) {
        if (series == null || series.size() == 0) {
            return null;
        }

        List<Bounds> bounds = new ArrayList<>();
        for (Node item : series) {
            if (item != null) {
                bounds.add(getScreenBounds(item));
            }
        }

        try {
            double width = bounds.stream().map(Bounds::getWidth).mapToDouble(p -> p).max().getAsDouble();
            double height = bounds.stream().map(Bounds::getHeight).mapToDouble(p -> p).sum();
            double minX = bounds.stream().map(Bounds::getMinX).mapToDouble(p -> p).min().getAsDouble();
            double minY = bounds.stream().map(Bounds::getMinY).mapToDouble(p -> p).min().getAsDouble();

            return new StackedBarBounding(minX, minY, width, height);
        } catch(NoSuchElementException e) {
            return null;
        }
    }

    /**
     * This bounding box changes only the three-argument contains, where the Y upper bound is
     * exclusive and compared with the rounded maxY.
     */
    private static class StackedBarBounding extends BoundingBox {

        public StackedBarBounding(@NamedArg(value = "minX") double minX,
                                  @NamedArg(value = "minY") double minY,
                                  @NamedArg(value = "minZ") double minZ,
                                  @NamedArg(value = "width") double width,
                                  @NamedArg(value = "height") double height,
                                  @NamedArg(value = "depth") double depth) {
            super(minX, minY, minZ, width, height, depth);
        }

        public StackedBarBounding(@NamedArg(value = "minX") double minX,
                                  @NamedArg(value = "minY") double minY,
                                  @NamedArg(value = "width") double width,
                                  @NamedArg(value = "height") double height) {
            super(minX, minY, width, height);
        }

        @Override
        public boolean contains(double x, double y, double z) {
            // Empty bounds contain no point.
            if (isEmpty()) {
                return false;
            }

            //for one pixel absence of bounds
            if (x >= getMinX() && x <= getMaxX() &&
                    y >= getMinY() && y < Math.round(getMaxY()) &&
                    z >= getMinZ() && z <= getMaxZ()) {
                return true;
            }

            return false;
        }
    }
}
