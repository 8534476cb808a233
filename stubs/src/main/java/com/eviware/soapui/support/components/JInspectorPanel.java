// Stand-in for the functional-test platform's panel with inspectors (no part holds the platform):
// a content above a row of tabs, one an inspector.
package com.eviware.soapui.support.components;

import javax.swing.JComponent;

public interface JInspectorPanel {
    JComponent getComponent();

    <T extends Inspector> T addInspector(T inspector);

    void setDefaultDividerLocation(float location);

    void setCurrentInspector(String title);

    Inspector getCurrentInspector();

    void release();
}
