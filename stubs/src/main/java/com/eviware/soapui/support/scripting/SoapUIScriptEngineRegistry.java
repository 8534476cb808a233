// Stand-in for the functional-test platform's registry of script engine factories: scripts are
// Groovy, and their engines come from the Pro Groovy factory, which keeps a script library class
// loader per project (no part holds the platform).
package com.eviware.soapui.support.scripting;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.scripting.groovy.SoapUIProGroovyScriptEngineFactory;

public final class SoapUIScriptEngineRegistry {
    private static SoapUIScriptEngineFactory factory;

    private SoapUIScriptEngineRegistry() {
    }

    public static synchronized void setFactory(SoapUIScriptEngineFactory scriptEngineFactory) {
        factory = scriptEngineFactory;
    }

    public static synchronized SoapUIScriptEngineFactory getFactory() {
        if (factory == null) {
            factory = new SoapUIProGroovyScriptEngineFactory(false);
        }
        return factory;
    }

    public static SoapUIScriptEngine create(ModelItem modelItem) {
        return getFactory().createScriptEngine(modelItem);
    }
}
