// Stand-in for the functional-test platform's panel builder of a model item type (no part holds the platform).
package com.eviware.soapui.model;

import com.eviware.soapui.ui.desktop.DesktopPanel;

import java.awt.Component;

public interface PanelBuilder<T extends ModelItem> {
    boolean hasOverviewPanel();

    Component buildOverviewPanel(T modelItem);

    boolean hasDesktopPanel();

    DesktopPanel buildDesktopPanel(T modelItem);
}
