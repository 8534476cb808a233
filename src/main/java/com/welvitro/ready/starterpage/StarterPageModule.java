package com.welvitro.ready.starterpage;

import com.eviware.soapui.ready.ClassicGuiReadyApiModule;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardController;
import com.welvitro.ready.dashboard.tiles.DashboardPanel;
import com.welvitro.ready.license.LicenseStateManager;

/**
 * The starter page, first in the module menu: it shows the dashboard of recent results.
 */
public class StarterPageModule extends ClassicGuiReadyApiModule {
    public static final ModuleType MODULE_TYPE = ModuleType.STARTER_PAGE;
    public static final String STARTER_PAGE_MODULE_ID = MODULE_TYPE.getId();

    public StarterPageModule() {
        super(STARTER_PAGE_MODULE_ID, MODULE_TYPE.toString(), MODULE_TYPE.getDescription(), 0, StarterPageModuleGui.class);
    }

    @Override
    protected void configure() {
        super.configure();
        // The panel is made by the injector, so that it joins the event bus.
        try {
            bind(DashboardPanel.class).toConstructor(DashboardPanel.class.getConstructor(DashboardController.class, LicenseStateManager.class));
        } catch (NoSuchMethodException e) {
            addError(e);
        }
    }
}
