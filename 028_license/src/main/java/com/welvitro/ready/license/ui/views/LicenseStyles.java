/*
 * Groups layout, border and background presets for license panels as JPanelStyle subclasses, each
 * setting the inherited fields in its constructor. Most MigLayout strings use zero outer gaps so
 * nested panels sit flush against each other.
 */
package com.welvitro.ready.license.ui.views;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import net.miginfocom.swing.MigLayout;

public class LicenseStyles {
    public static LayoutManager getDialogWithHeaderLayout() {
        // Returns a new layout on each call, so each container gets its own instance. The rows are
        // a header, growing content, and a footer pushed to the bottom.
        return new MigLayout("wrap", "0[grow, fill]0", "0[]0[grow, fill]push[]0");
    }

    static class PanelWithHeaderStyle extends JPanelStyle {
        PanelWithHeaderStyle() {
            // "hidemode 3" makes invisible children take no space, so a hidden header collapses
            // completely.
            layout = new MigLayout("hidemode 3, wrap", "0[grow, fill]0", "0[]0[grow, fill]0");
        }
    }

    static class PanelWithFooterStyle extends JPanelStyle {
        PanelWithFooterStyle() {
            layout = new MigLayout("hidemode 3, wrap", "0[grow, fill]0", "0[grow, fill]push[]0");
        }
    }

    static class ContentPanelStyle extends JPanelStyle {
        ContentPanelStyle() {
            layout = new MigLayout("hidemode 3, wrap", "0[grow, fill]0", "0[grow, fill]0");
        }
    }

    static class LicensePropertiesPanelStyle extends JPanelStyle {
        LicensePropertiesPanelStyle() {
            // Two columns, label and value, with 8px outer gaps and 16px between the columns.
            layout = new MigLayout("wrap 2", "8[]16[]8", "8[]8[]0");
            constraints = "pushy, growy";
        }
    }

    static class LeftButtonsPanelStyle extends JPanelStyle {
        LeftButtonsPanelStyle() {
            layout = new FlowLayout(FlowLayout.LEFT, 8, 0);
            border = createTopLineBorder(8, 0, 8, 8);
        }
    }

    public static class RightButtonsPanelStyle extends JPanelStyle {
        public RightButtonsPanelStyle() {
            layout = new FlowLayout(FlowLayout.RIGHT, 8, 0);
            border = createTopLineBorder(8, 8, 8, 0);
        }
    }

    static class NotificationPanelStyle extends JPanelStyle {
        NotificationPanelStyle() {
            // With no colour given, the global active background colour is used.
            this(GlobalStyles.activeBackgroundColor());
        }

        NotificationPanelStyle(final Color color) {
            layout = new FlowLayout(FlowLayout.CENTER);
            constraints = "gap 8 8 8 8, grow";
            background = color;
            border = createEnclosedLineBorder(8, 0,8, 0);
        }
    }

    public static class DescriptionPanelStyle extends JPanelStyle {
        public DescriptionPanelStyle() {
            layout = new MigLayout("", "0[grow, fill]push[]0[]0", "0[center]0");
            border = createBottomLineBorder(8, 8, 8, 8);
            background = new Color(249, 249, 249);
        }
    }
}
