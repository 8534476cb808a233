package com.welvitro.soapui.ui.components.toolbar;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.FlowLayout;

/**
 * Holds a toolbar button so that it keeps its own size in the toolbar.
 */
public class ToolbarButtonWrapper extends JPanel {
    public ToolbarButtonWrapper(JComponent button) {
        super(new FlowLayout(FlowLayout.CENTER, 0, 0));
        setOpaque(false);
        add(button);
    }
}
