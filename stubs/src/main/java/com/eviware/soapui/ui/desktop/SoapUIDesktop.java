// Stand-in for the functional-test platform's desktop: the panels shown for model items
// (no part holds the platform).
package com.eviware.soapui.ui.desktop;

import com.eviware.soapui.model.ModelItem;

import javax.swing.JComponent;

public interface SoapUIDesktop {
    void init();

    DesktopPanel showDesktopPanel(ModelItem modelItem);

    DesktopPanel showDesktopPanel(DesktopPanel desktopPanel);

    boolean closeDesktopPanel(ModelItem modelItem);

    boolean closeDesktopPanel(DesktopPanel desktopPanel);

    DesktopPanel[] getDesktopPanels();

    JComponent getDesktopComponent();

    void addDesktopListener(DesktopListener listener);

    void removeDesktopListener(DesktopListener listener);

    void setInspectorContent(String title, JComponent content);

    void showInspectors();

    void hideInspectors();

    boolean areInspectorsVisible();

    void addInspector(String title, String description);

    void setInspectorClosed(boolean closed);
}
