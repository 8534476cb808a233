// Stand-in for the functional-test platform's factory of Groovy script engines: each engine runs
// over the application's extension class loader (no part holds the platform).
package com.eviware.soapui.support.scripting.groovy;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineFactory;

public class GroovyScriptEngineFactory implements SoapUIScriptEngineFactory {
    public SoapUIScriptEngine createScriptEngine(ModelItem modelItem) {
        return new SoapUIGroovyScriptEngine(SoapUI.getSoapUICore().getExtensionClassLoader());
    }
}
