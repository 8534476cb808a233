package com.welvitro.ready.core.event;

import com.welvitro.ready.core.module.ModuleType;

/**
 * Posted when a module becomes the active one.
 */
public class ModuleSelectedMessage implements ReadyApiMessage {
    private final ModuleType moduleType;

    public ModuleSelectedMessage(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }
}
