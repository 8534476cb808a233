/*
 * Contract for switching the active module, routing objects to a module able to display them,
 * notifying activation listeners, and reacting to workspace settings changes.
 */
package com.welvitro.ready.core.module;

public interface ReadyApiDisplayDispatcher {
    void setActiveModule(ReadyApiModule module);
    ReadyApiModule getActiveModule();
    Object display(Object objectToDisplay);
    Object display(Object objectToDisplay, String moduleId);
    void addModuleActivationListener(ModuleActivationListener listener);
    void removeModuleActivationListener(ModuleActivationListener listener);
    void activateModuleWithId(String id);

    void workspaceSettingsChanged();
}
