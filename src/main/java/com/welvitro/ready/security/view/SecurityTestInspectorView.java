package com.welvitro.ready.security.view;

import com.eviware.soapui.security.SecurityTest;
import com.welvitro.ready.ui.inspector.IdentifiableInspectorPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.Color;

/**
 * The inspector of a security test: its name and test case.
 */
public class SecurityTestInspectorView implements IdentifiableInspectorPanel {
    private final SecurityTest securityTest;
    private String label;

    public SecurityTestInspectorView(SecurityTest securityTest) {
        this.securityTest = securityTest;
        this.label = securityTest.getName();
    }

    public JComponent getComponent() {
        return new JLabel(securityTest.getName() + " of " + securityTest.getTestCase().getName());
    }

    public Object getSource() {
        return securityTest;
    }

    public String getParentId() {
        return securityTest.getTestCase().getId();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String text) {
        label = text;
    }

    public boolean isLabelEditable() {
        return false;
    }

    public Color getBackgroundColor() {
        return null;
    }

    public void release() {
    }
}
