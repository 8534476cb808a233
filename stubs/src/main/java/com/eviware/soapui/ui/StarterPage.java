// Stand-in for the functional-test platform's starter page of a module (no part holds the platform).
package com.eviware.soapui.ui;

import javax.swing.JComponent;

public interface StarterPage {
    String getTitle();

    JComponent getComponent();
}
