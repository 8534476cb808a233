package com.welvitro.ready.core.module;

import java.awt.Component;

/**
 * The screen of one module.
 */
public interface ModuleGui {
    boolean canDisplay(Object objectToDisplay);

    Object display(Object objectToDisplay);

    void moduleUIPrefsChanged();

    Component getComponent();
}
