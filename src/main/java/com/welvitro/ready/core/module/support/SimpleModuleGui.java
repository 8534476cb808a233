package com.welvitro.ready.core.module.support;

import com.welvitro.ready.core.module.ModuleGui;

/**
 * Base of the module screens that are built around one root component.
 */
public abstract class SimpleModuleGui implements ModuleGui {
    /**
     * Whether the module's screen has been built.
     */
    public boolean hasRootComponent() {
        return getComponent() != null;
    }
}
