package com.welvitro.ready.apis;

import com.eviware.soapui.ready.ClassicGuiReadyApiModule;
import com.welvitro.ready.core.module.ModuleType;

/**
 * The APIs module: the projects' API definitions in the classic navigator and desktop.
 */
public class ApisModule extends ClassicGuiReadyApiModule {
    public static final String ID = ModuleType.APIS.getId();
    public static final String MODULE_LABEL = "APIs";
    public static final String MODULE_DESCRIPTION = "API definitions";

    public ApisModule() {
        super(ID, MODULE_LABEL, MODULE_DESCRIPTION, 2, ApisModuleGui.class);
    }
}
