// Stand-in for the functional-test platform's panel builder without panels (no part holds the platform).
package com.eviware.soapui.impl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.PanelBuilder;
import com.eviware.soapui.ui.desktop.DesktopPanel;

import java.awt.Component;

public class EmptyPanelBuilder<T extends ModelItem> implements PanelBuilder<T> {
    public boolean hasOverviewPanel() {
        return false;
    }

    public Component buildOverviewPanel(T modelItem) {
        return null;
    }

    public boolean hasDesktopPanel() {
        return false;
    }

    public DesktopPanel buildDesktopPanel(T modelItem) {
        return null;
    }
}
