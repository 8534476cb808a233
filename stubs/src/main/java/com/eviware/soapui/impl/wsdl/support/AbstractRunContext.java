// Stand-in base of the functional-test platform's run contexts: properties of one run (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestRunContext;
import com.eviware.soapui.model.testsuite.TestRunnable;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

public abstract class AbstractRunContext implements TestRunContext {
    public static final String EXECUTION_ID = "ExecutionID";
    private final StringToObjectMap properties;
    private final TestRunnable testRunnable;
    private TestRunner testRunner;

    protected AbstractRunContext(TestRunnable testRunnable, StringToObjectMap properties) {
        this.testRunnable = testRunnable;
        this.properties = properties == null ? new StringToObjectMap() : new StringToObjectMap(properties);
    }

    public void setTestRunner(TestRunner testRunner) {
        this.testRunner = testRunner;
    }

    public TestRunner getTestRunner() {
        return testRunner;
    }

    public TestRunnable getTestRunnable() {
        return testRunnable;
    }

    public ModelItem getModelItem() {
        return testRunnable;
    }

    public StringToObjectMap getProperties() {
        return properties;
    }

    public synchronized Object getProperty(String name) {
        return properties.get(name);
    }

    public synchronized void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public synchronized boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    public synchronized Object removeProperty(String name) {
        return properties.remove(name);
    }

    public synchronized String[] getPropertyNames() {
        return properties.keySet().toArray(new String[0]);
    }

    public Object getProperty(String testStep, String propertyName) {
        TestPropertyHolder holder = PropertyExpander.resolveHolder(this, testStep);
        return holder == null ? null : holder.getPropertyValue(propertyName);
    }

    public String getExecutionId() {
        Object id = getProperty(EXECUTION_ID);
        return id == null ? null : String.valueOf(id);
    }

    public String expand(String content) {
        return PropertyExpander.expandProperties(this, content);
    }
}
