/*
 * Keeps one active module out of an injected set, switches modules on request or when an object
 * must be displayed, and tells others of each switch. Every switch goes through activateModule,
 * which deactivates the old module, activates the new one, posts a ModuleSelectedMessage
 * asynchronously and then calls each registered listener in order. display prefers the active
 * module and otherwise activates the first module whose GUI accepts the object. The constructor
 * also stores itself in a static field for getInstance.
 */
package com.welvitro.ready.core.module;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.event.ModuleSelectedMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SimpleReadyApiDisplayDispatcher implements ReadyApiDisplayDispatcher {
    private Set<ReadyApiModule> modules;
    private ReadyApiModule activeModule;
    private List<ModuleActivationListener> moduleActivationListeners = new ArrayList<ModuleActivationListener>();
    private Logger logger = LoggerFactory.getLogger(SimpleReadyApiDisplayDispatcher.class);
    /**
     * Overwritten by every construction, so getInstance returns the last instance built, or null
     * before any.
     */
    private static SimpleReadyApiDisplayDispatcher instance;
    private ReadyApiEventBus eventBus;

    @Inject
    public SimpleReadyApiDisplayDispatcher(Set<ReadyApiModule> modules, ReadyApiEventBus eventBus) {
        this.modules = modules;
        this.eventBus = eventBus;
        instance = this;
    }

    public static SimpleReadyApiDisplayDispatcher getInstance() {
        return instance;
    }

    private void activateModule(ReadyApiModule module) {
        // A disabled module is never made active. Only its activation GUI is shown, and the
        // current module stays active with no message or listener call.
        if (!module.isEnabled()) {
            module.displayActivationGui();
            return;
        }

        if (activeModule != null) {
            // A failure while deactivating is only logged, so the switch to the new module still
            // completes.
            try {
                activeModule.deactivate();
            } catch (Exception e) {
                logger.error("Error when deactivating module [" + activeModule + "]", e);
            }
        }

        activeModule = module;
        activeModule.activate();
        eventBus.postAsync(new ModuleSelectedMessage(activeModule.getModuleType()));
        for (ModuleActivationListener moduleActivationListener : moduleActivationListeners) {
            moduleActivationListener.moduleActivated(activeModule);
        }
    }

    @Override
    public void setActiveModule(ReadyApiModule module) {
        // An identity check, so asking for the module that is already active fires nothing again.
        if (module == activeModule) {
            return;
        }

        activateModule(module);
    }

    @Override
    public void activateModuleWithId(String id) {
        // Only the first module with a matching id is used; an unknown or null id matches none and
        // changes nothing.
        for (ReadyApiModule module : modules) {
            if (module.getId().equals(id)) {
                setActiveModule(module);
                break;
            }
        }
    }

    @Override
    public ReadyApiModule getActiveModule() {
        return activeModule;
    }

    @Override
    public Object display(Object objectToDisplay, String moduleId) {
        // With no active module the id is ignored, and display searches all modules instead.
        if (moduleId != null && activeModule != null && !moduleId.equals(activeModule.getId())) {
            activateModuleWithId(moduleId);
        }
        return display(objectToDisplay);
    }

    @Override
    public Object display(Object objectToDisplay) {
        if (activeModule != null && activeModule.getGui().canDisplay(objectToDisplay)) {
            return activeModule.getGui().display(objectToDisplay);
        }

        // Modules are tried in the set's iteration order, and the first whose GUI accepts the
        // object is activated before it displays the object.
        for (ReadyApiModule module : modules) {
            ModuleGui moduleGui = module.getGui();
            if (moduleGui.canDisplay(objectToDisplay)) {
                logger.info("Displaying item: {} in module: {}", objectToDisplay, module.getName());
                setActiveModule(module);
                return moduleGui.display(objectToDisplay);
            }
        }

        logger.warn("Item [{}] submitted for display, but no module could display it", objectToDisplay);
        return null;
    }


    @Override
    public void addModuleActivationListener(ModuleActivationListener moduleActivationListener) {
        moduleActivationListeners.add(moduleActivationListener);
    }

    @Override
    public void removeModuleActivationListener(ModuleActivationListener moduleActivationListener) {
        moduleActivationListeners.remove(moduleActivationListener);
    }

    @Override
    public void workspaceSettingsChanged() {
        for (ReadyApiModule module : modules) {
            module.getGui().moduleUIPrefsChanged();
        }
        // Calls activateModule directly, skipping the same-module check in setActiveModule. The
        // current module is deactivated and activated again, and the message and listeners fire.
        // Before any module is active there is nothing to reactivate.
        if (activeModule != null) {
            activateModule(activeModule);
        }

    }
}
