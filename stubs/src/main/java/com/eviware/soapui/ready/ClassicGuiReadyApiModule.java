// Stand-in for the functional-test platform's module with a classic GUI: a Guice module that binds
// and exposes its GUI class, and the module that the desktop lists (no part holds the platform).
package com.eviware.soapui.ready;

import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.PrivateModule;
import com.google.inject.Singleton;
import com.welvitro.ready.core.module.ModuleGui;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.ReadyApiModule;

public abstract class ClassicGuiReadyApiModule extends PrivateModule implements ReadyApiModule {
    private final String id;
    private final String name;
    private final String description;
    private final int menuPosition;
    private final Class<? extends ModuleGui> guiClass;
    private Injector injector;
    private boolean active;

    protected ClassicGuiReadyApiModule(String id, String name, String description, int menuPosition,
                                       Class<? extends ModuleGui> guiClass) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.menuPosition = menuPosition;
        this.guiClass = guiClass;
    }

    @Override
    protected void configure() {
        bind(guiClass).in(Singleton.class);
        bind(ModuleGui.class).to(guiClass);
        expose(guiClass);
        requestInjection(this);
    }

    /**
     * The GUI is made here, before the module's other bindings are injected, so that bindings which
     * need the GUI (and which it needs) get the one instance.
     */
    @Inject
    void setInjector(Injector injector) {
        this.injector = injector;
        injector.getInstance(guiClass);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return true;
    }

    public void displayActivationGui() {
        UISupport.displayModule(id);
    }

    /** Activates the module's classic GUI too, whose desktop then shows the items. */
    public void activate() {
        active = true;
        if (getGui() instanceof ClassicModuleGui) {
            ((ClassicModuleGui) getGui()).activate();
        }
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public ModuleGui getGui() {
        return injector == null ? null : injector.getInstance(guiClass);
    }

    public ModuleType getModuleType() {
        for (ModuleType type : ModuleType.values()) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return null;
    }

    /** The panel that the module's GUI fills. */
    protected java.awt.Component buildContent() {
        return new javax.swing.JPanel(new java.awt.BorderLayout());
    }

    public int getMenuPosition() {
        return menuPosition;
    }
}
