package com.welvitro.ready.starterpage;

import com.eviware.soapui.ready.ClassicGuiReadyApiModule;
import com.welvitro.ready.core.module.ModuleType;

/**
 * The starter page, first in the module menu: it shows the dashboard of recent results.
 */
public class StarterPageModule extends ClassicGuiReadyApiModule {
    public static final ModuleType MODULE_TYPE = ModuleType.STARTER_PAGE;
    public static final String STARTER_PAGE_MODULE_ID = MODULE_TYPE.getId();

    public StarterPageModule() {
        super(STARTER_PAGE_MODULE_ID, MODULE_TYPE.toString(), MODULE_TYPE.getDescription(), 0, StarterPageModuleGui.class);
    }
}
