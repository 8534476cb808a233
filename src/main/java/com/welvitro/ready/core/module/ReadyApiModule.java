package com.welvitro.ready.core.module;

/**
 * One module of the application (functional, load, security, virtualization ...).
 */
public interface ReadyApiModule {
    String getId();

    String getName();

    boolean isEnabled();

    void displayActivationGui();

    void activate();

    void deactivate();

    ModuleGui getGui();

    ModuleType getModuleType();

    int getMenuPosition();
}
