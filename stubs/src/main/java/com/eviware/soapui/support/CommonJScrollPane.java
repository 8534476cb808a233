// Stand-in for the functional-test platform's scroll pane (no part holds the platform).
package com.eviware.soapui.support;

import javax.swing.JScrollPane;
import java.awt.Component;

public class CommonJScrollPane extends JScrollPane {
    public CommonJScrollPane(Component view) {
        super(view);
    }

    public CommonJScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
        super(view, verticalPolicy, horizontalPolicy);
    }
}
