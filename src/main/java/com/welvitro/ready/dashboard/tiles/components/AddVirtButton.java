/*
 * A button that shows a blue add icon and swaps it for a white one while the mouse pointer is over
 * it.
 */
package com.welvitro.ready.dashboard.tiles.components;

import com.welvitro.ready.dashboard.JavaFXUtils;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class AddVirtButton extends Button {

    /**
     * Both icons load once and are shared by every instance; each change wraps the image in a new
     * ImageView because a JavaFX node can have only one parent.
     */
    private static final Image ADD_ICON = JavaFXUtils.createFxIcon("/add-blue-icon.png");
    private static final Image ADD_ICON_ON_HOVER = JavaFXUtils.createFxIcon("/add-white-icon.png");


    public AddVirtButton() {
        this(null, null);
    }

    public AddVirtButton(String text) {
        this(text, null);
    }

    public AddVirtButton(String text, Node graphic) {
        super(text, graphic);

        init();
    }

    private void init() {
        setGraphic(new ImageView(ADD_ICON));
        setOnMouseEntered(event -> {
            setGraphic(new ImageView(ADD_ICON_ON_HOVER));
        });
        // Puts the normal icon back when the pointer leaves, so the hover icon does not stay.
        setOnMouseExited(event -> {
            setGraphic(new ImageView(ADD_ICON));
        });
    }
}
