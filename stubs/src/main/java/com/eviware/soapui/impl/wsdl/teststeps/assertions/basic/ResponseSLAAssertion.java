// Stand-in for the functional-test platform's assertion of the longest response time in milliseconds
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.assertions.basic;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.ModelItem;
import org.w3c.dom.Element;

public class ResponseSLAAssertion extends WsdlMessageAssertion {
    public ResponseSLAAssertion(Element element, ModelItem parent) {
        super(element, parent);
    }

    public String getSLA() {
        return getSetting("SLA");
    }

    public void setSLA(String sla) {
        setSetting("SLA", sla);
    }
}
