// Stand-in base of the functional-test platform's load strategies (no part holds the platform): its
// type and load test; a change of its settings is told to the load test.
package com.eviware.soapui.impl.wsdl.loadtest.strategy;

import com.eviware.soapui.impl.wsdl.loadtest.WsdlLoadTest;
import com.eviware.soapui.model.testsuite.LoadTestRunContext;
import com.eviware.soapui.model.testsuite.LoadTestRunner;

import javax.swing.JComponent;

public abstract class AbstractLoadStrategy implements LoadStrategy {
    private final String type;
    private final WsdlLoadTest loadTest;

    protected AbstractLoadStrategy(String type, WsdlLoadTest loadTest) {
        this.type = type;
        this.loadTest = loadTest;
    }

    public String getType() {
        return type;
    }

    public WsdlLoadTest getLoadTest() {
        return loadTest;
    }

    public void beforeLoadTest(LoadTestRunner runner, LoadTestRunContext context) {
    }

    public void afterLoadTest(LoadTestRunner runner, LoadTestRunContext context) {
    }

    public JComponent getConfigurationPanel() {
        return null;
    }

    protected void notifyConfigurationChanged() {
        loadTest.strategyConfigurationChanged(this);
    }
}
