// Stand-in for the functional-test platform's Groovy script engine (no part holds the platform).
package com.eviware.soapui.support.scripting.groovy;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.Map;

public class SoapUIGroovyScriptEngine implements com.eviware.soapui.support.scripting.SoapUIScriptEngine {
    private static final ThreadLocal<Boolean> compiling = ThreadLocal.withInitial(() -> false);
    private final ClassLoader classLoader;
    private final Binding binding = new Binding();
    private String script;

    public SoapUIGroovyScriptEngine(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /** Whether this thread is compiling a script right now. */
    public static boolean isCompiling() {
        return compiling.get();
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setVariable(String name, Object value) {
        binding.setVariable(name, value);
    }

    public void setVariables(Map<String, Object> variables) {
        variables.forEach(binding::setVariable);
    }

    public Object run() throws Exception {
        groovy.lang.Script compiled;
        compiling.set(true);
        try {
            compiled = new GroovyShell(classLoader, binding).parse(script);
        } finally {
            compiling.set(false);
        }
        return runAndGetResult(compiled);
    }

    protected Object runAndGetResult(groovy.lang.Script script) throws Exception {
        return script.run();
    }

    /** Forgets the variables, so the next run starts afresh. */
    public void reset() {
        clearVariables();
    }

    public void clearVariables() {
        binding.getVariables().clear();
    }

    public void release() {
        clearVariables();
    }
}
