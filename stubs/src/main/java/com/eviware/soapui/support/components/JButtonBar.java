// Stand-in for the functional-test platform's row of dialog buttons (no part holds the platform).
package com.eviware.soapui.support.components;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class JButtonBar extends JPanel {
    public JButtonBar() {
        super(new FlowLayout(FlowLayout.RIGHT));
    }
}
