package com.welvitro.ready.ui.style;

import java.awt.Color;
import java.awt.Font;
import java.awt.LayoutManager;

import net.miginfocom.swing.MigLayout;

/**
 * The colours, fonts and layouts that the screens share.
 */
public class GlobalStyles {
    private static final String FONT_NAME = "SansSerif";
    private static final Color BORDER_COLOR = new Color(0xC8, 0xC8, 0xC8);
    private static final Color PANEL_BACKGROUND = Color.WHITE;
    private static final Color SELECTED_COLOR = new Color(0xD6, 0xE9, 0xF8);
    private static final Color BUTTON_BACKGROUND = new Color(0x2E, 0x8B, 0xC9);

    public static class Borders {
        public static final Color ENABLED_COLOR = BORDER_COLOR;
    }

    public static class ComboBox {
        public static final Color SELECTED_COLOR = GlobalStyles.SELECTED_COLOR;
    }

    public static class Common {
        public static final Color BACKGROUND_COLOR = PANEL_BACKGROUND;
        public static final Color ALTERNATIVE_BACKGROUND_COLOR = GlobalColors.CONCRETE;
        public static final Color ERROR_BACKGROUND_COLOR = new Color(0xFD, 0xE2, 0xE2);
        public static final Color ENABLED_TEXT_COLOR = GlobalColors.BLACK_EARTH;
        public static final Color HORIZONTAL_LINE_COLOR = BORDER_COLOR;
    }

    public static class Dashboard {
        /** A JavaFX colour string. */
        public static final String TILE_BACKGROUND = "#FFFFFF";
    }

    public static class DescriptionPanel {
        public static final Color BACKGROUND_COLOR = GlobalColors.CONCRETE;
    }

    public static class Dialog {
        public static final Color DIALOG_BACKGROUND_COLOR = PANEL_BACKGROUND;
        public static final Color DARK_BACKGROUND_COLOR = GlobalColors.CONCRETE;
    }

    public static class Fonts {
        public static Font createRegular(int size) {
            return new Font(FONT_NAME, Font.PLAIN, size);
        }

        public static Font createSemibold(int size) {
            return new Font(FONT_NAME, Font.BOLD, size);
        }

        public static Font createSemiboldRegular() {
            return createSemibold(12);
        }
    }

    public static class FormDialog {
        public static final Color BACKGROUND = PANEL_BACKGROUND;
    }

    public static class Icons {
        public static final Color DEFAULT = new Color(0x8A, 0x8A, 0x8A);
        public static final Color HOVER = GlobalColors.BLACK_EARTH;
    }

    public static class JUndoableTextArea {
        public static final Color BORDER_COLOR = GlobalStyles.BORDER_COLOR;
    }

    public static class ReadyApiStyles {
        public static class Colors {
            public static final Color WIZARD_LABEL_BLUE = BUTTON_BACKGROUND;
        }
    }

    public static class TextField {
        public static final Color ENABLED_COLOR = BORDER_COLOR;
    }

    public static class Wizard {
        public static final Color BACKGROUND_COLOR = PANEL_BACKGROUND;
        public static final Color SELECTOR_PANEL_BACKGROUND = GlobalColors.CONCRETE;
        public static final Color BUTTON_FOREGROUND = GlobalColors.BLACK_EARTH;
        public static final Color BUTTON_HOVERED_FOREGROUND = BUTTON_BACKGROUND;
        public static final Color COMMON_ASSERTION_ITEM_BACKGROUND = PANEL_BACKGROUND;
        public static final Color COMMON_ASSERTION_ITEM_BORDER_COLOR = BORDER_COLOR;
    }

    public static LayoutManager growFillLayout() {
        return new MigLayout("ins 0, fill");
    }

    public static Color defaultBorderColor() {
        return BORDER_COLOR;
    }

    public static Color getDefaultBorderColor() {
        return defaultBorderColor();
    }

    public static int defaultBorderArc() {
        return 8;
    }

    public static int dividerSize() {
        return 4;
    }

    public static Color defaultPanelBackgroundColor() {
        return PANEL_BACKGROUND;
    }

    public static Color getDefaultPanelBackgroundColor() {
        return defaultPanelBackgroundColor();
    }

    public static Color defaultSelectedColor() {
        return SELECTED_COLOR;
    }

    public static Color getDefaultSelectedColor() {
        return defaultSelectedColor();
    }

    public static Color defaultUnselectedTopColor() {
        return Color.WHITE;
    }

    public static Color defaultUnselectedBottomColor() {
        return GlobalColors.CONCRETE;
    }

    public static Color getDefaultDisabledBackgroundColor() {
        return GlobalColors.CONCRETE;
    }

    public static Color activeBackgroundColor() {
        return SELECTED_COLOR;
    }

    public static Color getActiveBackgroundColor() {
        return activeBackgroundColor();
    }

    public static Color buttonBackgroundColor() {
        return BUTTON_BACKGROUND;
    }

    public static Color subtleInformationColor() {
        return new Color(0x80, 0x80, 0x80);
    }

    public static Color getSubtleInformationColor() {
        return subtleInformationColor();
    }

    public static Color errorPanelBackgroundColor() {
        return Common.ERROR_BACKGROUND_COLOR;
    }

    public static Color infoPanelBackgroundColor() {
        return new Color(0xE3, 0xF1, 0xFB);
    }

    public static Color warningPanelBackgroundColor() {
        return new Color(0xFF, 0xF4, 0xD6);
    }

    public static Font regularFont() {
        return Fonts.createRegular(12);
    }

    public static Font regularBoldFont() {
        return Fonts.createSemibold(12);
    }

    public static Font subtextFont() {
        return Fonts.createRegular(11);
    }

    public static Font subTitleFont() {
        return Fonts.createSemibold(14);
    }

    public static Font titleFont() {
        return Fonts.createSemibold(16);
    }

    public static Font bigTitleFont() {
        return Fonts.createSemibold(20);
    }
}
