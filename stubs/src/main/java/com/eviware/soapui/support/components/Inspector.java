// Stand-in for the functional-test platform's inspector: a titled component of an inspector panel
// (no part holds the platform).
package com.eviware.soapui.support.components;

import javax.swing.JComponent;

public interface Inspector {
    JComponent getComponent();

    String getTitle();

    String getDescription();

    void release();
}
