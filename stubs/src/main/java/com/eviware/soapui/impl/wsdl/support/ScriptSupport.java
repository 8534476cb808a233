// Stand-in helper of the functional-test platform: runs a Groovy script of a model item with the
// log, context and runner bound (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.model.ModelItem;
import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import org.apache.log4j.Logger;

public final class ScriptSupport {
    private ScriptSupport() {
    }

    /** Runs the script (nothing when it is blank) and returns its result. */
    public static Object run(String script, ModelItem modelItem, Object context, Object runner) throws Exception {
        if (script == null || script.trim().isEmpty()) {
            return null;
        }
        Binding binding = new Binding();
        binding.setVariable("log", Logger.getLogger("groovy.log"));
        binding.setVariable("context", context);
        binding.setVariable("modelItem", modelItem);
        binding.setVariable("testRunner", runner);
        binding.setVariable("runner", runner);
        return new GroovyShell(ScriptSupport.class.getClassLoader(), binding).evaluate(script);
    }
}
