// Stand-in for the functional-test platform's form that lays its components out one a row
// (no part holds the platform).
package com.eviware.soapui.support.components;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.Component;
import java.awt.LayoutManager;
import java.util.Arrays;
import java.util.List;

public class ListStyleForm {
    private final JPanel panel;

    public ListStyleForm(LayoutManager layout) {
        panel = new JPanel(layout);
    }

    public void addComponent(JComponent component) {
        panel.add(component);
    }

    public JPanel getPanel() {
        return panel;
    }

    public List<Component> getPanelComponents() {
        return Arrays.asList(panel.getComponents());
    }
}
