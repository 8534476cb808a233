/*
 * Sets up the functional module with an id, label and description all taken from one ModuleType
 * constant. On top of the parent's bindings, configure adds bindings for an inspector host, a
 * security view factory and a security test creator. Each is exposed so code outside this module
 * can inject it. The inspector host comes from an inner provider that builds one host from the
 * injected GUI and event bus on first use and then keeps returning it.
 */
package com.welvitro.ready.functional;

import com.eviware.soapui.ready.ClassicGuiReadyApiModule;
import com.eviware.soapui.security.SecurityTestCreator;
import com.eviware.soapui.ui.InspectorHost;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.module.ModuleGui;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.functional.view.FunctionalModuleGui;
import com.welvitro.ready.functional.view.FunctionalModuleInspectorHost;
import com.welvitro.ready.functional.view.SecurityViewFactoryImpl;
import com.welvitro.ready.security.actions.DialogSecurityTestCreator;
import com.welvitro.ready.security.view.SecurityViewFactory;

public class FunctionalModule extends ClassicGuiReadyApiModule {

    public static final ModuleType MODULE_TYPE = ModuleType.SOAPUI_NG;
    public static final String ID = MODULE_TYPE.getId();
    public static final String MODULE_LABEL = MODULE_TYPE.toString();
    public static final String MODULE_DESCRIPTION = MODULE_TYPE.getDescription();

    public FunctionalModule() {
        super(ID, MODULE_LABEL, MODULE_DESCRIPTION, 1, FunctionalModuleGui.class);
    }


    @Override
    protected void configure() {
        // The parent's bindings are installed first, and the bindings below are added to them.
        super.configure();
        // The provider is passed as an instance, so Guice injects its fields before it is asked
        // for a host.
        bind(InspectorHost.class).toProvider(new FunctionalModuleInspectorHostProvider());
        expose(InspectorHost.class);
        // Singleton scope gives one SecurityViewFactoryImpl per injector.
        bind(SecurityViewFactory.class).to(SecurityViewFactoryImpl.class).in(Scopes.SINGLETON);
        expose(SecurityViewFactory.class);
        // Unscoped, so each injection gets a new DialogSecurityTestCreator.
        bind(SecurityTestCreator.class).to(DialogSecurityTestCreator.class);
        expose(SecurityTestCreator.class);

    }

    private class FunctionalModuleInspectorHostProvider implements Provider<InspectorHost> {

        @Inject
        private ModuleGui moduleGui;

        @Inject
        private ReadyApiEventBus eventBus;

        private InspectorHost functionalModuleInspectorHost = null;

        public InspectorHost get() {
            // The host is built once, on the first get, from the injected fields; later calls
            // return that same instance.
            if (functionalModuleInspectorHost == null) {
                functionalModuleInspectorHost = new FunctionalModuleInspectorHost(moduleGui, eventBus);
            }
            return functionalModuleInspectorHost;
        }
    }
}
