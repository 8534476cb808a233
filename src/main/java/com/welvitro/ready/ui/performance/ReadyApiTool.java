package com.welvitro.ready.ui.performance;

import com.welvitro.ready.core.module.ModuleType;

/**
 * The tools (modules) that the GUI driver can show, by their module id.
 */
public enum ReadyApiTool {
    STARTER_PAGE(ModuleType.STARTER_PAGE), APIS(ModuleType.APIS), SOAPUI_NG(ModuleType.SOAPUI_NG),
    SECURE(ModuleType.SECURE), LOADUI_NG(ModuleType.LOADUI_NG), SERVICE_V(ModuleType.SERVICE_V);

    private final ModuleType moduleType;

    ReadyApiTool(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public String getId() {
        return moduleType.getId();
    }
}
