// Stand-in for the functional-test platform's result of a request step (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.impl.wsdl.submit.transports.http.support.metrics.SoapUIMetrics;
import com.eviware.soapui.model.iface.MessageExchange;

public interface MessageExchangeTestStepResult extends TestStepResult, MessageExchange {
    SoapUIMetrics getMetrics();
}
