// Stand-in for the functional-test platform's call-to-action panel: a centred message above the
// actions that a subclass adds (no part holds the platform).
package com.eviware.soapui.ui;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BaseCallToActionPanel extends JPanel {
    public BaseCallToActionPanel(LayoutManager layout) {
        super(layout);
        setBackground(GlobalStyles.defaultPanelBackgroundColor());
    }

    public void addMessage(String message) {
        JLabel label = new JLabel(message);
        label.setFont(GlobalStyles.subTitleFont());
        add(label);
    }
}
