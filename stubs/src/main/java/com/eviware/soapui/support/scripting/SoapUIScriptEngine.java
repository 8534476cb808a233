// Stand-in for the functional-test platform's script engine interface (no part holds the platform).
package com.eviware.soapui.support.scripting;

public interface SoapUIScriptEngine {
    Object run() throws Exception;

    void setScript(String script);

    void setVariable(String name, Object value);

    void clearVariables();

    void release();
}
