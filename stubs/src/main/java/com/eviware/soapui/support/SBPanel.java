// Stand-in for the functional-test platform's styled panel (no part holds the platform).
package com.eviware.soapui.support;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class SBPanel extends JPanel {
    public SBPanel() {
    }

    public SBPanel(LayoutManager layout) {
        super(layout);
    }
}
