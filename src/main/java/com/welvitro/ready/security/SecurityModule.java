package com.welvitro.ready.security;

import com.eviware.soapui.ready.ClassicGuiReadyApiModule;
import com.welvitro.ready.core.module.ModuleType;

/**
 * The security testing module: the projects' security tests in the classic navigator and desktop.
 */
public class SecurityModule extends ClassicGuiReadyApiModule {
    public static final ModuleType MODULE_TYPE = ModuleType.SECURE;
    public static final String ID = MODULE_TYPE.getId();
    public static final String MODULE_LABEL = MODULE_TYPE.toString();

    public SecurityModule() {
        super(ID, MODULE_LABEL, MODULE_TYPE.getDescription(), 3, SecurityModuleGui.class);
    }
}
