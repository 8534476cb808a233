// Stand-in for the functional-test platform's InspectorPanelWrapper: an inspector panel under a
// title bar with its label and a close button (no part holds the platform).
package com.eviware.soapui.support.components;

import com.welvitro.ready.ui.inspector.InspectorPanel;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class InspectorPanelWrapper extends JPanel {
    protected final InspectorPanel wrappedPanel;
    protected final JLabel label;

    public InspectorPanelWrapper(InspectorPanel wrappedPanel, Runnable closeAction) {
        super(new BorderLayout());
        this.wrappedPanel = wrappedPanel;
        label = new JLabel(wrappedPanel.getLabel());
        JButton closeButton = new JButton("x");
        closeButton.addActionListener(e -> closeAction.run());
        JPanel titleBar = new JPanel(new BorderLayout());
        titleBar.add(label, BorderLayout.CENTER);
        titleBar.add(closeButton, BorderLayout.EAST);
        add(titleBar, BorderLayout.NORTH);
        add(wrappedPanel.getComponent(), BorderLayout.CENTER);
        setTitleListeners();
    }

    protected void setTitleListeners() {
    }

    protected void updateLabel(String text) {
        label.setText(text);
    }
}
