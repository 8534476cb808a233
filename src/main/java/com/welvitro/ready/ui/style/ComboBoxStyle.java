package com.welvitro.ready.ui.style;

import java.awt.Color;

/**
 * The colours of a design-kit combo box's list: its rows and its selected row.
 */
public class ComboBoxStyle {
    public static final ComboBoxStyle DEFAULT = new ComboBoxStyle(GlobalStyles.Common.BACKGROUND_COLOR,
            GlobalStyles.Common.ENABLED_TEXT_COLOR, GlobalStyles.ComboBox.SELECTED_COLOR);

    private final Color background;
    private final Color foreground;
    private final Color selectedBackground;

    public ComboBoxStyle(Color background, Color foreground, Color selectedBackground) {
        this.background = background;
        this.foreground = foreground;
        this.selectedBackground = selectedBackground;
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getSelectedBackground() {
        return selectedBackground;
    }
}
