package com.welvitro.soapui.ui.components.tabbedpane;

import com.welvitro.ready.ui.style.GlobalStyles;

import javax.swing.JTabbedPane;

/**
 * The application's tabbed pane.
 */
public class TabbedPane extends JTabbedPane {
    public TabbedPane() {
        setFont(GlobalStyles.regularFont());
        setBackground(GlobalStyles.defaultPanelBackgroundColor());
    }
}
