// Stand-in for the functional-test platform's strategy of a classic load test: it sets the number of
// threads as the run goes (no part holds the platform).
package com.eviware.soapui.impl.wsdl.loadtest.strategy;

import com.eviware.soapui.model.testsuite.LoadTestRunContext;
import com.eviware.soapui.model.testsuite.LoadTestRunner;

import javax.swing.JComponent;

import org.apache.xmlbeans.XmlObject;

public interface LoadStrategy {
    String getType();

    XmlObject getConfig();

    void beforeLoadTest(LoadTestRunner runner, LoadTestRunContext context);

    /** Called by the runner at each interval of the run. */
    void recalculate(LoadTestRunner runner, LoadTestRunContext context);

    void afterLoadTest(LoadTestRunner runner, LoadTestRunContext context);

    JComponent getConfigurationPanel();
}
