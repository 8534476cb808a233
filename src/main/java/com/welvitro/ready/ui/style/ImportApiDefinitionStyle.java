package com.welvitro.ready.ui.style;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The look of the dialog that imports an API definition.
 */
public class ImportApiDefinitionStyle {
    public static final Color MAIN_PANEL_BACKGROUND = GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
    public static final Color TABS_PANEL_BACKGROUND = GlobalStyles.Dialog.DARK_BACKGROUND_COLOR;
    public static final Color BUTTONS_PANEL_BACKGROUND = GlobalStyles.Dialog.DARK_BACKGROUND_COLOR;
    public static final Color SEARCH_FIELD_BACKGROUND = Color.WHITE;

    public static Border createSearchFieldDefaultBorder() {
        return createSearchFieldBorder(GlobalStyles.defaultBorderColor());
    }

    public static Border createSearchFieldHoverBorder() {
        return createSearchFieldBorder(GlobalStyles.ReadyApiStyles.Colors.WIZARD_LABEL_BLUE);
    }

    private static Border createSearchFieldBorder(Color color) {
        return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(color),
                BorderFactory.createEmptyBorder(4, 6, 4, 6));
    }
}
