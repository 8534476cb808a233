// Stand-in for the functional-test platform's Guice module: binds the core of this program (no part
// holds the platform).
package com.eviware.soapui;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

public class SoapUICoreModule extends AbstractModule {
    @Override
    protected void configure() {
    }

    @Provides
    SoapUICore provideSoapUICore() {
        return SoapUI.getSoapUICore() != null ? SoapUI.getSoapUICore() : new SoapUICore(null);
    }
}
