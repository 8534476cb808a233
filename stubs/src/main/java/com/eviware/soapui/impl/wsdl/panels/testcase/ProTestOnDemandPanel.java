// Plain stand-in for the functional-test platform's Pro Test On Demand view (no part holds the
// platform; the hosted service is not rebuilt).
package com.eviware.soapui.impl.wsdl.panels.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class ProTestOnDemandPanel extends TestOnDemandPanel {
    public ProTestOnDemandPanel(WsdlTestCase testCase) {
        super(testCase);
    }
}
