/*
 * Static helpers that build and wire JavaFX controls for dashboard tiles: link labels, image
 * buttons, check boxes and combo boxes drawn from SVG resources, settings pop-overs, sample-data
 * buttons, and scroll panes whose bars show only while the pointer is over them. Several helpers
 * work on skin children such as scroll bars, axis labels and grid-line paths. Some defer that work
 * through runAfterAdditionNodeToScene until the node has a scene; others do nothing if the lookup
 * finds nothing. Chart tiles combine configureTileChartHeight with configureAdjustableXAxisLabel,
 * so the chart fills the pane minus the thin bar and its x-axis label follows the visible
 * viewport. The only shared state is the constants and the static mouse-event parameters used for
 * keyboard activation.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.loadui.util.StringUtils;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.LinkModification;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.svg.SVGColorReplacementEntry;
import com.eviware.soapui.support.svg.SvgImage;
import com.eviware.soapui.ui.common.ThemeUtils;
import com.welvitro.ready.dashboard.JavaFXUtils;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;
import java.util.Optional;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.text.Text;
import javafx.util.Duration;

import javax.annotation.Nullable;

import org.controlsfx.control.PopOver;

public class DashboardGuiElements {
    /**
     * Pixel thickness forced on both tile scroll bars, and also subtracted from the pane height by
     * TileChartHeightBinding, so the two must stay in step.
     */
    public final static int TILE_CHART_SCROLL_WIDTH = 8;
    /**
     * Classpath resource paths resolved by createImageByPath; getSettingsButton picks the light or
     * dark pair from the current theme.
     */
    public final static String MENU_ICON_DARK = "/menu_icon_default.svg";
    public final static String MENU_ICON_LIGHT = "/menu_icon_default_lighttheme.svg";
    public final static String MENU_ICON_HOVER_DARK = "/menu_icon_hover.svg";
    public final static String MENU_ICON_HOVER_LIGHT = "/menu_icon_hover_lighttheme.svg";

    // Parameters of the synthetic mouse click fired when a sample data button is activated by keyboard
    static double x = 0;
    static double y = 0;
    static double screenX = 0;
    static double screenY = 0;
    /**
     * These are mutable statics read at each key press, so changing one alters the event fired by
     * every sample-data button, including ones already created.
     */
    static int clickCount = 1;
    static boolean shiftDown = false;
    static boolean controlDown = false;
    static boolean altDown = false;
    static boolean metaDown = false;
    static boolean primaryButtonDown = true;
    static boolean middleButtonDown = false;
    static boolean secondaryButtonDown = false;
    static boolean synthesized = false;
    static boolean popupTrigger = true;
    static boolean stillSincePress = false;



    /**
     * The class holds only static members and is never instantiated.
     */
    private DashboardGuiElements() {
    }

    /**
     * Scroll bars are skin children that lookupScrollBar can find only after the pane is shown, so
     * styling is deferred until the pane joins a scene. The style runs again on every later scene
     * change. setStyle replaces any inline style already on the bar. An orientation with no bar
     * found is left alone.
     */
    public static void setTileChartScrollSizes(ScrollPane scrollPane) {
        runAfterAdditionNodeToScene(scrollPane, () -> {
            lookupScrollBar(scrollPane, Orientation.HORIZONTAL).ifPresent(node -> node.setStyle("-fx-pref-height: " + TILE_CHART_SCROLL_WIDTH + "px; " + "-fx-max-height: " + TILE_CHART_SCROLL_WIDTH + "px; " + "-fx-min-height: " + TILE_CHART_SCROLL_WIDTH + "px;"));

            lookupScrollBar(scrollPane, Orientation.VERTICAL).ifPresent(node -> node.setStyle("-fx-pref-width: " + TILE_CHART_SCROLL_WIDTH + "px; " + "-fx-max-width: " + TILE_CHART_SCROLL_WIDTH + "px; " + "-fx-min-width: " + TILE_CHART_SCROLL_WIDTH + "px;"));
        });
    }

    /**
     * A null styleClasses array is skipped. Any classes given are added after the base
     * "label-link" class, so they can override it in CSS.
     */
    public static Label createJfxApplicationLinkLabel(String text, EventHandler<MouseEvent> mouseEventEventHandler, String... styleClasses) {
        Label linkLabel = createJfxLabelLink(text, mouseEventEventHandler);

        if (styleClasses != null) {
            linkLabel.getStyleClass().addAll(styleClasses);
        }

        return linkLabel;
    }

    /**
     * Uses the default web-link classes; a null actionToTrack opens the URL without recording
     * analytics.
     */
    public static Label createJfxWebLinkLabel(String text, String url, ReadyApiActions actionToTrack) {
        return createJfxWebLinkLabel(text, url, actionToTrack, "label-web-link", "text-14px");
    }

    public static Label createJfxHelpLinkLabel(String text, String url, ReadyApiActions actionToTrack) {
        return createJfxWebLinkLabel(text, url, actionToTrack, "help-link");
    }

    /**
     * Only primary-button clicks act. The click's Alt, Control and Shift state is passed to
     * UISupport.modifyUrl through a LinkModification adapter. The URL that is opened and tracked
     * is the modified one, not the raw url argument.
     */
    private static Label createJfxWebLinkLabel(String text, String url, ReadyApiActions actionToTrack, String... styleClasses) {
        Label linkLabel = createJfxLabelLink(text, event -> {
            if (event.getButton() == MouseButton.PRIMARY) {
                String modifiedUrl = UISupport.modifyUrl(url, new LinkModification() {
                    @Override
                    public boolean isAltDown() {
                        return event.isAltDown();
                    }

                    @Override
                    public boolean isControlDown() {
                        return event.isControlDown();
                    }

                    @Override
                    public boolean isShiftDown() {
                        return event.isShiftDown();
                    }
                });
                SoapUITools.openURL(modifiedUrl);
                // Tracking runs after the browser call, so it records the URL actually opened.
                if (actionToTrack != null) {
                    Analytics.trackAction(actionToTrack, ("URL"), modifiedUrl);
                }
            }
        });

        if (styleClasses != null) {
            linkLabel.getStyleClass().addAll(styleClasses);
        }

        return linkLabel;
    }

    /**
     * Shared base for both link kinds: a hand cursor, the given click handler and the "label-link"
     * class.
     */
    private static Label createJfxLabelLink(String text, EventHandler<MouseEvent> mouseEventEventHandler) {
        Label linkLabel = new Label(text);
        linkLabel.setCursor(Cursor.HAND);
        linkLabel.setOnMouseClicked(mouseEventEventHandler);
        linkLabel.getStyleClass().add("label-link");
        return linkLabel;
    }

    /**
     * The handler is bound to mouse clicks, so toggling the box from the keyboard does not invoke
     * it.
     */
    @Deprecated
    public static CheckBox createCheckbox(String text, EventHandler<MouseEvent> mouseEventEventHandler) {
        CheckBox checkBox = new CheckBox(text);
        checkBox.setOnMouseClicked(mouseEventEventHandler);
        checkBox.setAccessibleText(text);
        return checkBox;
    }

    /**
     * Either image may be null, since createImageByPath returns null for missing resources; the
     * ImageView then shows nothing in that hover state. An empty background leaves only the image
     * visible.
     */
    public static Button createSVGImageButton(Image defaultImage, Image hoveredImage) {
        Button button = new Button();
        button.setBackground(Background.EMPTY);

        ImageView imageView = new ImageView(defaultImage);
        button.setGraphic(imageView);
        button.setFocusTraversable(true);
        button.setOnMouseEntered(event -> imageView.setImage(hoveredImage));
        button.setOnMouseExited(event -> imageView.setImage(defaultImage));

        return button;
    }

    /**
     * In the dark theme the arrow SVGs are rendered with GlobalColors.BLACK_EARTH replaced by the
     * default icon colour; the light theme uses them as drawn. The button cell shows the selected
     * item's text on the left and an arrow on the right that flips as the popup opens and closes.
     */
    public static ComboBox createSVGImageComboBox() {
        ComboBox comboBox = new ComboBox();
        Image arrowDown = ThemeUtils.isLightTheme() ? createImageByPath("/combobox_arrow_down.svg") : createImageByPath("/combobox_arrow_down.svg", new SVGColorReplacementEntry[]{new SVGColorReplacementEntry(GlobalColors.BLACK_EARTH, GlobalStyles.Icons.DEFAULT)});
        Image arrowUp = ThemeUtils.isLightTheme() ? createImageByPath("/combobox_arrow_up.svg") : createImageByPath("/combobox_arrow_up.svg", new SVGColorReplacementEntry[]{new SVGColorReplacementEntry(GlobalColors.BLACK_EARTH, GlobalStyles.Icons.DEFAULT)});
        ImageView imageViewArrowDown = new ImageView(arrowDown);
        ImageView imageViewArrowUp = new ImageView(arrowUp);
        ListCell cell = new ListCell() {
            @Override
            protected void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);
                if (item != null) {
                    BorderPane borderPane = new BorderPane();
                    Label label = new Label(item.toString());
                    Label imageLabel = new Label();
                    // The two ImageViews are single nodes shared by every rebuild, and a node has
                    // one parent, so setting one here detaches it from any label built earlier.
                    imageLabel.setGraphic(imageViewArrowDown);

                    comboBox.addEventHandler(ComboBox.ON_HIDDEN, event -> imageLabel.setGraphic(imageViewArrowDown));
                    comboBox.addEventHandler(ComboBox.ON_SHOWN, event -> imageLabel.setGraphic(imageViewArrowUp));

                    borderPane.setLeft(label);
                    borderPane.setRight(imageLabel);

                    setGraphic(borderPane);
                    if (getIndex() == 0) {
                        setStyle("-fx-padding: 3 4 2 12;");
                    }
                }
            }
        };
        comboBox.setButtonCell(cell);
        comboBox.setFocusTraversable(true);
        return comboBox;
    }

    public static CheckBox createSVGImageCheckBox() {
        return createSVGImageCheckBox(null);
    }

    /**
     * Renders four state images from SVG resources; a resource that fails to render gives a null
     * image. The selection listener and the two mouse handlers keep the graphic matched to
     * selection and hover state.
     */
    public static CheckBox createSVGImageCheckBox(@Nullable String text) {
        BufferedImage checkedImage = SvgImage.createFX("/checkbox_selected.svg");
        BufferedImage uncheckedImage = SvgImage.createFX("/checkbox.svg");
        BufferedImage checkedHoveredImage = SvgImage.createFX("/checkbox_selected_hovered.svg");
        BufferedImage uncheckedHoveredImage = SvgImage.createFX("/checkbox_hovered.svg");
        Image checked = checkedImage == null ? null : SwingFXUtils.toFXImage(checkedImage, null);
        Image unchecked = uncheckedImage == null ? null : SwingFXUtils.toFXImage(uncheckedImage, null);
        Image checkedHovered = checkedHoveredImage == null ? null : SwingFXUtils.toFXImage(checkedHoveredImage, null);
        Image uncheckedHovered = uncheckedHoveredImage == null ? null : SwingFXUtils.toFXImage(uncheckedHoveredImage, null);

        CheckBox checkBox = new CheckBox();
        // A new CheckBox is unselected, so this always starts with the unchecked image.
        ImageView imageView = new ImageView(checkBox.isSelected() ? checked : unchecked);

        checkBox.setBackground(Background.EMPTY);
        checkBox.setGraphic(imageView);
        checkBox.setText(text);
        // The tooltip and accessible text are set even when text is null, as from the no-argument
        // overload.
        Tooltip toolTip = new Tooltip(text);
        checkBox.setTooltip(toolTip);

        checkBox.setFocusTraversable(true);

        checkBox.setAccessibleText(text);
        checkBox.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                imageView.setImage(newValue ? checked : unchecked);
            }
        });

        // Mouse-moved, not mouse-entered, is used. After a click the selection listener sets the
        // plain image for the new state, and the next pointer move restores the hovered variant
        // for that state. For example, clicking an unchecked box shows checked, and moving the
        // pointer then shows checked-hovered.
        checkBox.setOnMouseMoved(event -> imageView.setImage(checkBox.isSelected() ? checkedHovered : uncheckedHovered));
        checkBox.setOnMouseExited(event -> imageView.setImage(checkBox.isSelected() ? checked : unchecked));

        return checkBox;
    }

    /**
     * Wraps the content in a BorderPane carrying cssClass and builds an arrowless, fixed,
     * unanimated, square-cornered pop-over. autoFix keeps it on screen, and autoHide closes it on
     * outside clicks. The content's user data is set to the pop-over so code holding the content
     * node can reach it. The pop-over also hides 200 ms after the pointer leaves the content, and
     * on any click inside the wrapper.
     */
    public static PopOver createPopup(Node settingsContent, String cssClass) {
        BorderPane wrapper = new BorderPane(settingsContent);
        wrapper.getStyleClass().add(cssClass);;
        PopOver popup = new PopOver(wrapper);
        popup.setArrowSize(0);
        popup.setAutoFix(true);
        popup.setDetachable(false);
        popup.setAnimated(false);
        popup.setCornerRadius(0);
        popup.setArrowLocation(PopOver.ArrowLocation.TOP_RIGHT);
        settingsContent.setUserData(popup);
        popup.setAutoHide(true);
        // One transition is reused, so further exits while it is running do not restart the 200 ms
        // count.
        PauseTransition hideDelay = new PauseTransition(Duration.millis(200d));
        settingsContent.addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
            hideDelay.setOnFinished(e -> popup.hide());
            hideDelay.play();
        });
        // runLater makes the hide happen after the current click has finished dispatching, so
        // controls inside the content still receive that click.
        wrapper.setOnMouseClicked(event -> Platform.runLater(popup::hide));
        return popup;
    }

    public static PopOver createPopup(Node settingsContent) {
        return createPopup(settingsContent, "settings-content");
    }

    @Nullable
    public static Image createImageByPath(String path) {
        return createImageByPath(path, null);
    }

    @Nullable
    public static Image createImageByPath(String path, @Nullable SVGColorReplacementEntry... colors) {
        if (StringUtils.hasContent(path)) {
            URL url = ImageLoaderSingleton.INSTANCE.resolveUrl(path);
            if (url != null) {
                BufferedImage bufferedImage = SvgImage.createFX(url, colors);
                return bufferedImage == null ? null : SwingFXUtils.toFXImage(bufferedImage, null);
            }
        }
        return null;
    }

    /**
     * Uses onAction, so both mouse and keyboard activation show the pop-over anchored to the
     * button.
     */
    public static Button getSettingsButton(PopOver popup) {
        boolean isLightTheme = ThemeUtils.isLightTheme();
        Button popupButton = DashboardGuiElements.createSVGImageButton(isLightTheme? createImageByPath(MENU_ICON_LIGHT) : createImageByPath(MENU_ICON_DARK)
                , isLightTheme? createImageByPath(MENU_ICON_HOVER_LIGHT) : createImageByPath(MENU_ICON_HOVER_DARK));
        popupButton.getStyleClass().add("clickable-object");
        popupButton.setOnAction(event -> popup.show(popupButton));

        return popupButton;
    }

    /**
     * Replaces any existing graphic on target and places the button to the right of the label
     * text.
     */
    public static void addSettingsButton(Label target, PopOver popup) {
        Button popupButton = getSettingsButton(popup);

        target.setContentDisplay(ContentDisplay.RIGHT);
        target.setGraphic(popupButton);
    }

    /**
     * The icon comes from JavaFXUtils.toThemedIcon; the empty background leaves only the image
     * visible.
     */
    public static Button createImageButton(String iconPath) {
        Image buttonImage = JavaFXUtils.toThemedIcon(iconPath);
        Button button = new Button();
        button.setBackground(Background.EMPTY);
        button.setGraphic(new ImageView(buttonImage));

        return button;
    }

    public static Label createBlueLabelLink(String text, EventHandler handler) {
        Label label = new Label(text);
        label.setOnMouseClicked(handler);
        label.getStyleClass().add("blue-text");
        label.setCursor(Cursor.HAND);
        return label;
    }

    /**
     * The handler is attached to MOUSE_CLICKED rather than onAction. The left-click filter drops
     * other buttons' clicks. Enter and Space are turned into a synthetic primary-button click, so
     * the same handler serves mouse and keyboard. The synthetic event passes the filter because
     * its button is PRIMARY.
     */
    public static Button createSampleDataButton(String buttonText, EventHandler handler) {
        Button button = new Button(buttonText);
        button.getStyleClass().addAll("sample-data-button", "clickable-object");
        button.setOnMouseClicked(handler);
        addOnlyOnLeftClickEventFilter(button);
        button.setAccessibleText(buttonText);
        button.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.SPACE) {
                // Consuming stops the key event from bubbling to parent nodes.
                event.consume();
                button.fireEvent(new MouseEvent(
                        MouseEvent.MOUSE_CLICKED, x, y, screenX, screenY, MouseButton.PRIMARY, clickCount,
                        shiftDown, controlDown, altDown, metaDown, primaryButtonDown, middleButtonDown,
                        secondaryButtonDown, synthesized, popupTrigger, stillSincePress, null));
            }
        });
        return button;
    }

    public static Label createSampleDataLabel(String labelText, EventHandler handler) {
        Label label = new Label(labelText);
        label.getStyleClass().add("sample-data-hyperlink");
        label.setCursor(Cursor.HAND);
        label.setOnMouseClicked(handler);
        return label;
    }

    /**
     * Removing the default "scroll-pane" class drops the stock scroll-pane styling. The pane
     * prefers 300 by 152 px and never shows a horizontal bar; its vertical bar appears only while
     * hovered.
     */
    public static ScrollPane wrapRightPanelTileIntoScrollPane(Node tileComponent) {
        ScrollPane scrollPane = new ScrollPane(tileComponent);
        scrollPane.getStyleClass().remove("scroll-pane");
        scrollPane.setPrefWidth(300);
        scrollPane.setPrefHeight(152);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        configureVerticalScrollAppearRules(scrollPane);

        return scrollPane;
    }

    /**
     * Binding pref, min and max together fixes the chart height exactly, so its own sizing can't
     * override it. The chart plus the horizontal bar then fits the pane's height.
     */
    public static void configureTileChartHeight(Region chartRegion, ScrollPane scroll) {
        setTileChartScrollSizes(scroll);
        TileChartHeightBinding heightProperty = new TileChartHeightBinding(scroll);

        chartRegion.prefHeightProperty().bind(heightProperty);
        chartRegion.minHeightProperty().bind(heightProperty);
        chartRegion.maxHeightProperty().bind(heightProperty);
    }

    /**
     * Recomputes on every pane height change, with no clamping. For example, a 200 px pane gives a
     * 192 px chart, and a pane shorter than the bar width gives a negative value.
     */
    static class TileChartHeightBinding extends DoubleBinding {
        private final ScrollPane scrollPane;
        private final int scrollBarWidth;

        TileChartHeightBinding(ScrollPane scrollPane) {
            this(scrollPane, TILE_CHART_SCROLL_WIDTH);
        }

        TileChartHeightBinding(ScrollPane scrollPane, int scrollBarWidth) {
            this.scrollPane = scrollPane;
            this.scrollBarWidth = scrollBarWidth;
            super.bind(scrollPane.heightProperty());
        }

        @Override
        protected double computeValue() {
            return scrollPane.getHeight() - scrollBarWidth;
        }
    }

    /**
     * Scans only the pane's direct children and returns the first bar with the requested
     * orientation. Before the skin has created its children this is empty.
     */
    static Optional<ScrollBar> lookupScrollBar(ScrollPane scroll, Orientation orientation) {
        for (Node node : scroll.getChildrenUnmodifiable()) {
            if (node instanceof ScrollBar && ((ScrollBar) node).getOrientation().equals(orientation)) {
                return Optional.of((ScrollBar) node);
            }
        }

        return Optional.empty();
    }

    /**
     * The bar starts hidden; internalConfigureScrollAppearRules shows it while the pointer is
     * inside.
     */
    public static void configureHorizontalScrollAppearRules(ScrollPane scroll) {
        scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        internalConfigureScrollAppearRules(scroll, Orientation.HORIZONTAL);
    }

    public static void configureVerticalScrollAppearRules(ScrollPane scroll) {
        scroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        internalConfigureScrollAppearRules(scroll, Orientation.VERTICAL);
    }

    /**
     * Replaces any existing mouse-entered and mouse-exited handlers on the pane. Entering switches
     * the bar to AS_NEEDED. Leaving hides it unless the primary button is held, as while dragging
     * the thumb; in that case the bar hides when the button is released outside the pane.
     */
    private static void internalConfigureScrollAppearRules(ScrollPane scroll, Orientation orientation) {
        scroll.setOnMouseEntered(event -> {
            switch (orientation) {
                case HORIZONTAL:
                    scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                    break;
                case VERTICAL:
                    scroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
                    break;
                default:
                    break;
            }
        });

        scroll.setOnMouseExited(event -> {
            if (!event.isPrimaryButtonDown()) {
                switch (orientation) {
                    case HORIZONTAL:
                        scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                        break;
                    case VERTICAL:
                        scroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                        break;
                    default:
                        break;
                }
            }
        });

        // The bar is looked up only once the pane is in a scene. If none of this orientation is
        // found then, no release handler is installed.
        runAfterAdditionNodeToScene(scroll, () -> {
            lookupScrollBar(scroll, orientation).ifPresent(
                scrollbar -> scrollbar.setOnMouseReleased(event -> {
                    // The release point is in the bar's coordinates; the bar's local-to-parent
                    // transform maps it into the pane's space, since the bar is a direct child of
                    // the pane, and contains then tests it there.
                    if (!scroll.contains(scrollbar.getLocalToParentTransform()
                            .transform(new Point2D(event.getX(), event.getY())))) {
                        switch (orientation) {
                            case HORIZONTAL:
                                scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                                break;
                            case VERTICAL:
                                scroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                                break;
                            default:
                                break;
                        }
                    }
                }));
        });
    }

    private static Label lookupXAxisChartLabel(XYChart<?, ?> chart) {
        return lookupChartLabel(chart, ".axis:bottom > .axis-label");
    }

    /**
     * lookupAll matches CSS selectors across the chart's subtree. The first Label found is
     * returned, or null when none matches, for example before the chart's axes have been built.
     */
    private static Label lookupChartLabel(XYChart<?, ?> chart, String selector) {
        Optional labelExist = chart.lookupAll(selector).stream().filter(node -> node instanceof Label).findFirst();

        return (labelExist.isPresent() ? (Label) labelExist.get() : null);
    }

    /**
     * The listener reacts only to changes, so the action runs once each time the node enters a
     * scene, and never if the node already has a scene when this is called. Removal, with a null
     * scene, is ignored. The action runs later on the FX thread, not inside the listener.
     */
    private static void runAfterAdditionNodeToScene(Node node, Runnable runnable) {
        node.sceneProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                return;
            }

            Platform.runLater(runnable);
        });
    }

    /**
     * Does nothing if the bottom axis label can't be found yet; otherwise its translateX follows
     * the scroll position.
     */
    public static void configureAdjustableXAxisLabel(XYChart chart, ScrollPane chartScroll) {
        Label xAxisLabel = lookupXAxisChartLabel(chart);

        if (xAxisLabel != null) {
            xAxisLabel.translateXProperty().bind(new AdjustableAxisLabelBinding(chart, xAxisLabel, chartScroll));
        }
    }

    /**
     * Shifts the axis label so it stays centred in the visible part of a horizontally scrolled
     * chart. The formula assumes the default hvalue range of 0 to 1.
     */
    static class AdjustableAxisLabelBinding extends DoubleBinding {
        private final ScrollPane scroll;
        private final XYChart<?, ?> chart;
        private final Label label;
        private final ScrollPaneViewPortWidthBinding viewPortWidthBinding;
        private double labelTextWidth;

        public AdjustableAxisLabelBinding(XYChart<?, ?> tileChart, Label axisLabel, ScrollPane tileChartScroll) {
            this.chart = tileChart;
            this.label = axisLabel;
            this.scroll = tileChartScroll;
            viewPortWidthBinding = new ScrollPaneViewPortWidthBinding(tileChartScroll);
            calculateLabelTextWidth();
            label.textProperty().addListener((observable, oldValue, newValue) -> calculateLabelTextWidth());

            super.bind(this.label.layoutXProperty(), scroll.layoutBoundsProperty(), scroll.hvalueProperty(),
                    this.chart.widthProperty(), this.label.textProperty(), viewPortWidthBinding);
        }

        /**
         * Measures the text with a detached Text node in the label's font; it is re-measured only
         * when the text changes.
         */
        private void calculateLabelTextWidth() {
            Text text = new Text(label.getText());
            text.setFont(label.getFont());
            labelTextWidth = text.getLayoutBounds().getWidth();
        }

        @Override
        protected double computeValue() {
            // Example: chart 1000 px wide, viewport 300 px, label text 40 px. At hvalue 0 this
            // gives 0 + 150 − 20 − 500 = −370. At hvalue 1 it gives 700 + 150 − 20 − 500 = 330.
            // The label thus moves by the 700 px hidden width as the view scrolls end to end.
            return scroll.getHvalue() * (chart.getLayoutBounds().getWidth() - viewPortWidthBinding.get()) + viewPortWidthBinding.get() / 2 - labelTextWidth / 2
                    - (chart.getLayoutBounds().getWidth() / 2);
        }
    }

    /**
     * Tracks the visible viewport width, which changes when the pane resizes or a vertical bar
     * takes space.
     */
    static class ScrollPaneViewPortWidthBinding extends DoubleBinding {
        private final ScrollPane root;

        public ScrollPaneViewPortWidthBinding(ScrollPane root) {
            this.root = root;
            super.bind(root.viewportBoundsProperty());
        }

        @Override
        protected double computeValue() {
            return root.getViewportBounds().getWidth();
        }
    }

    /**
     * Filters run in the capture phase, before handlers on this node and on nodes inside it.
     * Consuming non-primary clicks and releases therefore keeps them from reaching any of those
     * handlers.
     */
    public static void addOnlyOnLeftClickEventFilter(Node node) {
        node.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getButton() != MouseButton.PRIMARY) {
                event.consume();
            }
        });
        node.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
            if (event.getButton() != MouseButton.PRIMARY) {
                event.consume();
            }
        });
    }

    /**
     * Maps the event's screen point into each tile's local space and returns true if any tile
     * contains it; an empty list gives false.
     */
    public static boolean isClickOverTile(List<Node> tiles, MouseEvent e) {
        Point2D eventPoint = new Point2D(e.getScreenX(), e.getScreenY());
        return tiles.parallelStream().filter(tile -> {
            return tile.contains(tile.screenToLocal(eventPoint));
        }).findAny().isPresent();
    }

    /**
     * Acts only if the grid-line path exists when this is called. Each change to its elements
     * re-runs the check, and the label moves only when the path has exactly 10 elements, the Y
     * axis upper bound is exactly 125.0 and the label is visible.
     */
    public static void configureNoDataLabelPosition(XYChart<?, ?> chart, Label noDataLabel) {
        Path horizontalLines = (Path) chart.lookup(".chart-horizontal-grid-lines");

        if ((chart.getYAxis() instanceof NumberAxis) && (horizontalLines != null)) {
            horizontalLines.getElements().addListener(new InvalidationListener() {
                @Override
                public void invalidated(Observable observable) {
                    if (horizontalLines.getElements().size() == 10) {
                        if (((NumberAxis) chart.getYAxis()).getUpperBound() == 125.0) {
                            if (noDataLabel.isVisible()) {
                                MoveTo lineAboveText = (MoveTo) horizontalLines.getElements().get(6);
                                MoveTo lineBelowText = (MoveTo) horizontalLines.getElements().get(4);
                                Point2D scenePointLine = horizontalLines.localToScene(lineAboveText.getX(), lineAboveText.getY());
                                Point2D scenePointLabel = noDataLabel.getParent().localToScene(noDataLabel.getLayoutX(), noDataLabel.getLayoutY());
                                double stripHeight = lineBelowText.getY() - lineAboveText.getY();
                                // Example: element 6 at y 40 and element 4 at y 80 give a 40 px
                                // strip. A 20 px label then gets a 10 px indent, so its top sits
                                // 10 px below the upper line, centred in the strip.
                                double lineIndent = (stripHeight - noDataLabel.getHeight()) / 2;
                                // The label's scene position comes from its layout coordinates,
                                // which exclude translateY, so repeated runs give the same offset
                                // rather than adding up.
                                noDataLabel.setTranslateY(scenePointLine.getY() - scenePointLabel.getY() + lineIndent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Order matters: stylesheets added later win ties in specificity, so the shared and macOS
     * sheets override the theme root. Each call appends again, so calling twice adds duplicates.
     */
    public static void setDashboardStylesheets(Scene scene) {
        if (ThemeUtils.isLightTheme()) {
            scene.getStylesheets().add("/dashboard-styles-root-light.css");
        } else {
            scene.getStylesheets().add("/dashboard-styles-root-dark.css");
        }

        scene.getStylesheets().add("/dashboard-styles.css");

        if (UISupport.isMac()) {
            scene.getStylesheets().add("/mac-os-dashboard-styles.css");
        }
    }
}
