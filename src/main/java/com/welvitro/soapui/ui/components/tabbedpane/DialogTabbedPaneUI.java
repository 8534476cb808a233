package com.welvitro.soapui.ui.components.tabbedpane;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Insets;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Flat tabs for the tabbed panes of dialogs.
 */
public class DialogTabbedPaneUI extends BasicTabbedPaneUI {
    @Override
    protected void installDefaults() {
        super.installDefaults();
        lightHighlight = GlobalStyles.defaultBorderColor();
        shadow = GlobalStyles.defaultBorderColor();
        darkShadow = GlobalStyles.defaultBorderColor();
        focus = GlobalStyles.defaultSelectedColor();
        contentBorderInsets = new Insets(1, 0, 0, 0);
    }
}
