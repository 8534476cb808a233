// Stand-in for the functional-test platform's toolbar (no part holds the platform).
package com.eviware.soapui.support.components;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import java.awt.Component;
import java.awt.Dimension;

public class JXToolBar extends JToolBar {
    public JXToolBar() {
        setFloatable(false);
    }

    public void addGlue() {
        add(Box.createHorizontalGlue());
    }

    public void addSpace(int width) {
        add(Box.createHorizontalStrut(width));
    }

    public void addRelatedGap() {
        addSpace(3);
    }

    public void addUnrelatedGap() {
        addSpace(10);
    }

    public <T extends JComponent> T addFixed(T component) {
        component.setMaximumSize(component.getPreferredSize());
        add(component);
        return component;
    }

    public void addLabeledFixed(String label, JComponent component) {
        add(new javax.swing.JLabel(label));
        addRelatedGap();
        addFixed(component);
    }

    @Override
    public Component add(Component component) {
        return super.add(component);
    }

    public void addSeparator(int height) {
        addSeparator(new Dimension(1, height));
    }
}
