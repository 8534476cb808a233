package com.welvitro.soapui.ui.components;

import java.awt.Color;

import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;

/**
 * Holds the look of a Button: its colours and whether it draws a border.
 */
public class ButtonBuilder {
    Color background = Color.WHITE;
    Color foreground = GlobalColors.BLACK_EARTH;
    boolean bordered = true;

    public static ButtonBuilder desktopWhiteButton() {
        return new ButtonBuilder();
    }

    public static ButtonBuilder toolbarWhiteButton() {
        ButtonBuilder builder = new ButtonBuilder();
        builder.bordered = false;
        return builder;
    }

    static ButtonBuilder coloredButton(Color background) {
        ButtonBuilder builder = new ButtonBuilder();
        builder.background = background;
        builder.foreground = Color.WHITE;
        builder.bordered = false;
        return builder;
    }

    static ButtonBuilder lightButton() {
        ButtonBuilder builder = new ButtonBuilder();
        builder.background = GlobalStyles.defaultSelectedColor();
        return builder;
    }

    public Button build() {
        return new Button(this);
    }
}
