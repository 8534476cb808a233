package com.welvitro.ready.starterpage;

import com.eviware.soapui.ready.ClassicModuleGui;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.welvitro.ready.dashboard.tiles.DashboardPanel;

import javax.swing.JComponent;

/**
 * The starter page's screen: the dashboard panel.
 */
public class StarterPageModuleGui extends ClassicModuleGui {
    private final Provider<DashboardPanel> dashboardPanel;

    @Inject
    public StarterPageModuleGui(Provider<DashboardPanel> dashboardPanel) {
        super(StarterPageModule.MODULE_TYPE.toString(), null);
        this.dashboardPanel = dashboardPanel;
    }

    @Override
    protected void initializeUI(JComponent rootComponent) {
        rootComponent.add(dashboardPanel.get());
    }

    @Override
    protected String getModuleId() {
        return StarterPageModule.STARTER_PAGE_MODULE_ID;
    }
}
