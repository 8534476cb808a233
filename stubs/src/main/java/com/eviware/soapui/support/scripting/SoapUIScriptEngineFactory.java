// Stand-in for the functional-test platform's factory of the script engines of one language (no
// part holds the platform).
package com.eviware.soapui.support.scripting;

import com.eviware.soapui.model.ModelItem;

public interface SoapUIScriptEngineFactory {
    SoapUIScriptEngine createScriptEngine(ModelItem modelItem);
}
